/*
 * Extends LeftNavigationActivity so that it inflates its layout, binds the annotated view fields
 * and then calls initViews. During onCreate it swaps in its own notifier so that init_ registers
 * this activity as the listener. Every setContentView overload then fires that notifier, and
 * onViewChanged looks up the list, back and title views before running initViews. IntentBuilder
 * starts this activity from a context, a fragment or a support fragment.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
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

public final class LeftNavigationActivity_ extends LeftNavigationActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around init_ and super.onCreate, so the listener
        // registration lands in this activity's own notifier, and the earlier one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate fires onViewChanged, which is the point where
        // initViews runs.
        setContentView(R.layout.activity_left_nav);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload notifies after inflating, so every call rebinds the fields and runs initViews
     * again.
     */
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

    /**
     * Returns a fresh builder aimed at LeftNavigationActivity_; callers add extras such as
     * course_id before starting it.
     */
    public static LeftNavigationActivity_.IntentBuilder createIntentBuilder(Context context) {
        return new LeftNavigationActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are looked up before initViews because it uses all three right away.
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.left_nav_rv);
        backView = (IconTextView) hasViews.internalFindViewById(R.id.normal_topbar_back);
        titleView = (TextView) hasViews.internalFindViewById(R.id.normal_topbar_title);
        initViews();
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<LeftNavigationActivity_.IntentBuilder> {

        private Fragment fragment;

        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, LeftNavigationActivity_.class);
        }

        /**
         * Launch order is support fragment, then platform fragment, then activity context; a plain
         * context gets startActivity with no request code, and only the support fragment branch
         * leaves out lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                Activity activity = (Activity) context;
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
