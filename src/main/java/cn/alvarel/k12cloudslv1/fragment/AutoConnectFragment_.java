/*
 * Wires AutoConnectFragment's view fields to its layout. onCreate registers this fragment with its
 * own OnViewChangedNotifier while the superclass onCreate runs, then puts back the previous
 * notifier. onCreateView inflates fragment_auto_connect when the superclass returns no view, and
 * onViewCreated fires the notifier so onViewChanged can look up the three views by id.
 * onDestroyView clears the root and the view fields so no destroyed view is kept.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AutoConnectFragment_
    extends AutoConnectFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around this onCreate so that
        // registerOnViewChangedListener attaches this fragment to its own notifier. The old
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView, lookups return null instead of throwing.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass wins. The fallback inflates with attachToRoot false
        // because the fragment manager adds the view to the container itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_auto_connect, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these after super.onDestroyView releases the old hierarchy; the next
        // onCreateView and onViewCreated fill them again.
        rootView = null;
        noPcLayout = null;
        hasPcLayout = null;
        pcListView = null;
    }

    private void registerInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        noPcLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.no_pc_connect_lt));
        hasPcLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.has_pc_connect_lt));
        pcListView = ((RecyclerView) hasViews.internalFindViewById(R.id.connect_pc_rv));
    }

}
