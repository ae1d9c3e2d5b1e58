/*
 * Subclass of FastNewCeYanActivity that binds its five views by id, runs setupViews once the
 * layout is set, and can be launched from a support fragment. onCreate registers onViewChanged on
 * this instance's notifier and then sets the layout. As a result, each setContentView overload
 * leads to the view lookup followed by setup.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.fast.CeYanDragViewGroup;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FastNewCeYanActivity_ extends FastNewCeYanActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    /**
     * Takes a support fragment, so the started screen's result goes back to that fragment rather
     * than to its activity.
     */
    public static CeYanIntentBuilder intentBuilder(Fragment fragment) {
        return new CeYanIntentBuilder(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs while this instance's notifier is the current one. The previous
        // notifier is put back afterwards, before setContentView sends the notification.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_fast_new_ceyan);
    }

    private void injectDependencies(Bundle savedInstanceState) {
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
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All five fields must be set before setupViews, which wires listeners on each and passes
        // this activity to the drag view as its listener.
        dragView = (CeYanDragViewGroup) hasViews.internalFindViewById(R.id.fast_new_ceyan_view);
        countView = (TextView) hasViews.internalFindViewById(R.id.fast_timu_count);
        nextButton = (TextView) hasViews.internalFindViewById(R.id.fast_new_next);
        cancelButton = (TextView) hasViews.internalFindViewById(R.id.fast_new_cancel);
        refreshButton = (TextView) hasViews.internalFindViewById(R.id.fast_new_ceyan_refresh);
        setupViews();
    }


    public static class CeYanIntentBuilder
            extends ActivityIntentBuilder<CeYanIntentBuilder> {

        private Fragment fragmentSupport;
        private android.app.Fragment fragment;


        public CeYanIntentBuilder(Fragment fragment) {
            // The context comes from the fragment's activity, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), FastNewCeYanActivity_.class);
            fragmentSupport = fragment;
        }


        /**
         * The support fragment set in the constructor takes priority. The later branches apply
         * only when it is null, and the last one starts the screen without a result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent,
                        requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
