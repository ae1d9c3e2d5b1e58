/*
 * Subclass of RegionSelectActivity that binds its list view and starts the region flow once the
 * layout is set, and offers an intent builder for launching it. onCreate installs this activity's
 * OnViewChangedNotifier, registers itself as a listener, runs the parent's onCreate, restores the
 * previous notifier and then sets the region layout. That triggers onViewChanged, which assigns
 * recyclerView and calls onViewsReady.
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

import cn.alvarel.k12cloudslv1.R;

public final class RegionSelectActivity_
    extends RegionSelectActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Fired only from the setContentView overloads below; its single registered listener here is
     * this activity.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in restoreInstanceState happens while this notifier is current, so this
        // activity becomes its listener.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        restoreInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent's onCreate, so onViewsReady and its network request
        // start only once that setup is done.
        setContentView(R.layout.activity_region_select);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a mismatched type fails where the result is assigned.
        return ((T) findViewById(id));
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(((org.androidannotations.api.view.OnViewChangedListener) this));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView guarantees findViewById can see region_select_rv.
        onViewChangedNotifier_.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    /**
     * Entry point for launching this activity through its builder.
     */
    public static RegionSelectActivity_.RegionSelectIntentBuilder getIntentBuilder(Context context) {
        return new RegionSelectActivity_.RegionSelectIntentBuilder(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // recyclerView must be set before onViewsReady, because that method's setupRecyclerView
        // uses it immediately.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.region_select_rv));
        onViewsReady();
    }

    public static class RegionSelectIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<RegionSelectActivity_.RegionSelectIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public RegionSelectIntentBuilder(Context context) {
            super(context, RegionSelectActivity_.class);
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Start path is chosen in order: support fragment, platform fragment, Activity, then
            // plain context. The plain context path does not start for a result, and the support
            // fragment path passes no options.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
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
            // Returned for chaining whichever start path was taken.
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
