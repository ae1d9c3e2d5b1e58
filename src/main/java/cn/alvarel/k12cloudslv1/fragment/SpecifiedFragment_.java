/*
 * Binds SpecifiedFragment's view fields to the inflated layout and clears them when the view is
 * destroyed. onCreate installs this instance's notifier while init_ registers the instance as a
 * listener, then restores the previous notifier. After onViewCreated, that notifier calls
 * onViewChanged, which looks each field up in contentView_. onCreateView inflates
 * specified_fragment only if the parent returns no view, and onDestroyView nulls every bound
 * field, after which any use of them throws NullPointerException.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpecifiedFragment_
    extends SpecifiedFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ attaches to whichever notifier is current, so it
        // has to run between these two replaceNotifier calls for the registration to land on this
        // instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int viewId) {
        // Returns null before onCreateView or after onDestroyView, and onViewChanged would then
        // bind null fields.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(viewId));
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
        recyclerView = null;
        startTextView = null;
        endTextView = null;
        moreTaskButton = null;
        studentNameView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onActivityCreated, so the fields are bound by the time
        // setUpViews uses them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each result is cast to the field's type; an id that points to a view of another type
        // throws ClassCastException here.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_students));
        startTextView = ((TextView) hasViews.internalFindViewById(R.id.tvStart));
        endTextView = ((TextView) hasViews.internalFindViewById(R.id.tvEnd));
        moreTaskButton = ((IconTextView) hasViews.internalFindViewById(R.id.btn_more_task));
        studentNameView = ((TextView) hasViews.internalFindViewById(R.id.studentName));
    }

}
