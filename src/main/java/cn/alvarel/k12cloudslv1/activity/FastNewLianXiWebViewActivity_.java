/*
 * Subclass that binds the four views of FastNewLianXiWebViewActivity and offers a builder to start
 * it from a Context or a support Fragment. onCreate installs its own OnViewChangedNotifier around
 * super.onCreate so that init_ registers this instance, then sets the layout. Each setContentView
 * overload notifies the listener, and onViewChanged fills the fields and runs setupViews.
 * FastNewLianXiActivity uses the Context entry point, passing its type and data extras.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FastNewLianXiWebViewActivity_
        extends FastNewLianXiWebViewActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround the registration in init_ and super.onCreate, so that this
        // instance, not a previously current notifier, receives the view-changed call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what first triggers onViewChanged and, through it,
        // setupViews.
        setContentView(R.layout.activity_fast_newlianxi_webview);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        cancelTimuButton = hasViews.internalFindViewById(R.id.fast_new_cancel_timu);
        titleView = hasViews.internalFindViewById(R.id.fast_new_title);
        finishButton = hasViews.internalFindViewById(R.id.fast_new_finish);
        // webView must be bound before setupViews, which configures it and loads the page straight
        // away.
        webView = hasViews.internalFindViewById(R.id.fast_new_webview);
        setupViews();
    }

    /**
     * FastNewLianXiActivity.goNextStep calls this with the activity itself as the context.
     */
    public static IntentBuilder_ intentFastNewLianXiWebViewActivity_(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intentFastNewLianXiWebViewActivity_(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        /**
         * Leaves fragmentSupport_ null, so startForResult decides by the type of the context.
         */
        public IntentBuilder_(Context context) {
            super(context, FastNewLianXiWebViewActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FastNewLianXiWebViewActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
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
