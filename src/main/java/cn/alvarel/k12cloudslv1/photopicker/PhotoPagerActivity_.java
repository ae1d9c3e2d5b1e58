/*
 * Subclass of PhotoPagerActivity that binds its annotated views and is started through an intent
 * builder. onCreate installs its own OnViewChangedNotifier while super.onCreate runs, then sets
 * the layout. Every setContentView overload fires that notifier, whose onViewChanged looks up the
 * three views and only then calls initViews, which needs them. IntentBuilder launches the activity
 * from a support fragment, a native fragment or a context.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoPagerActivity_ extends PhotoPagerActivity
        implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap makes registerNotifier attach this activity as a listener to viewChangedNotifier_
    // rather than to whatever notifier was active; the previous notifier is restored afterward.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
    registerNotifier(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The content is set after super.onCreate, so initViews runs at the end of onCreate.
    setContentView(R.layout.activity_photoview);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((T) findViewById(id));
  }

  private void registerNotifier(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    viewChangedNotifier_.notifyViewChanged(this);
  }

  public static IntentBuilder intentBuilder(Context context) {
    return new IntentBuilder(context);
  }

  public static IntentBuilder intentBuilder(Fragment supportFragment) {
      return new IntentBuilder(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The views must be assigned before initViews, which dereferences all three.
    backButton = ((IconTextView) hasViews.internalFindViewById(R.id.photo_pager_topbar_left));
    viewPager = ((HackyViewPager) hasViews.internalFindViewById(R.id.photo_view_pager));
    picCountView = ((TextView) hasViews.internalFindViewById(R.id.pic_count_tv));
    initViews();
  }

  public static class IntentBuilder
      extends ActivityIntentBuilder<IntentBuilder> {

    private Fragment supportFragment;
    private android.app.Fragment nativeFragment;

    public IntentBuilder(Context context) {
      super(context, PhotoPagerActivity_.class);
    }

    public IntentBuilder(Fragment fragment) {
        // The fragment's activity serves as the context, and the fragment is kept so the result
        // returns to it.
        super(fragment.getActivity(),PhotoPagerActivity_.class);
        supportFragment = fragment;
      }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
        if (supportFragment != null) {
            supportFragment.startActivityForResult(intent, requestCode);
        } else {
            if (nativeFragment!= null) {
                nativeFragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
        }
        return new PostActivityStarter(context);
    }

  }

}
