/*
 * Binds the views and intent extras of KaoShiPreviewActivity. onCreate installs this instance's
 * notifier, registers itself as the view-change listener, reads the extras, and then runs the
 * parent onCreate. Afterwards it sets the report layout. Every setContentView overload then
 * notifies the notifier, which calls onViewChanged. That call looks up each view field, wires the
 * back button and finally calls initViews. Because of this order, the extras are read before any
 * view exists, and the view fields stay unset until the layout is applied.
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

public final class KaoShiPreviewActivity_ extends KaoShiPreviewActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ go to
        // onViewChangedNotifier_. The previous notifier is restored once the parent onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so code in the parent's onCreate runs while
        // the view fields are still unset.
        setContentView(R.layout.activity_ceyan_analy);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is the lookup that onViewChanged uses; it searches the activity's own view
        // hierarchy.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        populateViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
    public void onViewChanged(HasViews finder) {
        // Each cast assumes the layout gives that id the matching widget type; an id the layout
        // lacks leaves the field null.
        segmentControl = ((SegmentControl) finder.internalFindViewById(R.id.tab_topbar_middle));
        rateTable = ((NormalTableView) finder.internalFindViewById(R.id.table_rate));
        questionTable = ((NormalTableView) finder.internalFindViewById(R.id.table_sp_question));
        studentTable = ((NormalTableView) finder.internalFindViewById(R.id.table_sp_student));
        scrollView1 = ((LinearLayout) finder.internalFindViewById(R.id.scrollView_1));
        scrollView2 = ((ScrollView) finder.internalFindViewById(R.id.scrollView_2));
        scrollView3 = ((ScrollView) finder.internalFindViewById(R.id.scrollView_3));
        scrollView4 = ((ScrollView) finder.internalFindViewById(R.id.scrollView_4));
        allRateText = ((TextView) finder.internalFindViewById(R.id.tvAllRate));
        averageText = ((TextView) finder.internalFindViewById(R.id.tvAverage));
        studentScoreList = ((RecyclerView) finder.internalFindViewById(R.id.rlvStudentScore));
        {
            View view = finder.internalFindViewById(R.id.tab_topbar_back);
            // Only the back button is null-checked before use; without it, no click handler is
            // attached.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        KaoShiPreviewActivity_.this.onBackClicked(view);
                    }

                }
                );
            }
        }
        // initViews runs last, after all fields above are assigned.
        initViews();
    }

    private void populateViews() {
        if (getIntent().getExtras()!= null) {
        }
        // readIntentExtras runs on every call, including when the intent carries no extras.
        readIntentExtras();
    }

    /**
     * Replacing the intent reads the extras again, but the views are not bound a second time.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        populateViews();
    }

}
