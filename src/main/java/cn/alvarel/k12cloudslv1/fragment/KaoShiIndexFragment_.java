/*
 * Binds the view fields of KaoShiIndexFragment to its layout using the AndroidAnnotations
 * view-change notifier. onCreate registers this fragment as a listener and onCreateView keeps or
 * inflates the root view. onViewCreated then fires the notifier, so onViewChanged can look up the
 * two recycler views, and onDestroyView drops those references again.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KaoShiIndexFragment_
    extends KaoShiIndexFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's own notifier is swapped in, so the registration in bindViewHelper and
        // any made during super.onCreate go to onViewChangedNotifier_; the previous notifier is
        // restored afterwards so later registrations elsewhere are not captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        bindViewHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view tree, so every lookup yields
        // null.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // The layout is inflated only when the superclass supplies no view; attachToRoot is
            // false because the fragment's container attaches the returned view itself.
            rootView = inflater.inflate(cn.alvarel.k12cloudslv1.R.layout.fragment_lianxi_index, container, false);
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

    private void bindViewHelper(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are still null while super.onViewCreated runs; only this notification binds
        // them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        leftRecyclerView = ((MultiRecyclerView) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.lianxi_index_left_rv));
        rightRecyclerView = ((MultiRecyclerView) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.lianxi_index_right_rv));
    }

}
