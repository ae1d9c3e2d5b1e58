/*
 * Binds views, extras and click handling for MultiAnswerStatisticActivity and starts it.
 * initAnnotations registers this activity as the view listener and calls readExtras before the
 * superclass onCreate runs, so the extras are loaded before any view exists. setContentView then
 * triggers onViewChanged, which assigns seven view fields, routes four views' clicks to
 * onButtonClick, and calls initViews last, so loadRates always sees the loaded questions.
 * setIntent reloads the extras from the new intent.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagFlowLayout;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MultiAnswerStatisticActivity_
  extends MultiAnswerStatisticActivity
  implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
  
  public MultiAnswerStatisticActivity_() {}
  
  public void onCreate(Bundle savedInstanceState)
  {
    // With viewHelper current, the listener registration in initAnnotations goes to this
    // activity's notifier; the previous notifier is restored right after.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
    // readExtras runs here, before super.onCreate and before the layout exists.
    initAnnotations(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The overridden setContentView then fires onViewChanged, which binds the views and runs
    // initViews.
    setContentView(R.layout.activity_multi_answer_statistic);
  }
  
  public <T extends View> T internalFindViewById(int id)
  {
    return findViewById(id);
  }
  
  private void initAnnotations(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    injectExtras();
  }
  
  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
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
  
  public static MultiAnswerStatisticActivity_.IntentBuilder intentBuilder(Context context)
  {
    return new MultiAnswerStatisticActivity_.IntentBuilder(context);
  }
  
  public void onViewChanged(org.androidannotations.api.view.HasViews hasViews)
  {
    // A field stays null if the layout lacks its id; only answerLayout among the fields is
    // null-checked here.
    this.flowLayout = ((TagFlowLayout)hasViews.internalFindViewById(R.id.flowlayout));
    this.backButton = ((IconTextView)hasViews.internalFindViewById(R.id.normal_topbar_back));
    this.titleView = ((TextView)hasViews.internalFindViewById(R.id.normal_topbar_title));
    this.answerLayout = ((LinearLayout)hasViews.internalFindViewById(R.id.daan_touping));
    this.answerIcon = ((IconTextView)hasViews.internalFindViewById(R.id.iconAnswer));
    this.answerText = ((TextView)hasViews.internalFindViewById(R.id.textAnswer));
    this.pagerView = hasViews.internalFindViewById(R.id.fanyeView);
    // These three views are kept only long enough to attach listeners.
    View tvTouping = hasViews.internalFindViewById(R.id.tvTouping);
    View linearUp = hasViews.internalFindViewById(R.id.linear_up);
    View linearDown = hasViews.internalFindViewById(R.id.linear_down);
    // Every listener forwards to onButtonClick, which chooses its action by the clicked view's id.
    if (tvTouping != null) {
      tvTouping.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          MultiAnswerStatisticActivity_.this.onButtonClick(view);
        }
      });
    }
    if (this.answerLayout != null) {
      this.answerLayout.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          MultiAnswerStatisticActivity_.this.onButtonClick(view);
        }
      });
    }
    if (linearUp != null) {
      linearUp.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          MultiAnswerStatisticActivity_.this.onButtonClick(view);
        }
      });
    }
    if (linearDown != null) {
      linearDown.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          MultiAnswerStatisticActivity_.this.onButtonClick(view);
        }
      });
    }
    // initViews runs only after every field is assigned, because it uses backButton and titleView
    // directly.
    initViews();
  }
  
  private void injectExtras()
  {
    // The check has no effect: readExtras runs whether or not extras exist, and it reads getExtras
    // itself.
    if (getIntent().getExtras() != null) {}
    readExtras();
  }
  
  /**
   * Replacing the intent rereads ids and questions; the rates are not reloaded here.
   */
  public void setIntent(Intent intent)
  {
    super.setIntent(intent);
    injectExtras();
  }
  
  public static class IntentBuilder
    extends org.androidannotations.api.builder.ActivityIntentBuilder<MultiAnswerStatisticActivity_.IntentBuilder>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;
    
    public IntentBuilder(Context context)
    {
      super(context, MultiAnswerStatisticActivity_.class);
    }
    
    /**
     * Uses the same source order as other builders: support fragment, platform fragment, Activity
     * context, then a plain start.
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
      // A context that is not an Activity gets no result, so requestCode is not used.
      this.context.startActivity(this.intent, this.lastOptions);
      return new PostActivityStarter(this.context);
    }
  }
}
