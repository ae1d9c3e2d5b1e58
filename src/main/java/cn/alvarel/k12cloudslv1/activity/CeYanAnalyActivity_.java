/*
 * Subclass that wires CeYanAnalyActivity to its layout through AndroidAnnotations. onCreate
 * registers it as the view-change listener and applies the extras, then setContentView sends a
 * notification. onViewChanged binds every @ViewById field, attaches the back click and calls
 * initViews last. Because of this order, readExtras runs before initViews and loadData. setIntent
 * applies the extras again.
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

import com.sevenheaven.segmentcontrol.SegmentControl;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CeYanAnalyActivity_
    extends CeYanAnalyActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration inside init_ lands on it, then
        // restores the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called last, once the listener is registered, so the notification that follows runs
        // onViewChanged.
        setContentView(R.layout.activity_ceyan_analy);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        applyExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so the field binding reruns against the new
        // content.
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
        segmentControl = ((SegmentControl) hasViews.internalFindViewById(R.id.tab_topbar_middle));
        rateTable = ((NormalTableView) hasViews.internalFindViewById(R.id.table_rate));
        questionTable = ((NormalTableView) hasViews.internalFindViewById(R.id.table_sp_question));
        studentTable = ((NormalTableView) hasViews.internalFindViewById(R.id.table_sp_student));
        rateContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.scrollView_1));
        averageContainer = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView_2));
        questionContainer = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView_3));
        studentContainer = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView_4));
        allRateView = ((TextView) hasViews.internalFindViewById(R.id.tvAllRate));
        averageView = ((TextView) hasViews.internalFindViewById(R.id.tvAverage));
        studentScoreList = ((RecyclerView) hasViews.internalFindViewById(R.id.rlvStudentScore));
        // A layout without the back view simply gets no click handler.
        View view_back = hasViews.internalFindViewById(R.id.tab_topbar_back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CeYanAnalyActivity_.this.onBackClick(view);
                }

            }
            );
        }
        // Called only after every field is bound, because initViews uses segmentControl and
        // loadData later fills the tables.
        initViews();
    }

    /**
     * Reads the filters through readExtras in the base class.
     */
    private void applyExtras() {
        if (getIntent().getExtras()!= null) {
        }
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent reloads the filter fields but does not rebuild the report.
        super.setIntent(newIntent);
        applyExtras();
    }

}
