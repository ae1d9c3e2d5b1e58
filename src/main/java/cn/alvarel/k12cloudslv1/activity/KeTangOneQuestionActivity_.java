/*
 * Binds the single-question screen's views into the parent class's fields, sends its clickable
 * views to one handler, and offers a builder for launching the screen. onCreate makes this
 * activity's notifier current, registers on it and runs readExtras through enableSlowDraw before
 * super.onCreate, then restores the previous notifier. It does not inflate a layout itself:
 * onViewChanged, and with it initViews, runs only when some setContentView overload is called.
 * setIntent reruns readExtras for a replacement intent.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangOneQuestionActivity_
    extends KeTangOneQuestionActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping first makes the registration in injectExtras_ land on this activity's notifier;
        // the previous one is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read here, before super.onCreate, so they are loaded before the parent's
        // onCreate runs.
        enableSlowDraw();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying is what triggers onViewChanged; without it the fields stay null and initViews
        // never runs.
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

    public static KeTangOneQuestionActivity_ .IntentBuilder_ intentBuilder(Context context) {
        // Returns a builder whose intent targets this class and which starts it from the given
        // context.
        return new KeTangOneQuestionActivity_ .IntentBuilder_(context);
    }

    public static KeTangOneQuestionActivity_ .IntentBuilder_ intentBuilder(Fragment fragment) {
        // Keeps the fragment so startForResult can start from it and have the result delivered to
        // that fragment rather than only to its host activity.
        return new KeTangOneQuestionActivity_ .IntentBuilder_(fragment);
    }

    /**
     * All five clickable views route to onActionClick, which has to tell them apart by view id.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null when its id is missing from the layout; only the views that get
        // listeners below are null-checked.
        topMenuLayout = (TopMenuLayout) hasViews.internalFindViewById(R.id.topMenuLayout);
        topbarBackButton = (IconTextView) hasViews.internalFindViewById(R.id.tab_topbar_back);
        topbarRightButton = (IconTextView) hasViews.internalFindViewById(R.id.tab_topbar_right);
        chartView = (ChartLayout) hasViews.internalFindViewById(R.id.chartView);
        tableLayout = (LinearLayout) hasViews.internalFindViewById(R.id.llTable);
        rateLayout = (LinearLayout) hasViews.internalFindViewById(R.id.ll_Rate);
        rateView = (TextView) hasViews.internalFindViewById(R.id.tvRate);
        rateTextView = (TextView) hasViews.internalFindViewById(R.id.tvRateText);
        chartLayout = (LinearLayout) hasViews.internalFindViewById(R.id.ll_chart);
        tableNameView = (TextView) hasViews.internalFindViewById(R.id.tvTableName);
        averageView = (TextView) hasViews.internalFindViewById(R.id.tvAverage);
        pizhuBadge = (BadgeView) hasViews.internalFindViewById(R.id.icon_pizhu);
        questionSwitchRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.question_switch_recycler);
        centerView = (RelativeLayout) hasViews.internalFindViewById(R.id.ll_center_view);
        rootView = (RelativeLayout) hasViews.internalFindViewById(R.id.rootView);
        titleWebView = (JsoupHtmlWebView) hasViews.internalFindViewById(R.id.mTitleWebView);
        parseWebView = (JsoupHtmlWebView) hasViews.internalFindViewById(R.id.mParseWebView);
        moveLayout = (LinearLayout) hasViews.internalFindViewById(R.id.ll_move_layout);
        htmlTitleLayout = (LinearLayout) hasViews.internalFindViewById(R.id.html_title_layout);
        htmlParseLayout = (LinearLayout) hasViews.internalFindViewById(R.id.html_parse_layout);
        tableRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.rlvTable);
        // These three are held only in locals because they need a click listener but no field.
        View view_btn_more_task = hasViews.internalFindViewById(R.id.btn_more_task);
        View view_up_btn = hasViews.internalFindViewById(R.id.up_btn);
        View view_down_btn = hasViews.internalFindViewById(R.id.down_btn);
        if (topbarBackButton!= null) {
            topbarBackButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KeTangOneQuestionActivity_.this.onActionClick(view);
                }

            }
            );
        }
        if (pizhuBadge!= null) {
            pizhuBadge.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KeTangOneQuestionActivity_.this.onActionClick(view);
                }

            }
            );
        }
        if (view_btn_more_task!= null) {
            view_btn_more_task.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KeTangOneQuestionActivity_.this.onActionClick(view);
                }

            }
            );
        }
        if (view_up_btn!= null) {
            view_up_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KeTangOneQuestionActivity_.this.onActionClick(view);
                }

            }
            );
        }
        if (view_down_btn!= null) {
            view_down_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KeTangOneQuestionActivity_.this.onActionClick(view);
                }

            }
            );
        }
        // Runs after every field and listener is set, so initViews can rely on them.
        initViews();
    }

    private void enableSlowDraw() {
        if (this.getIntent().getExtras()!= null) {
        }
        // Runs even when the intent has no extras.
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Rereads extras after the replacement intent is stored.
        enableSlowDraw();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<KeTangOneQuestionActivity_ .IntentBuilder_>
    {

        private android.app.Fragment fragmentSupport_;

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, KeTangOneQuestionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity supplies the context for the intent.
            super(fragment.getActivity(), KeTangOneQuestionActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is the support fragment from the Fragment constructor, then the platform
            // fragment field, then an Activity context; the fragment paths send the result to the
            // fragment.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (fragmentSupport_!= null) {
                    // Passes lastOptions along with the request code, as the Activity path does.
                    fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so this falls
                        // back to a plain start and requestCode is not used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the same context the start used.
            return new PostActivityStarter(context);
        }

    }

}
