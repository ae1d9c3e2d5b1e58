/*
 * Binds RandomActivity to activity_suijiwenda. onCreate registers this class as the view listener
 * and runs readExtras before the base onCreate, so maxCount and the bundle are ready before the
 * layout is set. onViewChanged then assigns the top bar icon, the segment control and the two
 * state images, and calls initViews. Each setContentView overload notifies after the base call,
 * and setIntent re-reads the extras for the new intent.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RandomActivity_ extends RandomActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousOEInjector = OnViewChangedNotifier.replaceNotifier(injector);
        // Extras are read here, before the layout is set, because initViews reads extrasBundle and
        // maxCount.
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousOEInjector);
        // Setting the layout leads to onViewChanged(hasViews), which assigns the four views and then calls
        // initViews.
        setContentView(R.layout.activity_suijiwenda);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        injectExtras();
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        topbarBack = (IconTextView) hasViews.internalFindViewById(R.id.topbar_left_icon);
        segmentControl = (SegmentControl) hasViews.internalFindViewById(R.id.segmentLayout);
        showStateImage = (ImageView) hasViews.internalFindViewById(R.id.isShow);
        hideStateImage = (ImageView) hasViews.internalFindViewById(R.id.isShow_2);
        initViews();
    }

    private void injectExtras() {
        {
            Bundle extras_ = getIntent().getExtras();
            if (extras_ != null) {
            }
        }
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only MAX_COUNT and the bundle are re-read. The fragments already created in initViews
        // keep the values they were built with.
        injectExtras();
    }

}
