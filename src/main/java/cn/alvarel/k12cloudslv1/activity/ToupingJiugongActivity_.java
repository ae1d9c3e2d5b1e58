/*
 * Generated AndroidAnnotations subclass that runs ToupingJiugongActivity. After onCreate it sets
 * the layout, which triggers onViewChanged to bind the recycler and close view and then call
 * initViews. Its builder is constructed from a support Fragment, so results go back to that
 * fragment.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ToupingJiugongActivity_ extends ToupingJiugongActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers makes the registration in init_ go to this instance's notifier; the
        // old one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate lets the window feature request there take
        // effect first.
        setContentView(R.layout.activity_touping_jiugong);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // No extras injection here; initViews reads the intent directly.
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

    public static ToupingJiugongActivityIntentBuilder createIntentBuilder(Fragment fragment) {
        return new ToupingJiugongActivityIntentBuilder(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.touping_recycle));
        closeButton = ((TextView) hasViews.internalFindViewById(R.id.touping_close));
        // Runs on every content change, so each setContentView redoes uploads and the grid setup.
        initViews();
    }

    public static class ToupingJiugongActivityIntentBuilder
            extends ActivityIntentBuilder<ToupingJiugongActivityIntentBuilder> {

        private android.app.Fragment nativeFragment;
        private Fragment supportFragment;

        public ToupingJiugongActivityIntentBuilder(Fragment fragment) {
            // The fragment's activity serves as the context, and supportFragment is kept so
            // startForResult routes results to the fragment.
            super(fragment.getActivity(), ToupingJiugongActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment path passes no lastOptions, unlike the other branches.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (nativeFragment != null) {
                nativeFragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }

}
