/*
 * Subclass that creates the fragment_xitiku_index view and binds into superclass fields the
 * swipe-refresh container, the left and right lists, and three bottom tabs, each made of a layout,
 * a title and an indicator. onCreate registers this object with its own OnViewChangedNotifier, and
 * onCreateView keeps the root. onViewCreated fires the notifier so onViewChanged resolves ids
 * against that root. onDestroyView clears the root and every bound field. No click handlers are
 * attached here.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XiTiKuIndexFragment_
    extends XiTiKuIndexFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in initAnnotations reaches viewHelper only while it is the current
        // notifier; the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups outside that window
        // find nothing.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only when the superclass supplies no view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_xitiku_index, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Superclass teardown runs first while the views are still referenced; afterward all
        // twelve fields and the root are cleared.
        super.onDestroyView();
        rootView = null;
        refreshLayout = null;
        leftRecyclerView = null;
        rightRecyclerView = null;
        gradeLayout = null;
        gradeTitle = null;
        gradeIndicator = null;
        sourceLayout = null;
        sourceIndicator = null;
        sourceTitle = null;
        libraryLayout = null;
        libraryIndicator = null;
        libraryTitle = null;
    }

    private void initAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs from onViewCreated, so the root is set and each id resolves with an unchecked cast;
        // a missing id leaves its field null.
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.xitiku_index_left_refresh));
        leftRecyclerView = ((MultiRecyclerView) hasViews.internalFindViewById(R.id.xitiku_index_left_rv));
        rightRecyclerView = ((MultiRecyclerView) hasViews.internalFindViewById(R.id.xitiku_index_right_rv));
        // The bottom tabs use ids with suffixes 0, 1 and 2, bound to the grade, source and library
        // fields in that order.
        gradeLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.xitiku_index_left_bottom_0));
        gradeTitle = ((TextView) hasViews.internalFindViewById(R.id.xitiku_index_left_bottom_title_0));
        gradeIndicator = ((TextView) hasViews.internalFindViewById(R.id.xitiku_index_left_bottom_indicator_0));
        sourceLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.xitiku_index_left_bottom_1));
        sourceIndicator = ((TextView) hasViews.internalFindViewById(R.id.xitiku_index_left_bottom_indicator_1));
        sourceTitle = ((TextView) hasViews.internalFindViewById(R.id.xitiku_index_left_bottom_title_1));
        libraryLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.xitiku_index_left_bottom_2));
        libraryIndicator = ((TextView) hasViews.internalFindViewById(R.id.xitiku_index_left_bottom_indicator_2));
        libraryTitle = ((TextView) hasViews.internalFindViewById(R.id.xitiku_index_left_bottom_title_2));
    }

}
