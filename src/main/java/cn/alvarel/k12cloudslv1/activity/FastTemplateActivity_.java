/*
 * Binds the fast template screen to its layout. onCreate registers the activity with its own view
 * notifier, runs the parent's onCreate, then sets the layout, and every setContentView call fires
 * onViewChanged. That callback looks up two RecyclerViews and four TextViews into the parent's
 * fields and only then calls setup, so setup runs with the views already bound. The nested builder
 * launches this screen from a support fragment and tries that fragment first when a result is
 * wanted.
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

public final class FastTemplateActivity_ extends FastTemplateActivity implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier: it holds the listener that injectExtras registers and is fired after
     * each content view change.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current when injectExtras registers the listener; the earlier
        // notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_fast_template);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type fails with ClassCastException where the result is
        // assigned, and an id missing from the layout gives null.
        return ((T) findViewById(id));
    }

    private void injectExtras(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    public static FastTemplateActivity_.IntentBuilder intentBuilder(Fragment supportFragment) {
        return new FastTemplateActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Lookups run against the layout just set, and setup is called last so it sees all six
        // fields filled.
        super.detailList = ((RecyclerView) finder.internalFindViewById(R.id.fast_template_detail));
        super.rightList = ((RecyclerView) finder.internalFindViewById(R.id.fast_template_right));
        super.titleView = ((TextView) finder.internalFindViewById(R.id.fast_template_title));
        super.cancelView = ((TextView) finder.internalFindViewById(R.id.fast_template_cancel));
        super.bottomLeftView = ((TextView) finder.internalFindViewById(R.id.fast_bottom_1));
        super.bottomRightView = ((TextView) finder.internalFindViewById(R.id.fast_bottom_2));
        setup();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<FastTemplateActivity_.IntentBuilder> {

        private android.app.Fragment fragment;
        private Fragment supportFragment;

        public IntentBuilder(Fragment supportFragment) {
            // The context is the fragment's host activity, so the fragment has to be attached when
            // the builder is created.
            super(supportFragment.getActivity(), FastTemplateActivity_.class);
            this.supportFragment = supportFragment;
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
            // Returned so the caller can chain follow-up calls on the same context.
            return new PostActivityStarter(context);
        }

    }

}
