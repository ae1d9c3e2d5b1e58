/*
 * Subclass of ZhanTaiActivity that binds surfaceView and iconClose by id, routes clicks on the
 * icon to onCloseClicked and then calls init. onCreate makes its own OnViewChangedNotifier current
 * while the parent's onCreate picks the back camera, then restores the previous notifier. It then
 * sets the layout, and that notification runs onViewChanged. Every setContentView variant fires
 * the notifier. IntentBuilder chooses how to start the activity from whatever it was given.
 */
package cn.alvarel.k12cloudslv1.live;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ZhanTaiActivity_
    extends ZhanTaiActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the listener registration made in init_ and calls onViewChanged whenever content is
     * set.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ must happen while annotationHelper is current, and the old
        // notifier is put back once the parent's onCreate returns. The layout is set only after
        // that, so view binding and init follow the camera lookup.
        OnViewChangedNotifier previousAnnotationHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousAnnotationHelper);
        setContentView(R.layout.activity_zhantai);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Plain lookup in the current content view; an id missing from the layout yields null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        annotationHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(((HasViews) this));
    }

    public static ZhanTaiActivity_.IntentBuilder intent(Context context) {
        return new ZhanTaiActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields are assigned before init, which reads surfaceView straight away. The click
        // listener is attached only when the icon exists.
        surfaceView = ((SurfaceView) hasViews.internalFindViewById(R.id.surface_view));
        iconClose = ((TextView) hasViews.internalFindViewById(R.id.icon_close));
        if (iconClose!= null) {
            iconClose.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ZhanTaiActivity_.this.onCloseClicked(view);
                }

            });
        }
        // Called on every content change, so each setContentView would register another surface
        // callback and open another socket.
        init();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<ZhanTaiActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ZhanTaiActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment first, then framework fragment, then an activity with a request
            // code. Any other context falls back to startActivity, which delivers no result.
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
