/*
 * A subclass of ConnectActivity and the class that is actually started. onCreate registers it with
 * its own notifier. The later setContentView fires onViewChanged, which binds the top bar, both
 * tab labels and the pager, routes their clicks to onTabClick, and then runs initViews. Nothing is
 * read from the intent. newIntentBuilder returns a builder whose startForResult picks a fragment
 * or the Context to launch from.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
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

/**
 * Binds the views and the back/tab clicks of ConnectActivity, and supplies an intent builder for
 * starting it.
 */
public final class ConnectActivity_
    extends ConnectActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notified by each setContentView overload, so rebinding follows every content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current only during injectExtras_ and super.onCreate. The
        // old one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the override below, which binds the fields and then calls
        // initViews.
        setContentView(R.layout.activity_connect);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's expected type must fit the view.
        return ((T) findViewById(id));
    }

    private void injectExtras_(Bundle savedInstanceState) {
        // Only registration is done. This screen reads no extras.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The content is set first and the notification sent after, so the lookups see the new
        // view hierarchy.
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

    /**
     * Only a Context entry point exists, so a fragment caller passes its activity, and any result
     * then goes to that activity.
     */
    public static ConnectActivity_.IntentBuilder_ newIntentBuilder(Context context) {
        return new ConnectActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These are the fields that initViews and onTabClick use. A missing id gives null.
        backButton = (IconTextView) hasViews.internalFindViewById(R.id.normal_topbar_back);
        titleText = (TextView) hasViews.internalFindViewById(R.id.normal_topbar_title);
        autoTab = (TextView) hasViews.internalFindViewById(R.id.connect_auto_tab);
        shoudongTab = (TextView) hasViews.internalFindViewById(R.id.connect_shoudong_tab);
        viewPager = (ViewPager) hasViews.internalFindViewById(R.id.connect_view_pager);
        // The back button and both tabs share onTabClick, which switches on the view id.
        View[] clickViews = new View[] {backButton, autoTab, shoudongTab};
        for (View clickView : clickViews) {
            if (clickView!= null) {
                clickView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ConnectActivity_.this.onTabClick(view);
                    }

                }
                );
            }
        }
        // Must come after the lookups, because initViews sets up the pager and tabs right away.
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ConnectActivity_.IntentBuilder_>
    {

        /**
         * When non-null, startForResult launches through this fragment before trying the Context.
         * With both fragments null, the Context path runs.
         */
        private Fragment fragment_;

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ConnectActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checked in order: support fragment, platform fragment, Activity context, then any
            // other context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Only an Activity context gets the result back through onActivityResult. Any
                    // other context starts the screen without a request code.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The same context is wrapped for calls made after the start.
            return new PostActivityStarter(context);
        }

    }

}
