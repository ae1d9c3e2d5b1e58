/*
 * Subclasses VideoActivity to bind its three views by id and to build intents that open it.
 * onCreate registers the activity with this instance's notifier during super.onCreate, restores
 * the previous notifier, and then sets the activity_video layout. Through the overridden
 * setContentView, that layout change runs onViewChanged. onViewChanged assigns the player and both
 * top-bar views and calls initViews, which reads the "url", "title" and "type" extras from the
 * intent.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoActivity_
    extends VideoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during onCreate. Notifying it runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so that injectHelper's registration lands on it. The
        // previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set last, so the registered listener is in place when the layout change is announced.
        setContentView(R.layout.activity_video);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked generic cast. Returns null for an id that is not in the layout.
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

    public static VideoActivity_.IntentBuilder intentBuilder(Context context) {
        return new VideoActivity_.IntentBuilder(context);
    }

    public static VideoActivity_.IntentBuilder intentBuilder(android.support.v4.app.Fragment supportFragment) {
        // Launches from a support fragment, so a result goes to that fragment.
        return new VideoActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        videoPlayer = ((JZVideoPlayer) hasViews.internalFindViewById(R.id.videoplayer));
        topbarCenter = ((TextView) hasViews.internalFindViewById(R.id.video_topbar_center));
        topbarLeft = ((TextView) hasViews.internalFindViewById(R.id.video_topbar_left));
        // No click listeners are bound here. initViews sets the back listener on topbarLeft
        // itself, so it must run after that field is assigned.
        initViews();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<VideoActivity_.IntentBuilder>
    {

        private android.app.Fragment appFragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, VideoActivity_.class);
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            // The context comes from the fragment's activity, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), VideoActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launcher priority is support fragment, then framework fragment, then context. A
            // non-Activity context starts the activity without a result.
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
