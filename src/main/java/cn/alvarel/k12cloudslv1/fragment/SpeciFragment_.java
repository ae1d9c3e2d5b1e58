/*
 * Generated subclass that binds SpeciFragment's recycler and its Start and End labels to the
 * inflated layout. Registration happens in onCreate through a temporarily swapped notifier, and
 * onCreateView inflates the layout if the base class gives none. onViewCreated triggers
 * onViewChanged to look the views up, and onDestroyView clears them. No click handlers are wired
 * here, because SpeciFragment attaches them itself in setupRecycler.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpeciFragment_
        extends SpeciFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerAaHelper add this instance to onViewChangedNotifier_; the earlier
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerAaHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no view exists.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.specified_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropped so the old views are not held after the view is destroyed; they are looked up
        // again if the view is recreated.
        studentRecycler = null;
        startText = null;
        endText = null;
    }

    private void registerAaHelper(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so the lookups in onViewChanged succeed before
        // onActivityCreated calls setupRecycler.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        studentRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_students));
        startText = ((TextView) hasViews.internalFindViewById(R.id.tvStart));
        endText = ((TextView) hasViews.internalFindViewById(R.id.tvEnd));
    }

}
