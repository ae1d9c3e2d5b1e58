/*
 * Binds the analysis screen's views into the parent class's fields and keeps the parent's extras
 * loaded. onCreate makes this activity's notifier current, registers on it and runs loadExtras
 * before super.onCreate, then restores the previous notifier and inflates the layout. Any
 * setContentView overload fires onViewChanged, which looks up the views, wires the back button to
 * onBackClick and calls setupViews last, so setupViews sees the fields already bound.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.NormalTableView;
import cn.alvarel.k12cloudslv1.widget.flowlayout.TagFlowLayout;
import cn.alvarel.k12cloudslv1.widget.scrollablePanel.ScrollablePanel;

import com.sevenheaven.segmentcontrol.SegmentControl;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangAnalyActivity_ extends KeTangAnalyActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in injectExtras_ attaches to whichever notifier is current, so this
        // activity's notifier is installed first and the previous one is put back after
        // super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The notifier has already been restored, but the listener stays on
        // onViewChangedNotifier_, so this inflation still reaches onViewChanged.
        setContentView(R.layout.activity_ketang_analy);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        renderTables();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Without this notification the view fields would stay null and setupViews would never
        // run.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is not in the inflated layout; only the back button
        // is null-checked before use.
        scrollablePanel = (ScrollablePanel) hasViews.internalFindViewById(R.id.scrollable_panel);
        segmentControl = (SegmentControl) hasViews.internalFindViewById(R.id.tab_topbar_middle);
        questionTable = (NormalTableView) hasViews.internalFindViewById(R.id.tableView);
        studentTable = (NormalTableView) hasViews.internalFindViewById(R.id.tableView2);
        unfinishedTagLayout = (TagFlowLayout) hasViews.internalFindViewById(R.id.daoxue_unfinish_recycler);
        firstScrollView = (ScrollView) hasViews.internalFindViewById(R.id.scrollView1);
        secondScrollView = (ScrollView) hasViews.internalFindViewById(R.id.scrollView2);
        allRateText = (TextView) hasViews.internalFindViewById(R.id.tvAllRate);
        spQuestionLayout = (LinearLayout) hasViews.internalFindViewById(R.id.llSPquestion);
        View view_tab_topbar_back = hasViews.internalFindViewById(R.id.tab_topbar_back);
        if (view_tab_topbar_back!= null) {
            view_tab_topbar_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KeTangAnalyActivity_.this.onBackClick(view);
                }

            }
            );
        }
        // Runs after every field above is assigned, so the parent's setup code can rely on them.
        setupViews();
    }

    private void renderTables() {
        if (this.getIntent().getExtras() != null) {
        }
        // Runs whether or not the intent carries extras.
        loadExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reruns loadExtras once the replacement intent is in place.
        renderTables();
    }

}
