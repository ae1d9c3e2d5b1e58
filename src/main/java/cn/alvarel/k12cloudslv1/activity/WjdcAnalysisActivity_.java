/*
 * Subclass that binds WjdcAnalysisActivity's views and extras and provides an intent builder for
 * starting it. onCreate makes its own notifier current, registers itself and reads the extras, so
 * readExtras runs before super.onCreate. setContentView then fires the notifier, and onViewChanged
 * looks up the four views and calls initViews. setIntent re-reads the extras into the fields but
 * does not run initViews again.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.AnalysisReportWebView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagFlowLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WjdcAnalysisActivity_ extends WjdcAnalysisActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; onCreate makes it the current one only while registering this
     * listener and during super.onCreate.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering inside this window attaches the listener to this instance's notifier; the
        // previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Runs after the notifier swap ends. This overridden setContentView triggers view binding
        // and initViews, and by then the extras are already read.
        setContentView(R.layout.activity_wjdc_analysis);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void initFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so any content change rebinds the views and runs
        // initViews again.
        injector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(((HasViews) this));
    }

    public static WjdcAnalysisActivity_.IntentBuilder intentBuilder(Context context) {
        return new WjdcAnalysisActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        analysisWebView = ((AnalysisReportWebView) hasViews.internalFindViewById(R.id.wjdc_analysis));
        tongjiLayout = ((TagFlowLayout) hasViews.internalFindViewById(R.id.wjdc_tongji));
        backButton = ((IconTextView) hasViews.internalFindViewById(R.id.normal_topbar_back));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.normal_topbar_title));
        // initViews runs only after all four view fields are assigned.
        initViews();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
        }
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the new intent's extras into the fields through readExtras; views and loaded
        // data are left as they are.
        injectExtras();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, WjdcAnalysisActivity_.class);
        }

        /**
         * Starts through the support fragment if one is set, otherwise the platform fragment,
         * otherwise the activity. A context that is not an Activity falls back to startActivity,
         * so no result comes back and the request code goes unused.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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
