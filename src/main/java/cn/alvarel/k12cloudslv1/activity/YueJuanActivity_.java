/*
 * Extends YueJuanActivity so its layout's views and click handlers are wired before initViews
 * runs. onCreate registers this activity as a view-change listener on helper while super.onCreate
 * runs, then inflates activity_yuejuan. Each setContentView overload fires helper, which calls
 * onViewChanged. That method assigns twenty-one view fields, attaches one listener to each of nine
 * views, all forwarding to onViewClicked, and then calls initViews. No intent extras are read
 * here. Other screens start it through IntentBuilder.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.BadgeView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class YueJuanActivity_
        extends YueJuanActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; it is current only while super.onCreate runs and is fired
     * again by every setContentView overload.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the previous current notifier so it can be put back after super.onCreate;
        // registration in injectDependencies goes to helper meanwhile.
        OnViewChangedNotifier previousBundle = OnViewChangedNotifier.replaceNotifier(helper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBundle);
        // All view fields stay null until this call, because onViewChanged only runs when a
        // content view is set.
        setContentView(R.layout.activity_yuejuan);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong target type fails with ClassCastException at the assignment, and
        // a missing id returns null.
        return ((T) findViewById(id));
    }

    private void injectDependencies(Bundle savedInstanceState) {
        // Only registers the listener. No extras hook is called, so nothing here reads the intent
        // before super.onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        helper.notifyViewChanged(((HasViews) this));
    }

    public static YueJuanActivity_.IntentBuilder intentBuilder(Context context) {
        // Builds an intent naming YueJuanActivity_, so a launch through this builder gets the
        // bindings above.
        return new YueJuanActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups run against the layout just inflated. Any id absent from activity_yuejuan leaves
        // its field null, and only the click targets below are guarded against that.
        backButton = ((IconTextView) hasViews.internalFindViewById(R.id.normal_topbar_back));
        leftPaperRecycler = ((MultiRecyclerView) hasViews.internalFindViewById(R.id.left_paper_rv));
        rightXitiRecycler = ((MultiRecyclerView) hasViews.internalFindViewById(R.id.rightXitiRecycler));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.normal_topbar_title));
        rightBadge = ((BadgeView) hasViews.internalFindViewById(R.id.normal_topbar_righttext));
        rightIcon = ((IconTextView) hasViews.internalFindViewById(R.id.normal_topbar_right2));
        studentLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.student));
        answerStatisticLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.tvAnswerStatistic));
        answerAnalyLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.tvAnswerAnaly));
        keguanAnswerView = ((TextView) hasViews.internalFindViewById(R.id.tv_keguan_answer));
        zhuguanDengfenView = ((TextView) hasViews.internalFindViewById(R.id.tv_zhuguan_dengfen));
        resourceLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.yueJuan_resource));
        noResourceLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.no_yueJuan_resource));
        noYueJuanLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.no_yueJuan));
        bottomLayout0 = ((LinearLayout) hasViews.internalFindViewById(R.id.mBottomLayout0));
        bottomLayout1 = ((LinearLayout) hasViews.internalFindViewById(R.id.mBottomLayout1));
        gradeView = ((TextView) hasViews.internalFindViewById(R.id.grades));
        classView = ((TextView) hasViews.internalFindViewById(R.id.classes));
        downloadRightView = ((TextView) hasViews.internalFindViewById(R.id.download_right_tv));
        leftBottomIndicator = ((TextView) hasViews.internalFindViewById(R.id.yueJuan_index_left_bottom_indicator));
        rightBottomIndicator = ((TextView) hasViews.internalFindViewById(R.id.yueJuan_index_right_bottom_indicator));
        // Each of the nine guarded views below forwards the tapped View to onViewClicked, so that
        // one handler has to distinguish them by the View it receives.
        if (studentLayout!= null) {
            studentLayout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanActivity_.this.onViewClicked(view);
                }

            }
            );
        }
        if (downloadRightView!= null) {
            downloadRightView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanActivity_.this.onViewClicked(view);
                }

            }
            );
        }
        // rightBadge is bound to normal_topbar_righttext and is clickable, while rightIcon and
        // backButton get no listener here.
        if (rightBadge!= null) {
            rightBadge.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanActivity_.this.onViewClicked(view);
                }

            }
            );
        }
        if (keguanAnswerView!= null) {
            keguanAnswerView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanActivity_.this.onViewClicked(view);
                }

            }
            );
        }
        if (zhuguanDengfenView!= null) {
            zhuguanDengfenView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanActivity_.this.onViewClicked(view);
                }

            }
            );
        }
        if (answerAnalyLayout!= null) {
            answerAnalyLayout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanActivity_.this.onViewClicked(view);
                }

            }
            );
        }
        if (answerStatisticLayout!= null) {
            answerStatisticLayout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanActivity_.this.onViewClicked(view);
                }

            }
            );
        }
        // bottomLayout0 and bottomLayout1 share the same handler. The View argument is what
        // separates them, because they are two distinct containers.
        if (bottomLayout0!= null) {
            bottomLayout0.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanActivity_.this.onViewClicked(view);
                }

            }
            );
        }
        if (bottomLayout1!= null) {
            bottomLayout1.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanActivity_.this.onViewClicked(view);
                }

            }
            );
        }
        // Called only after every assignment and listener above, so initViews can rely on all
        // fields being set (or null when the layout lacks the id).
        initViews();
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<YueJuanActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            // Targets YueJuanActivity_ explicitly; the builder's intent field holds that component
            // until a start method sends it.
            super(context, YueJuanActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
            // Returned for the same context so callers can chain follow-up calls after the launch.
            return new PostActivityStarter(context);
        }

    }

}
