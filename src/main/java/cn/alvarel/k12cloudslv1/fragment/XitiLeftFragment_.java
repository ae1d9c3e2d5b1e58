/*
 * Subclass that supplies the view wiring for XitiLeftFragment. It inflates fragment_xiti_left when
 * the parent returns no view, looks up the two recyclers and the two answer buttons once the view
 * exists, and sends both buttons' clicks to onAnswerClick. onCreate puts this fragment's notifier
 * in place while registering itself as listener. onViewCreated then fires onViewChanged, which
 * fills the fields before onActivityCreated uses them.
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

public final class XitiLeftFragment_ extends XitiLeftFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so the listener registration
        // only affects this fragment's notifier.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        registerCallbacks(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the parent's onCreateView gives no view.
            contentView_ = inflater.inflate(R.layout.fragment_xiti_left, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so that no destroyed views are kept. The recyclers are
        // assigned again on the next onViewChanged.
        contentView_ = null;
        lianxiRecycler = null;
        kaoshiRecycler = null;
    }

    private void registerCallbacks(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the fields and click listeners.
        onViewChangedNotifier_.notifyViewChanged(
                this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lianxiRecycler = (MultiRecyclerView) hasViews.
                internalFindViewById(R.id.lianxi_recycler);
        kaoshiRecycler = (MultiRecyclerView) hasViews.
                internalFindViewById(R.id.kaoshi_recycler);
        View view_tvAnswerStatistic = hasViews.
                internalFindViewById(R.id.tvAnswerStatistic);
        View view_tvAnswerAnaly = hasViews.
                internalFindViewById(R.id.tvAnswerAnaly);
        // A button missing from the layout is simply left without a listener.
        if (view_tvAnswerStatistic != null) {
            view_tvAnswerStatistic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XitiLeftFragment_.this.onAnswerClick(view);
                }
            }
            );
        }
        if (view_tvAnswerAnaly != null) {
            view_tvAnswerAnaly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XitiLeftFragment_.this.onAnswerClick(view);
                }
            }
            );
        }
    }

}
