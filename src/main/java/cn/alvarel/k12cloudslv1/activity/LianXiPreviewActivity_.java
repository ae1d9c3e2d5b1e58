/*
 * Binds this screen's views and intent extras onto the fields and hooks that LianXiPreviewActivity
 * declares. onCreate installs annotationHelper as the current notifier, registers this activity
 * with it and reads the extras through fillTables, all before super.onCreate runs. After the
 * previous notifier is restored, setContentView inflates the layout and notifies annotationHelper,
 * which calls back onViewChanged to look up each view, wire the back button and call initViews.
 * setIntent reruns fillTables, so a replaced intent is read again.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.NormalTableView;
import cn.alvarel.k12cloudslv1.widget.scrollablePanel.ScrollablePanel;

import com.sevenheaven.segmentcontrol.SegmentControl;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianXiPreviewActivity_ extends LianXiPreviewActivity implements HasViews, OnViewChangedListener {
    /**
     * Each instance has its own notifier; listeners registered while it is installed get
     * onViewChanged whenever a setContentView overload below notifies it.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier receives annotationHelper here, and its returned value is passed back to replaceNotifier once
        // super.onCreate returns, so this pairing encloses exactly that call.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        // Has to run while annotationHelper is installed, because the static registration inside
        // goes to whichever notifier is current; it also reads the extras before super.onCreate
        // and before any view exists.
        this.initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        // View fields are set by the onViewChanged callback that this call triggers, so they are
        // still null while super.onCreate runs unless it calls setContentView itself.
        this.setContentView(R.layout.activity_lianxi_preview);
    }

    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        this.fillTables();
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

    public void onViewChanged(HasViews finder) {
        // A lookup returns null when the id is absent from the inflated layout, and a view of
        // another type makes its cast throw ClassCastException.
        this.scrollPanel = (ScrollablePanel) finder.internalFindViewById(R.id.scrollable_panel);
        this.segmentControl = (SegmentControl) finder.internalFindViewById(R.id.tab_topbar_middle);
        this.rateTable = (NormalTableView) finder.internalFindViewById(R.id.tableView);
        this.studentTable = (NormalTableView) finder.internalFindViewById(R.id.tableView2);
        this.questionScroll = (ScrollView) finder.internalFindViewById(R.id.scrollView1);
        this.studentScroll = (ScrollView) finder.internalFindViewById(R.id.scrollView2);
        this.allRateText = (TextView) finder.internalFindViewById(R.id.tvAllRate);
        this.spQuestionLayout = (LinearLayout) finder.internalFindViewById(R.id.llSPquestion);
        this.itemRecycler = (RecyclerView) finder.internalFindViewById(R.id.lianxi_recycler);
        // The back button is not kept in a field; it only gets a listener forwarding to
        // onTopbarClick, and none is attached when the id is missing.
        View view = finder.internalFindViewById(R.id.tab_topbar_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    LianXiPreviewActivity_.this.onTopbarClick(view);
                }
            });
        }

        // Runs last, so initViews sees every field above already assigned.
        this.initViews();
    }

    private void fillTables() {
        if (this.getIntent().getExtras() != null) {
        }

        // Reached once from onCreate and again from every setIntent call, so extras are reread
        // each time the intent is replaced.
        this.readIntentExtras();
    }

    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        this.fillTables();
    }
}
