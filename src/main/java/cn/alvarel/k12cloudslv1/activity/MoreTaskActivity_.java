package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.a.d;
import org.androidannotations.api.b.b;
import org.androidannotations.api.b.c;

/**
 * Subclass of MoreTaskActivity that binds its views and click handler. intentBuilder targets this
 * class, so launch through it rather than the parent.
 */
public final class MoreTaskActivity_
  extends MoreTaskActivity
  implements org.androidannotations.api.b.a, b
{
  private final c viewHelper = new c();
  
  public MoreTaskActivity_() {}
  
  public void onCreate(Bundle savedInstanceState)
  {
    c previousNotifier = c.a(this.viewHelper);
    initAnnotations(savedInstanceState);
    super.onCreate(savedInstanceState);
    c.a(previousNotifier);
    // The layout is set only after super.onCreate returns, so views cannot be looked up before
    // this line.
    setContentView(R.layout.activity_more_task);
  }
  
  public <T extends View> T b(int id)
  {
    return findViewById(id);
  }
  
  private void initAnnotations(Bundle savedInstanceState)
  {
    c.a((b) this);
  }
  
  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
    // Each setContentView overload calls viewHelper.a only after the layout is in place, so
    // lookups through b(id) can find the new views.
    this.viewHelper.a((org.androidannotations.api.b.a) this);
  }
  
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.viewHelper.a((org.androidannotations.api.b.a) this);
  }
  
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.viewHelper.a((org.androidannotations.api.b.a) this);
  }
  
  public static MoreTaskActivity_.IntentBuilder intentBuilder(Context context)
  {
    return new MoreTaskActivity_.IntentBuilder(context);
  }
  
  public void a(org.androidannotations.api.b.a hasViews)
  {
    this.taskRecycler = ((RecyclerView)hasViews.b(R.id.task_recycler));
    this.taskFinish = ((TextView)hasViews.b(R.id.task_finish));
    this.toolsRecycler = ((RecyclerView)hasViews.b(R.id.tools_recycler));
    // findViewById returns null when the id is absent from the layout, so the listener is attached
    // only when the view exists.
    if (this.taskFinish != null) {
      this.taskFinish.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          MoreTaskActivity_.this.onFinishClick(view);
        }
      });
    }
    // initData runs last, after all three fields are assigned.
    initData();
  }
  
  public static class IntentBuilder
    extends org.androidannotations.api.a.a<MoreTaskActivity_.IntentBuilder>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;
    
    public IntentBuilder(Context context)
    {
      super(context, MoreTaskActivity_.class);
    }
    
    /**
     * Order is the support fragment, then the framework fragment, then an Activity context. Any
     * other context falls back to startActivity, which drops requestCode, so no result comes back.
     */
    public d a(int requestCode)
    {
      if (this.supportFragment != null)
      {
        this.supportFragment.startActivityForResult(this.c, requestCode);
        return new d(this.b);
      }
      if (this.fragment != null)
      {
        this.fragment.startActivityForResult(this.c, requestCode, this.a);
        return new d(this.b);
      }
      if ((this.b instanceof Activity))
      {
        ActivityCompat.startActivityForResult((Activity)this.b, this.c, requestCode, this.a);
        return new d(this.b);
      }
      this.b.startActivity(this.c, this.a);
      return new d(this.b);
    }
  }
}
