/*
 * Subclass that injects the base activity's extras, views and clicks. onCreate reads the extras,
 * and so calls readExtras, before super.onCreate, then sets the layout. Each setContentView
 * notifies lifecycleHelper, which calls onViewChanged: view fields are looked up, click listeners
 * are attached, and initViews runs last. IntentBuilder starts the screen, choosing a fragment or
 * an activity as the launcher for result requests.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.BadgeView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RightNavigationActivity_ extends RightNavigationActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper is swapped in so that the registration done in injectDependencies lands on
        // this instance's notifier. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        // Setting the layout here triggers onViewChanged and then initViews, after the extras have
        // already been read.
        setContentView(R.layout.activity_right_nav);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        lifecycleHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        lifecycleHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        lifecycleHelper.notifyViewChanged((HasViews) this);
    }

    public static RightNavigationActivity_.IntentBuilder newIntentBuilder(Context context) {
        return new RightNavigationActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null, which is why the listener blocks
        // check for null.
        navRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.right_nav_rv));
        backButton = ((IconTextView) hasViews.internalFindViewById(R.id.normal_topbar_back));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.normal_topbar_title));
        nameListButton = ((IconTextView) hasViews.internalFindViewById(R.id.normal_topbar_right2));
        badgeView = ((BadgeView) hasViews.internalFindViewById(R.id.normal_topbar_righttext));
        floatActionButton = ((IconTextView) hasViews.internalFindViewById(R.id.id_float_action_bar));

        // Every listener routes to onNameListClick, which picks its action from the clicked view's
        // id.
        if (nameListButton != null) {
            nameListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNameListClick(view);
                }
            });
            nameListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNameListClick(view);
                }
            });
        }
        if (badgeView != null) {
            badgeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNameListClick(view);
                }
            });
        }
        // Called only after every view field is bound, because initViews uses them straight away.
        initViews();
    }

    /**
     * readExtras runs on every call, whether or not the intent has extras.
     */
    private void injectExtras() {
        Intent intent_ = getIntent();
        android.os.Bundle extras_ = intent_.getExtras();
        if (extras_ != null) {
        }
        readExtras();
    }

    /**
     * Re-reading the extras keeps the instance fields and the static copies in step with the new
     * intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * For a result request, startForResult tries a support fragment, then a platform fragment,
     * then an Activity context. Any other context gets a plain startActivity, and the request code
     * is not used.
     */
    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, RightNavigationActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
