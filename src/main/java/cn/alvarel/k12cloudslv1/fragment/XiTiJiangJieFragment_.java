/*
 * Subclass that creates the fragment_xitijiangjie view and binds its three multi-type lists and
 * its segment control into superclass fields, with no click handlers. onCreate registers this
 * object with its own OnViewChangedNotifier, and onCreateView keeps the root. onViewCreated fires
 * the notifier so onViewChanged resolves ids against that root. onDestroyView clears the root and
 * all four fields.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XiTiJiangJieFragment_
    extends XiTiJiangJieFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so initAnnotations registers on it, then restores the
        // previous notifier after super.onCreate.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Without a live hierarchy every lookup returns null.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's view wins; the layout is inflated only when it returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_xitijiangjie, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Fields are cleared after superclass teardown, so they are null again until the next
        // onViewChanged.
        super.onDestroyView();
        rootView = null;
        indexLeftRecycler = null;
        kaoShiRecycler = null;
        lianXiRecycler = null;
        segmentControl = null;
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
        // Only assignments happen here; no setup method is called afterward and no listeners are
        // attached.
        indexLeftRecycler = ((MultiRecyclerView) hasViews.internalFindViewById(R.id.index_left_rv));
        kaoShiRecycler = ((MultiRecyclerView) hasViews.internalFindViewById(R.id.recycler_kaoshi));
        lianXiRecycler = ((MultiRecyclerView) hasViews.internalFindViewById(R.id.recycler_lianxi));
        segmentControl = ((SegmentControl) hasViews.internalFindViewById(R.id.segmentLayout));
    }

}
