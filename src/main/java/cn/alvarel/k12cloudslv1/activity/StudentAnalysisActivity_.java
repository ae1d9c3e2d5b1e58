package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.a.d;
import org.androidannotations.api.b.b;
import org.androidannotations.api.b.c;

/**
 * 个人分析报告.
 *
 */
public final class StudentAnalysisActivity_ extends StudentAnalysisActivity
    implements org.androidannotations.api.b.a, b
{

    /**
     * Held for the activity's whole life; each setContentView overload below passes this activity
     * to it once the layout is set.
     */
    private final c onViewChangedNotifier_ = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // previousNotifier is restored right after super.onCreate, so the swap spans only init_
        // and the superclass onCreate.
        c previousNotifier = c.a(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        // The layout is set after super.onCreate, so no view can be found by id before this line.
        setContentView(R.layout.activity_student_analysis);
    }

    @Override
    public <T extends View> T b(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        c.a((b) this);
        // Extras are read before super.onCreate, so resultJson and type are set before the views
        // exist.
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void a(org.androidannotations.api.b.a hasViews) {
        kaoshiWebView = hasViews.b(R.id.kaoshi_webview);
        lianxiWebView = hasViews.b(R.id.lianxi_webview);
        topbarBack = hasViews.b(R.id.normal_topbar_back);
        topbarTitle = hasViews.b(R.id.normal_topbar_title);
        if (topbarBack!= null) {
            topbarBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StudentAnalysisActivity_.this.onTopbarClick(view);
                    }

                });
        }
        initViews();
    }

    private void readIntentExtras() {
        // readExtras runs even when the intent has no extras; the check on extras_ has an empty
        // body.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
        }
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    public static class IntentBuilder
        extends org.androidannotations.api.a.a< StudentAnalysisActivity_.IntentBuilder >
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, StudentAnalysisActivity_.class);
        }

        @Override
        public d a(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(c, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(c, requestCode, a);
                } else {
                    if (b instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) b), c, requestCode, a);
                    } else {
                        b.startActivity(c, a);
                    }
                }
            }
            return new d(b);
        }

    }

}
