/*
 * Subclass of RecyclerViewDemoActivity that installs its own OnViewChangedNotifier around the
 * parent's onCreate and fires it after each setContentView overload. Its restoreInstanceState
 * registers nothing, so this class adds no listener of its own. The parent binds views itself
 * through findViewById.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public final class RecyclerViewDemoActivity_
    extends RecyclerViewDemoActivity
    implements org.androidannotations.api.view.HasViews
{

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        restoreInstanceState(savedInstanceState);
        // The parent's onCreate calls setContentView, which lands in the overrides below while
        // this class's notifier is the current one.
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Empty: this activity neither restores saved state nor registers a view-change listener.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the layout is in place, so any listener would find the views already
        // inflated.
        onViewChangedNotifier_.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

}
