/*
 * AndroidAnnotations subclass of LianXiMainFragment that supplies its view and binds its widget
 * fields. During onCreate it makes its own notifier the current one so that init_ registers this
 * fragment as a listener, then it restores the previous notifier. onCreateView keeps the root view
 * so lookups can run against it. onViewCreated fires the notifier, which reaches onViewChanged,
 * and that method fills the widget fields and attaches click listeners. onDestroyView clears those
 * fields until the next view is created.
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

public final class LianXiMainFragment_
        extends LianXiMainFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Root view that internalFindViewById searches. It is set in onCreateView and cleared in
     * onDestroyView.
     */
    private View contentView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before. The registration in init_
        // goes to this fragment's notifier, and the old one comes back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null instead of throwing when no view exists, either before onCreateView or after
        // onDestroyView.
        return contentView == null ? null : (T) contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        // The default layout is used only when the superclass supplies no view. attachToRoot is
        // false because the fragment manager attaches the view itself.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_lianxi_main, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // The widget references are cleared so a destroyed view is not kept alive. onViewChanged
        // fills them again on the next onViewCreated.
        super.onDestroyView();
        contentView = null;
        keguanButton = null;
        zhuguanButton = null;
        rightRecycler = null;
        leftRecycler = null;
        fastLayout = null;
        leftLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are bound only after super.onViewCreated returns, so the superclass cannot
        // use them inside that call.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup can return null when the id is missing from the layout, which is why every
        // listener below is guarded.
        keguanButton = (TextView) hasViews.internalFindViewById(R.id.tvKeguan);
        zhuguanButton = (TextView) hasViews.internalFindViewById(R.id.tvZhuguan);
        rightRecycler = (DeleteRecyclerView) hasViews.internalFindViewById(R.id.rlvRightView);
        leftRecycler = (MultiRecyclerView) hasViews.internalFindViewById(R.id.leftXitiRecycler);
        fastLayout = (FrameLayout) hasViews.internalFindViewById(R.id.fast_new_layout);
        leftLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.ll_LeftLayout);
        View view_analy = hasViews.internalFindViewById(R.id.tvAnswerAnaly);
        View view_statistic = hasViews.internalFindViewById(R.id.tvAnswerStatistic);
        // All four views forward the clicked view to onOptionClick, so that handler must tell the
        // buttons apart by the view it receives.
        View.OnClickListener clickEvent_analy = null;
        View.OnClickListener clickEvent_statistic = null;

        if (keguanButton != null) {
            clickEvent_analy = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOptionClick(view);
                }
            };
            keguanButton.setOnClickListener(clickEvent_analy);

        }
        if (zhuguanButton != null) {
            clickEvent_statistic = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOptionClick(view);
                }
            };
            zhuguanButton.setOnClickListener(clickEvent_statistic);

        }
        if (view_analy != null) {
            view_analy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOptionClick(view);
                }
            });
        }
        if (view_statistic != null) {
            view_statistic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOptionClick(view);
                }
            });
        }
    }
}
