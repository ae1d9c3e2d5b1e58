/*
 * Subclass of ChartLayoutTestActivity that binds its view fields and button clicks, then starts
 * the chart setup. During onCreate it installs its own notifier and registers itself as a listener
 * on it, then restores the previous notifier. It then sets the layout. Every setContentView
 * override fires the notifier, which calls onViewChanged. That method looks up the chart, the
 * image and four buttons, sends each button's clicks to onButtonClick, and calls setupChart only
 * after the fields are assigned.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.chart.ChartLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

final public class ChartLayoutTestActivity_ extends ChartLayoutTestActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration goes to whichever notifier is current, so this instance's notifier must be
        // in place before registerViewNotifier and swapped back out after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        registerViewNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still notifies this instance's own
        // notifier, which leads to onViewChanged.
        setContentView(R.layout.activity_chart_test);

    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // View lookups made during onViewChanged pass through here to the activity's findViewById.
        return findViewById(id);
    }

    private void registerViewNotifier(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires after super.setContentView so the new views exist when onViewChanged
        // searches them.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout has no view with a given id, the matching field is set to null.
        chartLayout = (ChartLayout) hasViews.internalFindViewById(R.id.chart);
        imageView = (ImageView) hasViews.internalFindViewById(R.id.ivImgView);
        View view_btnRefresh = hasViews.internalFindViewById(R.id.btnRefresh);
        View view_btnCapture = hasViews.internalFindViewById(R.id.btnCapture);
        View view_btnTuya = hasViews.internalFindViewById(R.id.btnTuya);
        View view_btnTouping = hasViews.internalFindViewById(R.id.btnTouping);

        // Each button is checked for null, so a layout without one of these buttons still loads
        // and that button simply gets no listener.
        if (view_btnRefresh != null) {
            view_btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChartLayoutTestActivity_.this.onButtonClick(view);
                }
            });
        }
        if (view_btnCapture != null) {
            view_btnCapture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChartLayoutTestActivity_.this.onButtonClick(view);
                }
            });
        }
        if (view_btnTuya != null) {
            view_btnTuya.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChartLayoutTestActivity_.this.onButtonClick(view);
                }
            });
        }
        if (view_btnTouping != null) {
            view_btnTouping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChartLayoutTestActivity_.this.onButtonClick(view);
                }
            });
        }
        // Called last because setupChart dereferences chartLayout, which is assigned a few lines
        // above.
        setupChart();
    }

}
