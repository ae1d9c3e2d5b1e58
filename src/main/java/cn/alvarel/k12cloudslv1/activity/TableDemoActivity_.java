/*
 * Extends TableDemoActivity with AndroidAnnotations view binding. onCreate registers the activity
 * on its own notifier and then sets the activity_table_demo layout. Each setContentView overload
 * fires onViewChanged, which looks up the table view and calls setupTable.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.R;

import com.cleveroad.adaptivetablelayout.AdaptiveTableLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TableDemoActivity_ extends TableDemoActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Registering while this instance's notifier is installed ties the listener to
        // onViewChangedNotifier_. The previous notifier is put back right after super.onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier swap is undone. The call still reaches
        // onViewChanged, because setContentView notifies through the instance field and not
        // through the static current notifier.
        setContentView(R.layout.activity_table_demo);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tableLayout = (AdaptiveTableLayout) hasViews.internalFindViewById(R.id.tableLayout);
        // setupTable is called after the lookup because it uses tableLayout.
        setupTable();
    }

}
