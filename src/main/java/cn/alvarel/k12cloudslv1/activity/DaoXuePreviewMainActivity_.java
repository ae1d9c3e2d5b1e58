/*
 * Concrete subclass of DaoXuePreviewMainActivity that reads the intent extras and binds its views.
 * onCreate registers the instance with its own notifier and reads extras before super.onCreate,
 * then sets the layout. That call reaches onViewChanged, which finds the segment control, attaches
 * the back click and runs initViews. setIntent reads extras again, so a new intent replaces
 * resourceUrl. The nested builder opens this screen from a support fragment.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.sevenheaven.segmentcontrol.SegmentControl;

public final class DaoXuePreviewMainActivity_
    extends DaoXuePreviewMainActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Notifier owned by this instance. It receives the registration from init_ and is fired by
     * each setContentView overload.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read in init_, before the layout is set, so resourceUrl is ready when
        // initViews starts loading.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, and through it initViews and the
        // database load.
        setContentView(cn.alvarel.k12cloudslv1.R.layout.activity_daoxue_preview_main);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(((org.androidannotations.api.view.OnViewChangedListener) this));
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the layout is in place, so the segment control is looked up
        // again and initViews runs again.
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
     * Entry point used from a support fragment, so a result goes back to that fragment.
     */
    public static DaoXuePreviewMainActivityIntentBuilder intent(Fragment fragment) {
        return new DaoXuePreviewMainActivityIntentBuilder(fragment);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        segmentControl = ((SegmentControl) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.tab_topbar_middle));
        // A missing back view is skipped without a listener.
        View view_tab_topbar_back = hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.tab_topbar_back);
        if (view_tab_topbar_back!= null) {
            view_tab_topbar_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DaoXuePreviewMainActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        // Runs after the segment control field is set, because initViews configures it.
        initViews();
    }

    /**
     * Delegates to readExtras, which requires extras to be present.
     */
    private void injectExtras() {
        if (getIntent().getExtras()!= null) {
        }
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reads resourceUrl again for the new intent; fragments that are already loaded are not
        // rebuilt here.
        super.setIntent(newIntent);
        injectExtras();
    }

    public static class DaoXuePreviewMainActivityIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<DaoXuePreviewMainActivityIntentBuilder>
    {

        private android.app.Fragment fragment;
        private Fragment supportFragment;

        /**
         * Uses the fragment's activity as the context and keeps the fragment, so startForResult
         * goes through it.
         */
        public DaoXuePreviewMainActivityIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), DaoXuePreviewMainActivity_.class);
            this.supportFragment = fragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Launch order: support fragment, framework fragment, Activity context, then any other
            // context without a request code.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
