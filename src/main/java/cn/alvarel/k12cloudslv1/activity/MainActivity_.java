/*
 * Binds MainActivity's view fields once its layout is inflated and supplies an intent builder
 * aimed at this class. onCreate installs annotationHelper, registers this activity with it before
 * super.onCreate, restores the previous notifier and then inflates activity_main. Any
 * setContentView overload notifies annotationHelper, which calls onViewChanged to assign fifteen
 * fields and then initViews; no click listeners are attached here. MainIntentBuilder starts the
 * activity for a result through a support fragment, platform fragment or Activity context, in that
 * order.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.widget.BadgeView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainActivity implements HasViews, OnViewChangedListener {
    /**
     * Per-instance notifier; the setContentView overrides call it directly so onViewChanged
     * reaches this activity.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier gets annotationHelper now and its returned value back after super.onCreate, which
        // brackets that call.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        // Placed between the two replaceNotifier calls so the static registration inside reaches
        // annotationHelper and not the previously current notifier.
        this.initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        // This inflation triggers onViewChanged, so the fields below are null until it returns
        // unless super.onCreate already called setContentView.
        this.setContentView(cn.alvarel.k12cloudslv1.R.layout.activity_main);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Lookups from onViewChanged come through here and search the content view just set.
        return this.findViewById(id);
    }

    private void initInjection(Bundle savedInstanceState) {
        // The only registration; without it annotationHelper would notify no listener and no field
        // would be bound.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    public static MainActivity_.MainIntentBuilder builder(Context context) {
        // Intents from this builder name MainActivity_, so the started screen runs the binding in
        // this class.
        return new MainActivity_.MainIntentBuilder(context);
    }

    public void onViewChanged(HasViews finder) {
        // An id missing from activity_main gives a null field, and a view of another type makes
        // the cast throw ClassCastException.
        this.beikeResourceRv = (RecyclerView) finder.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.main_beike_resource_rv);
        this.hudongKetangRv = (RecyclerView) finder.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.main_hudong_ketang_rv);
        this.mainResourceLayout = (LinearLayout) finder.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.main_resource_layout);
        this.updateLayout = (LinearLayout) finder.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.update_layout);
        this.pcUpdateTv = (TextView) finder.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.pc_update_tv);
        this.appUpdateTv = (TextView) finder.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.app_update_tv);
        this.zxingIcon = (IconTextView) finder.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.main_user_zxing);
        this.uploadLayout = (LinearLayout) finder.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.main_user_upload_layout);
        this.userIcon = (SimpleDraweeView) finder.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.main_user_icon);
        this.userNameTv = (TextView) finder.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.main_user_name);
        this.schoolNameTv = (TextView) finder.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.main_user_school);
        this.uploadCountBadge = (BadgeView) finder.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.main_user_upload_count);
        this.connectStatusTv = (TextView) finder.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.connect_status_tv);
        this.connectLayout = (RelativeLayout) finder.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.connect_layout);
        this.lectureButton = (ImageView) finder.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.btnLecture);
        // Runs only after all fifteen fields are assigned, so initViews can use any of them.
        this.initViews();
    }

    public static class MainIntentBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<MainActivity_.MainIntentBuilder> {
        /**
         * When set, startForResult uses it ahead of the platform fragment and the context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public MainIntentBuilder(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * Starting goes through the first available starter: support fragment, then platform
         * fragment, then the context if it is an Activity. Each of these carries requestCode.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if (this.supportFragment != null) {
                // This branch passes no options bundle, so lastOptions is ignored when a support
                // fragment starts the activity.
                this.supportFragment.startActivityForResult(this.intent, requestCode);
            } else if (this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
            } else if (this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
            } else {
                // A context that is not an Activity cannot take a request code, so the activity
                // starts with no result returned to the caller.
                this.context.startActivity(this.intent, this.lastOptions);
            }

            // Built from the context on every branch, including those where a fragment did the
            // starting.
            return new PostActivityStarter(this.context);
        }
    }
}
