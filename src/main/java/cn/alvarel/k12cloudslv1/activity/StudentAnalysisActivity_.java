/*
 * Connects StudentAnalysisActivity to the view lifecycle. onCreate reads the report extras, then
 * inflates activity_student_analysis. The resulting view-change notification assigns both web
 * views, the back icon and the title, routes back-icon clicks to onTopbarClick and finally runs
 * initViews. Because the extras are read before inflation, refreshViews already knows whether to
 * show the exam view or the practice view. IntentBuilder launches the screen from a fragment, an
 * Activity or another Context.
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

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 个人分析报告.
 *
 */
public final class StudentAnalysisActivity_ extends StudentAnalysisActivity
    implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{

    /**
     * Notifier for this instance. Every setContentView overload fires it so the view fields follow
     * the installed content.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to the current static notifier, so this one is made current
        // first and the earlier one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation fires onViewChanged, and through it initViews, which needs the type and JSON
        // that init_ has already read.
        setContentView(R.layout.activity_student_analysis);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Generic lookup used by onViewChanged. It returns null for ids absent from the layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notify after the content is installed so every lookup sees the new views.
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        kaoshiWebView = hasViews.internalFindViewById(R.id.kaoshi_webview);
        lianxiWebView = hasViews.internalFindViewById(R.id.lianxi_webview);
        topbarBack = hasViews.internalFindViewById(R.id.normal_topbar_back);
        topbarTitle = hasViews.internalFindViewById(R.id.normal_topbar_title);
        // Without the back icon in the layout, no click handler is attached and the screen still
        // initialises.
        if (topbarBack!= null) {
            topbarBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StudentAnalysisActivity_.this.onTopbarClick(view);
                    }

                });
        }
        // initViews runs last because refreshViews and initWebViews dereference all four fields.
        initViews();
    }

    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
        }
        // readExtras runs even when the bundle is null.
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent refreshes the stored JSON and type, but the visible web view is not
        // switched and the pages are not reloaded.
        readIntentExtras();
    }

    public static class IntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder< StudentAnalysisActivity_.IntentBuilder >
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, StudentAnalysisActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then an Activity context
            // through ActivityCompat.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot deliver a result, so this path starts the screen
                        // without requestCode.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
