/*
 * Sets up the exam analysis report screen. Before the parent's onCreate runs, the activity
 * registers with its own notifier and reads the launch intent's extras. The layout is then set,
 * and onViewChanged binds a segment control, a top-right image, four report web views and a panel.
 * Clicks on the image and on the back view both go to onClickView, and then initViews runs.
 * setIntent is overridden so that a replaced intent is read again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.AnalysisReportWebView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 考试分析报告
 */
public final class KaoShiAnalyReportActivity_ extends KaoShiAnalyReportActivity implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity; setContentView fires it to run onViewChanged.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both listener registration and extra reading happen while this notifier is current and
        // before super.onCreate, so the parent's onCreate already sees the extras.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_analy_report);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void injectExtras(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        // Reads the extras right after registration, so they are available before any view is
        // bound.
        bindCallbacks();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    public static KaoShiAnalyReportActivity_.IntentBuilder intentBuilder(Context context) {
        return new KaoShiAnalyReportActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        super.tabSegment = ((SegmentControl) finder.internalFindViewById(R.id.tab_middle));
        super.topRightImage = ((ImageView) finder.internalFindViewById(R.id.ivTopRight));
        super.classExamWebView = ((AnalysisReportWebView) finder.internalFindViewById(R.id.web_1));
        super.scoreTableWebView = ((AnalysisReportWebView) finder.internalFindViewById(R.id.web_2));
        super.analyseWebView = ((AnalysisReportWebView) finder.internalFindViewById(R.id.web_3));
        super.captureWebView = ((AnalysisReportWebView) finder.internalFindViewById(R.id.web_1_1));
        super.firstPanel = ((LinearLayout) finder.internalFindViewById(R.id.ll_web_1));
        // The back view is only looked up to receive a listener; it is not kept in a field.
        View view = finder.internalFindViewById(R.id.tab_back);
        // Both clickable views share onClickView, which receives the view that was tapped.
        if (topRightImage!= null) {
            topRightImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KaoShiAnalyReportActivity_.this.onClickView(view);
                }

            });
        }
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KaoShiAnalyReportActivity_.this.onClickView(view);
                }

            });
        }
        // Runs after the web views and panel are bound, so initViews can use all of them.
        initViews();
    }

    /**
     * Called from injectExtras and setIntent, so readExtras always reads from the intent that is
     * current at that moment.
     */
    private void bindCallbacks() {
        if (getIntent().getExtras() != null) {
        }
        readExtras();
    }

    /**
     * getIntent returns the new intent only after super.setIntent, so readExtras has to come after
     * it.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        bindCallbacks();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<KaoShiAnalyReportActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        /**
         * The context is used to build the intent and as the launcher when no fragment is set.
         */
        public IntentBuilder(Context context) {
            super(context, KaoShiAnalyReportActivity_.class);
        }

        /**
         * Tries the support fragment, then the platform fragment, then an Activity context with
         * the request code. A plain context falls back to startActivity, and no result is
         * delivered.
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
