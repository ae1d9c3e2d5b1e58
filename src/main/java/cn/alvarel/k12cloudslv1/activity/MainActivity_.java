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

import org.androidannotations.api.a.d;
import org.androidannotations.api.b.a;
import org.androidannotations.api.b.b;
import org.androidannotations.api.b.c;

public final class MainActivity_ extends MainActivity implements a, b {
    private final c annotationHelper = new c();

    /**
     * Injection runs before super.onCreate, and the layout is set only after it. Views therefore
     * exist only once setContentView has run.
     */
    public void onCreate(Bundle savedInstanceState) {
        // c.a gets annotationHelper now and its returned value back after super.onCreate, which
        // brackets that call.
        c previousValue = c.a(this.annotationHelper);
        this.initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousValue);
        this.setContentView(cn.alvarel.k12cloudslv1.R.layout.activity_main);
    }

    public <T extends View> T b(int id) {
        return this.findViewById(id);
    }

    private void initInjection(Bundle savedInstanceState) {
        c.a((b) this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.annotationHelper.a((a) this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.annotationHelper.a((a) this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.annotationHelper.a((a) this);
    }

    /**
     * Returns a fresh builder each time. The given Context determines how the activity is started
     * later.
     */
    public static MainActivity_.MainIntentBuilder builder(Context context) {
        return new MainActivity_.MainIntentBuilder(context);
    }

    /**
     * Every view field is assigned before initViews runs last. Any id missing from activity_main
     * leaves its field null, because findViewById returns null.
     */
    public void a(a finder) {
        this.beikeResourceRv = (RecyclerView) finder.b(cn.alvarel.k12cloudslv1.R.id.main_beike_resource_rv);
        this.hudongKetangRv = (RecyclerView) finder.b(cn.alvarel.k12cloudslv1.R.id.main_hudong_ketang_rv);
        this.mainResourceLayout = (LinearLayout) finder.b(cn.alvarel.k12cloudslv1.R.id.main_resource_layout);
        this.updateLayout = (LinearLayout) finder.b(cn.alvarel.k12cloudslv1.R.id.update_layout);
        this.pcUpdateTv = (TextView) finder.b(cn.alvarel.k12cloudslv1.R.id.pc_update_tv);
        this.appUpdateTv = (TextView) finder.b(cn.alvarel.k12cloudslv1.R.id.app_update_tv);
        this.zxingIcon = (IconTextView) finder.b(cn.alvarel.k12cloudslv1.R.id.main_user_zxing);
        this.uploadLayout = (LinearLayout) finder.b(cn.alvarel.k12cloudslv1.R.id.main_user_upload_layout);
        this.userIcon = (SimpleDraweeView) finder.b(cn.alvarel.k12cloudslv1.R.id.main_user_icon);
        this.userNameTv = (TextView) finder.b(cn.alvarel.k12cloudslv1.R.id.main_user_name);
        this.schoolNameTv = (TextView) finder.b(cn.alvarel.k12cloudslv1.R.id.main_user_school);
        this.uploadCountBadge = (BadgeView) finder.b(cn.alvarel.k12cloudslv1.R.id.main_user_upload_count);
        this.connectStatusTv = (TextView) finder.b(cn.alvarel.k12cloudslv1.R.id.connect_status_tv);
        this.connectLayout = (RelativeLayout) finder.b(cn.alvarel.k12cloudslv1.R.id.connect_layout);
        this.lectureButton = (ImageView) finder.b(cn.alvarel.k12cloudslv1.R.id.btnLecture);
        this.initViews();
    }

    public static class MainIntentBuilder extends org.androidannotations.api.a.a<MainActivity_.MainIntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public MainIntentBuilder(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * Starting goes through the first available starter: support fragment, then platform
         * fragment, then b if it is an Activity. Each of these carries requestCode.
         */
        public d a(int requestCode) {
            if (this.supportFragment != null) {
                this.supportFragment.startActivityForResult(this.c, requestCode);
            } else if (this.fragment != null) {
                this.fragment.startActivityForResult(this.c, requestCode, this.a);
            } else if (this.b instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) this.b, this.c, requestCode, this.a);
            } else {
                // When b is not an Activity, startActivity is used without a request code, so no
                // result comes back.
                this.b.startActivity(this.c, this.a);
            }

            return new d(this.b);
        }
    }
}
