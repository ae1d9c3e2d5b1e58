/*
 * Subclass that creates the fragment_wenjuan_xinzeng view, binds mainRecycler and routes the back
 * and finish buttons to onViewClick. onCreate registers this object with its own
 * OnViewChangedNotifier, and onCreateView keeps the root. onViewCreated fires the notifier, so
 * onViewChanged looks ids up in that root. onDestroyView clears the root and mainRecycler.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WenjuanXinzengFragment_
    extends WenjuanXinzengFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in initAnnotations goes to viewHelper only while it is installed as the
        // current notifier; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups made without a live hierarchy return null, and the listener setup below skips
        // null views.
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
            rootView = inflater.inflate(R.layout.fragment_wenjuan_xinzeng, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Only mainRecycler is bound through this class; the other view fields of the superclass
        // are set during its own row binding.
        mainRecycler = null;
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
        mainRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.wenjuan_dialog_recyclee));
        // Back and finish are not kept as fields. Both forward the clicked view to onViewClick,
        // which switches on its id.
        View view_back = hasViews.internalFindViewById(R.id.wenjuan_dialog_back);
        View view_wancheng = hasViews.internalFindViewById(R.id.wenjuan_dialog_wancheng);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onViewClick(view);
                }

            }
            );
        }
        if (view_wancheng!= null) {
            view_wancheng.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onViewClick(view);
                }

            }
            );
        }
    }

}
