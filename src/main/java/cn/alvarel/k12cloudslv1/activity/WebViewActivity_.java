/*
 * Binds WebViewActivity's annotated views and close click and sets its layout, then provides a
 * builder for launching it. onCreate installs a notifier and registers this instance during init_,
 * runs the parent's onCreate, restores the previous notifier, and sets the layout. Each
 * setContentView variant fires onViewChanged, which binds the three views, makes the close text
 * call onCloseClick, and then runs loadIntentExtras. Because loading follows binding, webView and
 * titleText are set before the url is loaded.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.ProgressWebView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewActivity_ extends WebViewActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier around init_ and super.onCreate ties the listener registration to
        // this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so by the time loadIntentExtras runs the base
        // activity is fully created.
        setContentView(R.layout.activity_webview);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // onViewChanged uses this to find each view, receiving null when the id is absent from the
        // layout.
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content-view call rebinds the views and runs loadIntentExtras again, which reloads
        // the url.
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

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static WebViewIntentBuilder intentBuilder(Context context) {
        return new WebViewIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three fields are bound before loadIntentExtras reads webView and the title listener
        // writes titleText.
        webView = (ProgressWebView) hasViews.internalFindViewById(R.id.webview);
        titleText = (TextView) hasViews.internalFindViewById(R.id.title_tv);
        closeText = (TextView) hasViews.internalFindViewById(R.id.close_tv);
        // The close handler is attached only when the close view exists in the layout.
        if (null != closeText) {
            closeText.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 onCloseClick();
                                             }
                                         }
            );
        }
        // Runs the @AfterViews method only after all the fields above are assigned.
        loadIntentExtras();
    }

    /**
     * Used by WebViewActivity.launch, which puts the "title" and "url" extras on the intent.
     */
    public static class WebViewIntentBuilder extends ActivityIntentBuilder<WebViewIntentBuilder> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public WebViewIntentBuilder(Context context) {
            super(context, WebViewActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Delivery target, in order: support fragment, framework fragment, activity, and
            // otherwise a plain start with no result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
