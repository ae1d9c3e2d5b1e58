/*
 * Extends the fragment with the view plumbing for its annotated fields. onCreate installs this
 * instance's OnViewChangedNotifier while the parent is created and registers itself as the
 * listener. onCreateView inflates fragment_lianxi_index if the parent returns no view, and
 * onViewCreated then notifies the listener, so onViewChanged looks up both recycler views in the
 * kept root. onDestroyView sets the root and both views back to null.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianXiIndexFragment_
        extends LianXiIndexFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap lasts only for super.onCreate, so the registration lands on viewHelper and the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        registerHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run or after onDestroyView has cleared the root.
        if (rootView == null) {
            return null;
        } else {
            return (T) rootView.findViewById(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lianxi_index, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        leftRecyclerView = null;
        rightRecyclerView = null;
    }

    private void registerHelper(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Because this runs after the parent's onViewCreated, both recycler views are set before
        // onActivityCreated starts loading data.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        leftRecyclerView = (MultiRecyclerView) hasViews.internalFindViewById(R.id.lianxi_index_left_rv);
        rightRecyclerView = (MultiRecyclerView) hasViews.internalFindViewById(R.id.lianxi_index_right_rv);
    }
}
