/*
 * Binds views and click handling for MoreTaskActivity and starts it. onCreate makes its own
 * notifier current while the superclass is created, so the registration in initAnnotations goes to
 * viewHelper, and restores the previous notifier afterwards. Each setContentView call then has
 * viewHelper call onViewChanged. That method fills the three view fields, routes clicks on the
 * finish view to onFinishClick, and ends with initData. IntentBuilder chooses how to launch the
 * activity for a result.
 */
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

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MoreTaskActivity_
  extends MoreTaskActivity
  implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
  
  public MoreTaskActivity_() {}
  
  public void onCreate(Bundle savedInstanceState)
  {
    // The swap makes registerOnViewChangedListener in initAnnotations attach this activity to
    // viewHelper; restoring the old notifier keeps that registration from reaching any other
    // class.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
    initAnnotations(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the notifier is restored, and the overridden setContentView then
    // fires onViewChanged through viewHelper.
    setContentView(R.layout.activity_more_task);
  }
  
  /**
   * Gives the notifier a way to look up views; the search runs against this activity's content
   * view and gives null when no view has the id.
   */
  public <T extends View> T internalFindViewById(int id)
  {
    return findViewById(id);
  }
  
  private void initAnnotations(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
  }
  
  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
    // Each setContentView overload calls viewHelper.a only after the layout is in place, so
    // lookups through internalFindViewById(id) can find the new views.
    this.viewHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }
  
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.viewHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }
  
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.viewHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
  }
  
  public static MoreTaskActivity_.IntentBuilder intentBuilder(Context context)
  {
    return new MoreTaskActivity_.IntentBuilder(context);
  }
  
  public void onViewChanged(org.androidannotations.api.view.HasViews hasViews)
  {
    // Any of the three fields stays null if the layout lacks its id; only taskFinish is checked
    // before use here.
    this.taskRecycler = ((RecyclerView)hasViews.internalFindViewById(R.id.task_recycler));
    this.taskFinish = ((TextView)hasViews.internalFindViewById(R.id.task_finish));
    this.toolsRecycler = ((RecyclerView)hasViews.internalFindViewById(R.id.tools_recycler));
    if (this.taskFinish != null) {
      this.taskFinish.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          MoreTaskActivity_.this.onFinishClick(view);
        }
      });
    }
    // initData runs after all fields are assigned, so it can use them; a later setContentView call
    // runs it again.
    initData();
  }
  
  public static class IntentBuilder
    extends org.androidannotations.api.builder.ActivityIntentBuilder<MoreTaskActivity_.IntentBuilder>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;
    
    public IntentBuilder(Context context)
    {
      super(context, MoreTaskActivity_.class);
    }
    
    /**
     * Checks the launch source in a fixed order: support fragment, then platform fragment, then an
     * Activity context. The support-fragment path passes no options bundle.
     */
    public PostActivityStarter startForResult(int requestCode)
    {
      if (this.supportFragment != null)
      {
        this.supportFragment.startActivityForResult(this.intent, requestCode);
        return new PostActivityStarter(this.context);
      }
      if (this.fragment != null)
      {
        this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
        return new PostActivityStarter(this.context);
      }
      if ((this.context instanceof Activity))
      {
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
        return new PostActivityStarter(this.context);
      }
      // A context that is not an Activity cannot receive a result, so the intent is started
      // plainly and requestCode is not used.
      this.context.startActivity(this.intent, this.lastOptions);
      return new PostActivityStarter(this.context);
    }
  }
}
