/*
 * Binds QPreviewActivity to activity_qpreview. onCreate puts its own notifier in place and
 * registers itself as the listener around the base onCreate, then sets the layout. Each
 * setContentView overload notifies the listener after the base call. onViewChanged fills the back
 * button, title and list fields and then calls initViews, which starts the question load. The
 * nested builder launches this class from a support fragment, so the result returns to that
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
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QPreviewActivity_ extends QPreviewActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs with injector as the current notifier, and the previous notifier
        // is restored right after it.
        OnViewChangedNotifier previousOEInjector = OnViewChangedNotifier.replaceNotifier(injector);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousOEInjector);
        // Set after super.onCreate. The setContentView override below hands the activity on for
        // binding, after which onViewChanged(hasViews) calls initViews.
        setContentView(R.layout.activity_qpreview);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        // Only the listener is registered here. No extras step runs, because initViews reads the
        // intent itself.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged((HasViews) this);
    }

    /**
     * The fragment's getActivity() becomes the builder's context, so the fragment must be attached
     * to an activity when this is called.
     */
    public static QPreviewIntentBuilder intentBuilder(Fragment fragment) {
        return new QPreviewIntentBuilder(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three fields are set before initViews, which uses titleView and backButton directly
        // and previewList through showQuestions.
        backButton = (IconTextView) hasViews.internalFindViewById(R.id.normal_topbar_back);
        titleView = (TextView) hasViews.internalFindViewById(R.id.normal_topbar_title);
        previewList = (RecyclerView) hasViews.internalFindViewById(R.id.preview_q);
        initViews();
    }

    public static class QPreviewIntentBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<QPreviewIntentBuilder> {

        private Fragment supportFragment;
        private android.app.Fragment fragment;

        public QPreviewIntentBuilder(Fragment supportFragment) {
            super(supportFragment.getActivity(), QPreviewActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The only constructor sets supportFragment from a fragment it has already
            // dereferenced, so this first branch is the one taken and the result is delivered to
            // that fragment.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }

            return new PostActivityStarter(context);
        }

    }

}
