/*
 * Generated AndroidAnnotations subclass that runs TouchBoardActivity. onCreate registers it for
 * view-change callbacks and reads extras, then sets the layout. Setting the layout triggers
 * onViewChanged, which binds the three views, attaches the close click and calls initViews. A
 * nested builder creates the launch intent.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.TouchBoardView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TouchBoardActivity_ extends TouchBoardActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration inside init_ go to it; the
        // previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after readExtras, so the initViews it triggers already sees fromExtras and
        // isPassed.
        setContentView(R.layout.activity_touch_board);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static TouchBoardActivityIntentBuilder createIntentBuilder(Context context) {
        return new TouchBoardActivityIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these lookups yields null if the layout lacks the id; only the close handler
        // checks for null before use.
        boardView = ((TouchBoardView) hasViews.internalFindViewById(R.id.touch_board_view));
        leftButton = ((ImageView) hasViews.internalFindViewById(R.id.touch_board_left_btn));
        rightButton = ((ImageView) hasViews.internalFindViewById(R.id.touch_board_right_btn));
        {
            View view = hasViews.internalFindViewById(R.id.touch_board_close);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TouchBoardActivity_.this.onCloseClick(view);
                    }

                });
            }
        }
        initViews();
    }

    private void injectExtras_() {
        // The extras are read by readExtras itself from getIntent(), not from this bundle.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
        }
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * This builder's only constructor takes a Context, so both fragment fields stay null and
     * launching goes through the context.
     */
    public static class TouchBoardActivityIntentBuilder
            extends ActivityIntentBuilder<TouchBoardActivityIntentBuilder> {

        private Fragment nativeFragment;
        private android.support.v4.app.Fragment supportFragment;

        public TouchBoardActivityIntentBuilder(Context context) {
            super(context, TouchBoardActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (nativeFragment != null) {
                nativeFragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                // A context that is not an Activity cannot receive a result, so the request code
                // is dropped.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
