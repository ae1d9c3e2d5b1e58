/*
 * Extends TabScreenActivity with AndroidAnnotations view binding. onCreate installs this
 * instance's notifier, and init_ registers the activity as its listener and reads the intent
 * extras. Each setContentView overload then fires onViewChanged, which looks up the screen's views
 * by id, wires six of them to onActionClick and calls initViews. Extras are read again through
 * parseQuestionType whenever setIntent swaps the intent. The nested builder makes intents aimed at
 * this class and picks the starter that startForResult uses.
 */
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

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TabScreenActivity_ extends TabScreenActivity implements org.androidannotations.api.view.HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is passed back to replaceNotifier after super.onCreate, so the earlier value
        // is put back once creation is done.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // init_ must run while this instance's notifier is the current one, so that
        // registerOnViewChangedListener attaches the activity to onViewChangedNotifier_ and not to
        // the notifier that was active before.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lets the notifier's listener look views up through the activity's own findViewById. It
     * returns null when the current layout has no view with that id, which is why onViewChanged
     * checks each click target before wiring it.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Extras are read before super.onCreate, so whatever readExtras stores is already in place
        // while the base class creates itself.
        parseQuestionType();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is inflated is what triggers onViewChanged. The other two
        // overloads do the same, so binding happens whichever way the content is set.
        this.onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static TabScreenActivity_.TabScreenActivityBuilder_ intentBuilder_(Context context) {
        return new TabScreenActivity_.TabScreenActivityBuilder_(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Runs after every setContentView call. An id that is missing from the current layout
        // leaves the matching field null.
        topMenu = (TopMenuLayout) hasViews.internalFindViewById(R.id.topMenuLayout);
        backButton = (IconTextView) hasViews.internalFindViewById(R.id.tab_topbar_back);
        rightButton = (IconTextView) hasViews.internalFindViewById(R.id.tab_topbar_right);
        chartView = (ChartLayout) hasViews.internalFindViewById(R.id.chartView);
        tableLayout = (LinearLayout) hasViews.internalFindViewById(R.id.llTable);
        rateLayout = (LinearLayout) hasViews.internalFindViewById(R.id.ll_Rate);
        rateText = (TextView) hasViews.internalFindViewById(R.id.tvRate);
        chartLayout = (LinearLayout) hasViews.internalFindViewById(R.id.ll_chart);
        pizhuBadge = (BadgeView) hasViews.internalFindViewById(R.id.icon_pizhu);
        questionSwitchRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.question_switch_recycler);
        centerView = (RelativeLayout) hasViews.internalFindViewById(R.id.ll_center_view);
        rootView = (RelativeLayout) hasViews.internalFindViewById(R.id.rootView);
        titleWebView = (JsoupHtmlWebView) hasViews.internalFindViewById(R.id.mTitleWebView);
        parseWebView = (JsoupHtmlWebView) hasViews.internalFindViewById(R.id.mParseWebView);
        moveLayout = (LinearLayout) hasViews.internalFindViewById(R.id.ll_move_layout);
        titleLayout = (LinearLayout) hasViews.internalFindViewById(R.id.html_title_layout);
        parseLayout = (LinearLayout) hasViews.internalFindViewById(R.id.html_parse_layout);
        tableRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.rlvTable);
        View view_btn_more_task = hasViews.internalFindViewById(R.id.btn_more_task);
        View view_up_btn = hasViews.internalFindViewById(R.id.up_btn);
        View view_down_btn = hasViews.internalFindViewById(R.id.down_btn);
        // Listeners are attached only to views that exist, so a layout without one of these ids
        // skips that view instead of throwing. All six handlers call onActionClick and pass it the
        // clicked view.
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
        // initViews runs last, so every field above has already been assigned, possibly to null,
        // when it runs.
        initViews();
    }

    private void parseQuestionType() {
        if (getIntent().getExtras() != null) {

        }
        // readExtras runs whether or not the intent carries extras.
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading the extras right after the replacement keeps the fields in step with the new
        // intent.
        super.setIntent(newIntent);
        parseQuestionType();
    }

    /**
     * Creates intents that target this activity. The two fragment fields decide which object
     * launches it in startForResult.
     */
    public static class TabScreenActivityBuilder_ extends org.androidannotations.api.builder.ActivityIntentBuilder<TabScreenActivityBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public TabScreenActivityBuilder_(Context context) {
            super(context, TabScreenActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The starters are tried in a fixed order: support fragment, then platform fragment,
            // then the context. Only an Activity context can deliver a result; any other context
            // gets a plain startActivity and requestCode is dropped. The support-fragment path
            // does not pass lastOptions.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(this.intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(this.intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            // The returned PostActivityStarter wraps the same context, for calls made after the
            // start.
            return new PostActivityStarter(context);
        }

    }
}
