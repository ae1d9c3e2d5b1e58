package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.BadgeView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.JsoupHtmlWebView;
import cn.alvarel.k12cloudslv1.widget.TopMenuLayout;
import cn.alvarel.k12cloudslv1.widget.chart.ChartLayout;

import org.androidannotations.api.a.d;
import org.androidannotations.api.b.b;
import org.androidannotations.api.b.c;

/**
 * Subclass that binds TabScreenActivity's views and click handlers. intentBuilder_ targets this
 * class, not the base activity.
 */
public final class TabScreenActivity_ extends TabScreenActivity implements org.androidannotations.api.b.a, b {
    private final c onViewChangedNotifier_ =
            new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is passed back to c.a after super.onCreate, so the earlier value
        // is put back once creation is done.
        c previousNotifier =
                c.a(this.onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the intent extras are already read when the base
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
    }

    @Override
    public <T extends View> T b(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        c.a((b) this);
        parseQuestionType();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Views are looked up only after super.setContentView has inflated the layout. Every
        // overload does this, so any way of setting the content binds the fields.
        this.onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    public static TabScreenActivity_.TabScreenActivityBuilder_ intentBuilder_(Context context) {
        return new TabScreenActivity_.TabScreenActivityBuilder_(context);
    }

    @Override
    public void a(org.androidannotations.api.b.a hasViews) {
        // Each lookup is cast to the field type, so a view of another type under that id throws
        // ClassCastException here. A missing id gives null, and the null checks below then skip
        // its listener.
        topMenu = (TopMenuLayout) hasViews.b(R.id.topMenuLayout);
        backButton = (IconTextView) hasViews.b(R.id.tab_topbar_back);
        rightButton = (IconTextView) hasViews.b(R.id.tab_topbar_right);
        chartView = (ChartLayout) hasViews.b(R.id.chartView);
        tableLayout = (LinearLayout) hasViews.b(R.id.llTable);
        rateLayout = (LinearLayout) hasViews.b(R.id.ll_Rate);
        rateText = (TextView) hasViews.b(R.id.tvRate);
        chartLayout = (LinearLayout) hasViews.b(R.id.ll_chart);
        pizhuBadge = (BadgeView) hasViews.b(R.id.icon_pizhu);
        questionSwitchRecycler = (RecyclerView) hasViews.b(R.id.question_switch_recycler);
        centerView = (RelativeLayout) hasViews.b(R.id.ll_center_view);
        rootView = (RelativeLayout) hasViews.b(R.id.rootView);
        titleWebView = (JsoupHtmlWebView) hasViews.b(R.id.mTitleWebView);
        parseWebView = (JsoupHtmlWebView) hasViews.b(R.id.mParseWebView);
        moveLayout = (LinearLayout) hasViews.b(R.id.ll_move_layout);
        titleLayout = (LinearLayout) hasViews.b(R.id.html_title_layout);
        parseLayout = (LinearLayout) hasViews.b(R.id.html_parse_layout);
        tableRecycler = (RecyclerView) hasViews.b(R.id.rlvTable);
        View view_btn_more_task = hasViews.b(R.id.btn_more_task);
        View view_up_btn = hasViews.b(R.id.up_btn);
        View view_down_btn = hasViews.b(R.id.down_btn);
        // All six clickable views share onActionClick, which has to tell them apart by the view it
        // receives.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onActionClick(view);
                }
            });
        }
        if (rightButton != null) {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onActionClick(view);
                }
            });
        }
        if (pizhuBadge != null) {
            pizhuBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onActionClick(view);
                }
            });
        }
        if (view_btn_more_task != null) {
            view_btn_more_task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onActionClick(view);
                }
            });
        }
        if (view_up_btn != null) {
            view_up_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onActionClick(view);
                }
            });
        }
        if (view_down_btn != null) {
            view_down_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onActionClick(view);
                }
            });
        }
        // initViews runs last, once every field is assigned and every listener is set.
        initViews();
    }

    private void parseQuestionType() {
        if (getIntent().getExtras() != null) {

        }
        // readExtras runs whether or not the intent has extras.
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads its extras, so the fields follow the newest intent rather
        // than the one the activity was created with.
        super.setIntent(newIntent);
        parseQuestionType();
    }

    public static class TabScreenActivityBuilder_ extends org.androidannotations.api.a.a<TabScreenActivityBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public TabScreenActivityBuilder_(Context context) {
            super(context, TabScreenActivity_.class);
        }

        @Override
        public d a(int requestCode) {
            // A support fragment takes precedence over a framework fragment, and a framework
            // fragment over the context. Only a non-Activity context drops the request code, and
            // then no result comes back.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(this.c, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(this.c, requestCode, a);
            } else {
                if (b instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) b, c, requestCode, a);
                } else {
                    b.startActivity(c, a);
                }
            }
            return new d(b);
        }

    }
}
