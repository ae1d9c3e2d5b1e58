/*
 * Subclass that looks up FastNewAnswerActivity's views by id at runtime, runs its setup, and
 * offers an intent builder that launches this subclass. Each setContentView overload notifies this
 * instance's notifier, which calls onViewChanged, so the fields are bound and setupViews runs
 * right after a layout is set. onCreate sets the layout itself, so callers never need to.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FastNewAnswerActivity_ extends FastNewAnswerActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    /**
     * Launch helper for any Context; the builder targets this subclass rather than the base
     * activity.
     */
    public static AnswerIntentBuilder intentBuilder(Context context) {
        return new AnswerIntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made the current one only while dependencies are injected
        // and super.onCreate runs, so the listener registration lands on it. The previous notifier
        // is restored before the layout is set.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_fast_new_addimg);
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
        timuView = (TextView) hasViews.internalFindViewById(R.id.fast_new_answer_timu);
        titleView = (TextView) hasViews.internalFindViewById(R.id.fast_new_answer_title);
        finishView = (TextView) hasViews.internalFindViewById(R.id.fast_new_answer_finish);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.fast_new_answer_rv);
        // Setup runs only after all four views are found, since it uses each of them. A later
        // setContentView call would bind the views and run setup again.
        setupViews();
    }


    public static class AnswerIntentBuilder
            extends ActivityIntentBuilder<AnswerIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public AnswerIntentBuilder(Context context) {
            super(context, FastNewAnswerActivity_.class);
        }


        /**
         * Starts through the first launcher available: support fragment, then platform fragment,
         * then an Activity context. A plain context cannot receive results, so the last branch
         * uses startActivity and the request code is dropped.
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
