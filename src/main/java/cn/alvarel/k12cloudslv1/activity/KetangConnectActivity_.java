/*
 * Binds KetangConnectActivity's annotated fields and its click handler, then starts the screen's
 * setup. onCreate registers this activity on its own notifier while that notifier is current, runs
 * super.onCreate, restores the previous notifier and inflates the connect layout. The inflation
 * notifies onViewChanged, which looks up each view, forwards connect-button clicks to
 * onConnectClick and calls initViews last. A builder launches the screen from a context, with or
 * without a result request.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KetangConnectActivity_
    extends KetangConnectActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in injectExtras_ attaches to whichever notifier is current, so
        // this one is installed first and the previous one restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating only after super.onCreate means initViews, reached through onViewChanged, runs
        // once the base activity is created.
        setContentView(R.layout.activity_ketang_connect);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content is set, so the fields are bound from the new
        // view tree.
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

    public static KetangConnectActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new KetangConnectActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null for ids missing from the layout; only connectButton is checked
        // before a listener is attached, while initViews uses the other fields directly.
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.ketang_connect_progressbar);
        failIcon = (ImageView) hasViews.internalFindViewById(R.id.ketang_fail_iv);
        successIcon = (ImageView) hasViews.internalFindViewById(R.id.ketang_success_iv);
        ipText = (TextView) hasViews.internalFindViewById(R.id.ketang_connect_ip_tv);
        portText = (TextView) hasViews.internalFindViewById(R.id.ketang_connect_port_TV);
        localPortText = (TextView) hasViews.internalFindViewById(R.id.ketang_connect_lport_tv);
        connectButton = (Button) hasViews.internalFindViewById(R.id.ketang_connect_btn);
        infoText = (TextView) hasViews.internalFindViewById(R.id.ketang_connect_info_tv);
        backButton = (IconTextView) hasViews.internalFindViewById(R.id.normal_topbar_back);
        titleText = (TextView) hasViews.internalFindViewById(R.id.normal_topbar_title);
        if (connectButton!= null) {
            connectButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Clicks go through the parent's onConnectClick, whose effect depends on the
                    // current connection state.
                    KetangConnectActivity_.this.onConnectClick(view);
                }

            }
            );
        }
        // Called last so the back button, texts and state views are all bound when it runs.
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<KetangConnectActivity_.IntentBuilder_>
    {

        private Fragment fragment_;

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, KetangConnectActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then platform fragment, then an Activity context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // Without an Activity there is nowhere to return a result, so this starts
                        // the screen plainly and requestCode is not used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the same context the start used.
            return new PostActivityStarter(context);
        }

    }

}
