/*
 * Extends WjdcPreviewActivity so that its intent data and views are bound without manual lookups.
 * onCreate registers this activity as a view-change listener and runs the readExtras hook before
 * the superclass onCreate body. It then inflates activity_wjdc_preview. Every setContentView
 * overload fires the notifier, which calls onViewChanged to assign webView, backButton and
 * titleView and then call initViews. Other screens launch it through IntentBuilder.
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
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.AnalysisReportWebView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WjdcPreviewActivity_
        extends WjdcPreviewActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier fired by every setContentView overload; onCreate makes it the current
     * notifier while listeners register.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes helper the current notifier so the registration in injectDependencies lands on it;
        // the previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousBundle = OnViewChangedNotifier.replaceNotifier(helper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBundle);
        // Inflating only after super.onCreate means the superclass body still sees unassigned view
        // fields; the bindings and initViews happen inside this call.
        setContentView(R.layout.activity_wjdc_preview);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: requesting the wrong view type fails with ClassCastException at the
        // caller's assignment, and an id absent from the layout yields null.
        return ((T) findViewById(id));
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        loadExtras();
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

    public static WjdcPreviewActivity_.IntentBuilder intentBuilder(Context context) {
        return new WjdcPreviewActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = ((AnalysisReportWebView) hasViews.internalFindViewById(R.id.webview_preview));
        backButton = ((IconTextView) hasViews.internalFindViewById(R.id.normal_topbar_back));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.normal_topbar_title));
        initViews();
    }

    private void loadExtras() {
        // no extras are injected; only the after-extras hook runs
        if (getIntent().getExtras()!= null) {
        }
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-runs the extras hook so that a replacement intent is read the same way as the launch
        // intent.
        super.setIntent(newIntent);
        loadExtras();
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<WjdcPreviewActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, WjdcPreviewActivity_.class);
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
