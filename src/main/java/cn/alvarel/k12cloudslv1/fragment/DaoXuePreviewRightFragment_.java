/*
 * Supplies the layout and view binding for DaoXuePreviewRightFragment. onCreateView inflates
 * fragment_daoxue_preview_right when the parent returns no view, and keeps the root view. During
 * onCreate the instance registers on its own OnViewChangedNotifier. onViewCreated then fires the
 * notifier, which finds the recycler by id and assigns recyclerView before onActivityCreated calls
 * updateView.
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

public final class DaoXuePreviewRightFragment_
    extends DaoXuePreviewRightFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier only while init_ registers the listener, then restores
        // the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_daoxue_preview_right, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Drops the references to the destroyed view hierarchy together with the root.
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no root view exists, either before onCreateView or after
        // onDestroyView.
        if (rootView == null) {
            return null;
        }
        return (T) rootView.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged so that recyclerView is filled from the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((MultiRecyclerView) hasViews.internalFindViewById(R.id.daoxue_preview_content_recycler));
    }

}
