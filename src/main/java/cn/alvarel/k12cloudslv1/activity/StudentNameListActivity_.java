/*
 * Connects StudentNameListActivity to the view lifecycle. onCreate reads the class extras, then
 * inflates activity_student_name_list. The view-change notification assigns the title, refresh
 * button, recycler and badge, routes clicks on the back icon and the refresh button to
 * onTopbarClick, and then calls initViews. initViews starts the roster load, so that load only
 * begins after the class id has been read.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 学生名单.
 *
 */
public final class StudentNameListActivity_ extends StudentNameListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier for this instance. Each setContentView overload fires it to rebind the fields.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so the registration inside init_ attaches to it, then
        // restores the previous one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged. By then readExtras has stored the class name and id that initViews
        // uses for the title and the query.
        setContentView(R.layout.activity_student_name_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        topbarTitle = hasViews.internalFindViewById(R.id.normal_topbar_title);
        topbarRight = hasViews.internalFindViewById(R.id.normal_topbar_right2);
        nameRecycler = hasViews.internalFindViewById(R.id.student_name_recycler);
        topbarRightBadge = hasViews.internalFindViewById(R.id.normal_topbar_righttext);
        {
            // The back icon has no field, so it is looked up only to attach the click handler, and
            // only when it exists.
            View view = hasViews.internalFindViewById(R.id.normal_topbar_back);
            if (view!= null) {
                view.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StudentNameListActivity_.this.onTopbarClick(view);
                        }

                    });
            }
        }
        if (topbarRight!= null) {
            topbarRight.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StudentNameListActivity_.this.onTopbarClick(view);
                    }

                });
        }
        // Runs last because initViews touches the title, the refresh button and the badge.
        initViews();
    }

    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
        }
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent updates the class name and id, but the title and roster are not reloaded.
        readIntentExtras();
    }

}
