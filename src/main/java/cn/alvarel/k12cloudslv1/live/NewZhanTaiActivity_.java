/*
 * Subclass of NewZhanTaiActivity that does the view binding its annotations request. It finds the
 * surface view, close icon and seek bar by id, routes close-icon clicks to onCloseClicked and then
 * calls init. onCreate makes its own OnViewChangedNotifier current while the parent's onCreate
 * runs and restores the previous one afterwards. Every setContentView variant notifies that
 * helper, and this notification is what triggers onViewChanged. IntentBuilder starts the activity
 * from a support fragment, a framework fragment, an activity or a plain context.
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
import android.widget.SeekBar;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewZhanTaiActivity_
    extends NewZhanTaiActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered in init_ and calls onViewChanged each time content is set.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier makes the registration in init_ attach to annotationHelper and not
        // to whatever notifier was current. Restoring the previous notifier afterwards leaves
        // other components unaffected. setContentView comes last, so the fields are bound and init
        // runs only after the parent's onCreate has finished.
        OnViewChangedNotifier previousAnnotationHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousAnnotationHelper);
        setContentView(R.layout.activity_zhantai);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Looks the id up in the current content view; the result is null when the id is absent.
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

    public static NewZhanTaiActivity_.IntentBuilder intent(Context context) {
        return new NewZhanTaiActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before init runs, because init uses them. A missing close icon
        // only skips the click wiring.
        surfaceView = ((SurfaceView) hasViews.internalFindViewById(R.id.surface_view));
        closeIcon = ((TextView) hasViews.internalFindViewById(R.id.icon_close));
        seekBar = ((SeekBar) hasViews.internalFindViewById(R.id.seek_bar));
        if (closeIcon!= null) {
            closeIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewZhanTaiActivity_.this.onCloseClicked(view);
                }

            });
        }
        // Runs on every content change, so a second setContentView would create a new recorder and
        // a new streamer.
        init();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<NewZhanTaiActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, NewZhanTaiActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries a support fragment first, then a framework fragment, then an activity context
            // with a request code. A non-activity context gets a plain startActivity, so no result
            // comes back.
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
