/*
 * Subclasses TuyaPagerActivity to bind its four views and three click targets by id, and to build
 * intents that open it. onCreate installs this instance's notifier, registers the activity as a
 * listener, runs the superclass onCreate (which sets the full-screen window options), restores the
 * previous notifier, and then sets the activity_tuya_pager layout. Setting the layout fires
 * onViewChanged through the overridden setContentView. onViewChanged fills the fields, routes the
 * close, edit and more-task clicks to handleClick, and then calls initViews.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.photopicker.HackyViewPager;
import cn.alvarel.k12cloudslv1.widget.BadgeView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TuyaPagerActivity_
    extends TuyaPagerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate. Notifying it is what runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this notifier so that the registration in injectHelper lands on it. The
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so the requestWindowFeature call there
        // happens before any content is set, which Android requires.
        setContentView(R.layout.activity_tuya_pager);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked generic cast. Returns null when the id is not in the layout.
        return ((T) findViewById(id));
    }

    private void injectHelper(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the superclass call so the views exist when onViewChanged looks them up.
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

    public static TuyaPagerActivity_.IntentBuilder intentBuilder(Context context) {
        return new TuyaPagerActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Assigns the superclass fields by id before initViews reads them. initViews uses
        // photoViewPager and editIcon without null checks.
        photoViewPager = ((HackyViewPager) hasViews.internalFindViewById(R.id.photo_view_pager));
        closeButton = ((TextView) hasViews.internalFindViewById(R.id.close));
        editIcon = ((BadgeView) hasViews.internalFindViewById(R.id.icon_edit));
        moreTaskIcon = ((IconTextView) hasViews.internalFindViewById(R.id.icon_more_task));
        {
            // Each block attaches a listener only if the view exists. All three forward to
            // handleClick, which switches on the view id.
            View view = hasViews.internalFindViewById(R.id.close);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TuyaPagerActivity_.this.handleClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.icon_edit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TuyaPagerActivity_.this.handleClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.icon_more_task);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TuyaPagerActivity_.this.handleClick(view);
                    }

                }
                );
            }
        }
        // Runs once every field and listener is in place, because initViews sizes the pager and
        // sends the first file name.
        initViews();
    }

    /**
     * Intent builder for TuyaPagerActivity_. initViews expects the "files" list and the "position"
     * extras on the intent this builds.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<TuyaPagerActivity_.IntentBuilder>
    {

        private android.app.Fragment appFragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, TuyaPagerActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launcher priority is support fragment, then framework fragment, then context. Only
            // an Activity context can receive a result for requestCode.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (appFragment!= null) {
                    appFragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent , requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
