/*
 * Wires CeYanMainFragment's view fields to its layout. onCreate registers this fragment with its
 * own notifier only while super.onCreate runs, then restores the previous static notifier.
 * onCreateView inflates fragment_lianxi_main when the superclass returns no view. onViewCreated
 * fires the notifier so onViewChanged can look up two buttons, two recyclers and two layouts, and
 * attach click listeners to four views. onDestroyView sets the root and every bound field to null
 * so nothing points at destroyed views.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;
import cn.alvarel.k12cloudslv1.widget.deleteView.DeleteRecyclerView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CeYanMainFragment_
    extends CeYanMainFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;

    /**
     * Per instance. notifyViewChanged calls onViewChanged on each listener registered with it
     * during onCreate, which in the code shown is only this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, which is put back after
        // super.onCreate so other objects register with it again.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView, lookups return null.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass wins; otherwise the layout is inflated without
        // attaching it to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lianxi_main, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set to null after super.onDestroyView; the next onViewCreated binds them again.
        rootView = null;
        keguanButton = null;
        zhuguanButton = null;
        rightRecycler = null;
        leftRecycler = null;
        fastLayout = null;
        leftLayout = null;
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
        // Each cast assumes the view type in the layout; a view with the same id but another type
        // throws ClassCastException.
        keguanButton = ((TextView) hasViews.internalFindViewById(R.id.tvKeguan));
        zhuguanButton = ((TextView) hasViews.internalFindViewById(R.id.tvZhuguan));
        rightRecycler = ((DeleteRecyclerView) hasViews.internalFindViewById(R.id.rlvRightView));
        leftRecycler = ((MultiRecyclerView) hasViews.internalFindViewById(R.id.leftXitiRecycler));
        fastLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.fast_new_layout));
        leftLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.ll_LeftLayout));
        // These two views are held only in locals. They get listeners but no fields, so
        // onDestroyView has nothing to clear for them.
        View view_tvAnswerAnaly = hasViews.internalFindViewById(R.id.tvAnswerAnaly);
        View view_tvAnswerStatistic = hasViews.internalFindViewById(R.id.tvAnswerStatistic);
        // Each listener is attached only when its view exists in the layout. All four forward to
        // onButtonClick, which tells them apart by the view passed in.
        if (keguanButton!= null) {
            keguanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CeYanMainFragment_.this.onButtonClick(view);
                }
            });
        }
        if (zhuguanButton!= null) {
            zhuguanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CeYanMainFragment_.this.onButtonClick(view);
                }
            });
        }
        if (view_tvAnswerAnaly!= null) {
            view_tvAnswerAnaly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CeYanMainFragment_.this.onButtonClick(view);
                }
            });
        }
        if (view_tvAnswerStatistic!= null) {
            view_tvAnswerStatistic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CeYanMainFragment_.this.onButtonClick(view);
                }
            });
        }
    }

}
