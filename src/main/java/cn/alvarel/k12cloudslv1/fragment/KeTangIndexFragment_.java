/*
 * Wires KeTangIndexFragment's five view fields (two recycler views and the bottom bar's layout,
 * title and indicator) to the fragment_ketang_index layout. The order is fixed by the fragment
 * lifecycle: onCreate registers this fragment on its private notifier, and onCreateView stores the
 * root view that internalFindViewById searches. onViewCreated then triggers onViewChanged to fill
 * the fields, and onDestroyView nulls them so no detached view is held.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangIndexFragment_
    extends KeTangIndexFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration must happen while this instance's notifier is current, because
        // registerOnViewChangedListener adds to whichever notifier is current; restoring
        // previousNotifier keeps the swap local to this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        bindViewHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a view of the wrong type is not caught here but fails with
        // ClassCastException at the caller's cast in onViewChanged.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // A non-null view from the superclass takes priority and fragment_ketang_index is not
        // inflated.
        if (rootView == null) {
            rootView = inflater.inflate(cn.alvarel.k12cloudslv1.R.layout.fragment_ketang_index, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the old view tree be collected while the fragment instance lives on;
        // they are bound again on the next onViewCreated.
        rootView = null;
        leftRecycler = null;
        leftBottomTitle = null;
        leftBottomIndicator = null;
        rightRecycler = null;
        leftBottomLayout = null;
    }

    private void bindViewHelper(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so code there cannot use the fields yet.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is absent from the inflated layout, leaving that
        // field null rather than failing here.
        leftRecycler = ((MultiRecyclerView) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.ketang_index_left_rv));
        leftBottomTitle = ((TextView) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.ketang_index_left_bottom_title));
        leftBottomIndicator = ((TextView) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.ketang_index_left_bottom_indicator));
        rightRecycler = ((MultiRecyclerView) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.ketang_index_right_rv));
        leftBottomLayout = ((LinearLayout) hasViews.internalFindViewById(cn.alvarel.k12cloudslv1.R.id.ketang_index_left_bottom));
    }

}
