package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import org.androidannotations.api.a.d;
import org.androidannotations.api.b.a;
import org.androidannotations.api.b.b;
import org.androidannotations.api.b.c;

/**
 * Subclass that binds the views of QPreviewActivity and then calls initViews.
 */
public final class QPreviewActivity_ extends QPreviewActivity implements a, b {
    private final c injector = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c previousOEInjector = c.a(injector);
        initAnnotations(savedInstanceState);
        // No extras are read before this call. initViews reads them itself once the views are
        // bound.
        super.onCreate(savedInstanceState);
        c.a(previousOEInjector);
        // Set after super.onCreate. The setContentView override below hands the activity on for
        // binding, after which a(hasViews) calls initViews.
        setContentView(R.layout.activity_qpreview);
    }

    @Override
    public <T extends View> T b(int id) {
        return findViewById(id);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        c.a((b) this);
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        injector.a((a) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.a((a) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.a((a) this);
    }

    /**
     * Only a support fragment can start this screen through the builder, and a result goes back to
     * that fragment.
     */
    public static QPreviewIntentBuilder intentBuilder(Fragment fragment) {
        return new QPreviewIntentBuilder(fragment);
    }

    @Override
    public void a(a hasViews) {
        backButton = (IconTextView) hasViews.b(R.id.normal_topbar_back);
        titleView = (TextView) hasViews.b(R.id.normal_topbar_title);
        previewList = (RecyclerView) hasViews.b(R.id.preview_q);
        // Called only after all three views are assigned.
        initViews();
    }

    public static class QPreviewIntentBuilder extends org.androidannotations.api.a.a<QPreviewIntentBuilder> {

        private Fragment supportFragment;
        private android.app.Fragment fragment;

        public QPreviewIntentBuilder(Fragment supportFragment) {
            // The fragment must be non-null, because its activity is taken as the context here.
            super(supportFragment.getActivity(), QPreviewActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public d a(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(c, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(c, requestCode, a);
            } else {
                if (b instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) b), c, requestCode, a);
                } else {
                    b.startActivity(c, a);
                }
            }

            return new d(b);
        }

    }

}
