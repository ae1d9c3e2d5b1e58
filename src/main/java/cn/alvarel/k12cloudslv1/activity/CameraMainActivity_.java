/*
 * Concrete activity that binds extras and views for CameraMainActivity and offers an intent
 * builder to start it. onCreate reads the extras first. Setting the content view then notifies
 * onViewChanged, which looks up the three views and calls initViews, so initViews can rely on
 * both. Callers must launch this class rather than CameraMainActivity, or no field gets bound.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CameraMainActivity_
        extends CameraMainActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration inside initialize lands on it,
        // then restores the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        this.initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the swap is undone; setContentView below still notifies this
        // activity's own notifier.
        setContentView(R.layout.activity_camera_main);
    }
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void initialize(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CameraMainActivity_.IntentBuilder intent(Context context) {
        return new CameraMainActivity_.IntentBuilder(context);
    }

    public static CameraMainActivity_.IntentBuilder intent(Fragment fragment) {
        return new CameraMainActivity_.IntentBuilder(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        segmentControl = ((SegmentControl) hasViews.internalFindViewById(R.id.segmentLayout));
        doneTextView = ((TextView) hasViews.internalFindViewById(R.id.topbar_right_icon));
        leftIconView = ((IconTextView) hasViews.internalFindViewById(R.id.topbar_left_icon));
        initViews();
    }

    private void injectExtras() {
        // The branch is empty; readExtras runs regardless and applies its own defaults.
        if ((getIntent().getExtras()!= null)) {
        }
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the intent re-reads MAX_COUNT and enter_type, but views and fragments that are
        // already built stay as they are.
        injectExtras();
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<IntentBuilder> {

        private Fragment supportFragment;
        private android.app.Fragment nativeFragment;

        public IntentBuilder(Context context) {
            super(context, CameraMainActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), CameraMainActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (nativeFragment!= null) {
                    nativeFragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
