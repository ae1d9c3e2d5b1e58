/*
 * Hooks the guide activity into its layout. onCreate registers the activity with its own notifier,
 * runs the parent's onCreate, then sets the guide layout. The notifier calls onViewChanged, which
 * binds the pager and start button, sends button clicks to onStartAppClicked and then calls init.
 * The nested builder opens the guide from any context.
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
import android.widget.ImageView;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * K12引导页面
 */
public final class K12GuideActivity_ extends K12GuideActivity implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier that relays each setContentView call to onViewChanged.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in injectExtras targets the current notifier, so this one is swapped in
        // first and the old one restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged, so the pager is bound and init has run before onCreate
        // finishes.
        setContentView(R.layout.activity_k12_guide_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void injectExtras(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static K12GuideActivity_.IntentBuilder intentBuilder(Context context) {
        return new K12GuideActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Fills the parent's annotated fields; init later uses viewPager without a null check.
        super.viewPager = ((ViewPager) finder.internalFindViewById(R.id.viewPager));
        super.startAppButton = ((ImageView) finder.internalFindViewById(R.id.k12_start_app));
        // The listener is attached only if the button was found in the layout.
        if (startAppButton!= null) {
            startAppButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    K12GuideActivity_.this.onStartAppClicked(view);
                }

            });
        }
        // Runs the parent's setup once the pager and button are in place, matching its AfterViews
        // annotation.
        init();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<K12GuideActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        /**
         * The context both builds the intent and serves as the launcher in startForResult.
         */
        public IntentBuilder(Context context) {
            super(context, K12GuideActivity_.class);
        }

        /**
         * Falls back through support fragment, platform fragment and Activity context. A plain
         * context starts the guide without a request code, so no result is returned.
         */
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
            return new PostActivityStarter(context);
        }

    }

}
