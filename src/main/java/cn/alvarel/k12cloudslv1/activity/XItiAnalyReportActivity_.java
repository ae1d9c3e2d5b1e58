/*
 * Extends XItiAnalyReportActivity with view binding and click wiring. onCreate registers this
 * activity as a view-change listener and runs the initExtras hook through bindWebCallbacks, all
 * before the superclass onCreate body. It then inflates activity_xiti_analy_report, which fires
 * the notifier. onViewChanged then assigns segmentControl, topRightImage and the two report web
 * views, routes taps on ivTopRight and tab_back to onClickAction, and finally calls initViews.
 * Callers launch the screen through IntentBuilder.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.AnalysisReportWebView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XItiAnalyReportActivity_
        extends XItiAnalyReportActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier fired by each setContentView overload so onViewChanged rebinds after
     * any new content view.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps helper in as the current notifier for registration, then restores the previous one
        // after super.onCreate.
        OnViewChangedNotifier previousBundle = OnViewChangedNotifier.replaceNotifier(helper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBundle);
        // Inflation happens after super.onCreate, so fields bound in onViewChanged are still null
        // while the superclass onCreate body runs.
        setContentView(R.layout.activity_xiti_analy_report);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a mismatched view type surfaces as ClassCastException where the result
        // is assigned.
        return ((T) findViewById(id));
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        bindWebCallbacks();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        helper.notifyViewChanged(((HasViews) this));
    }

    public static XItiAnalyReportActivity_.IntentBuilder intentBuilder(Context context) {
        return new XItiAnalyReportActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        segmentControl = ((SegmentControl) hasViews.internalFindViewById(R.id.tab_middle));
        topRightImage = ((ImageView) hasViews.internalFindViewById(R.id.ivTopRight));
        xitiWebView = ((AnalysisReportWebView) hasViews.internalFindViewById(R.id.xiti_webview));
        scoreWebView = ((AnalysisReportWebView) hasViews.internalFindViewById(R.id.score_webview));
        // tab_back is not kept in a field; it is looked up only to attach its click handler.
        View view_tab_back = hasViews.internalFindViewById(R.id.tab_back);
        // Null checks skip the wiring when the layout lacks the id. Both handlers call
        // onClickAction with the tapped View, so that method has to tell ivTopRight and tab_back
        // apart from that argument.
        if (topRightImage!= null) {
            topRightImage.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    XItiAnalyReportActivity_.this.onClickAction(view);
                }

            }
            );
        }
        if (view_tab_back!= null) {
            view_tab_back.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    XItiAnalyReportActivity_.this.onClickAction(view);
                }

            }
            );
        }
        // Runs last so every field above, including xitiWebView and scoreWebView, is assigned
        // before initViews uses them.
        initViews();
    }

    private void bindWebCallbacks() {
        // no extras are injected; only the after-extras hook runs
        if (getIntent().getExtras()!= null) {
        }
        initExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-runs the extras hook so a replacement intent is processed like the launch intent.
        bindWebCallbacks();
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<XItiAnalyReportActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, XItiAnalyReportActivity_.class);
        }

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
