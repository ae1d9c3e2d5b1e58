/*
 * Binds VideoPlayActivity's annotated views and click handlers and sets its layout, then provides
 * an intent builder for launching it. In onCreate it installs its own view-changed notifier,
 * registers itself as a listener, and runs the parent's onCreate. It then restores the previous
 * notifier and sets the layout. Each setContentView variant fires onViewChanged, which looks up
 * the views, attaches click listeners that forward to onControlClick, and finally calls initViews.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoPlayActivity_ extends VideoPlayActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so registration goes to
        // this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after super.onCreate, so the no-title and fullscreen window settings are already
        // in place.
        setContentView(R.layout.activity_videoplay);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Called by onViewChanged for each bound id, returning null when the layout lacks that id.
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content-view overload notifies listeners, so the views are rebound and initViews
        // runs again after every call.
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

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static VideoPlayIntentBuilder intentBuilder(Context context) {
        return new VideoPlayIntentBuilder(context);
    }

    public static VideoPlayIntentBuilder intentBuilder(Fragment fragment) {
        return new VideoPlayIntentBuilder(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned before initViews runs, because initViews and loadIntentData use them
        // directly.
        videoImage = (ImageView) hasViews.internalFindViewById(R.id.video_img);
        titleText = (TextView) hasViews.internalFindViewById(R.id.video_text);
        progressSeekBar = (SeekBar) hasViews.internalFindViewById(R.id.video_seekbar_top);
        startTimeText = (TextView) hasViews.internalFindViewById(R.id.video_seekbar_startime);
        endTimeText = (TextView) hasViews.internalFindViewById(R.id.video_seekbar_endtime);
        playButton = (ImageView) hasViews.internalFindViewById(R.id.video_seekbar_img);
        volumeSeekBar = (SeekBar) hasViews.internalFindViewById(R.id.video_seekbar_bottom);
        actionBar = (IconTextView) hasViews.internalFindViewById(R.id.videoplayer_action_bar);
        View view_back = hasViews.internalFindViewById(R.id.normal_topbar_back);
        // Each listener is attached only if the view exists in the layout.
        if (null != view_back) {
            view_back.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 onControlClick(view);
                                             }
                                         }
            );
        }
        if (null != playButton) {
            playButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  onControlClick(view);
                                              }
                                          }
            );
        }
        if (null != actionBar) {
            actionBar.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 onControlClick(view);
                                             }
                                         }
            );
        }
        // Runs the @AfterViews method last, once every field is bound.
        initViews();
    }

    /**
     * Builds the launch intent, and the caller adds extras such as clickFileName, folderPath and
     * uuid that loadIntentData reads.
     */
    public static class VideoPlayIntentBuilder extends ActivityIntentBuilder<VideoPlayIntentBuilder> {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public VideoPlayIntentBuilder(Context context) {
            super(context, VideoPlayActivity_.class);
        }

        public VideoPlayIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), VideoPlayActivity_.class);
            // Keeping the fragment lets startForResult deliver the result to that fragment instead
            // of its activity.
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Delivery target, in order: support fragment, framework fragment, activity, and
            // otherwise a plain start without a result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
