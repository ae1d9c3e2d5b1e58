/*
 * Subclass of DaoXueLeftFragment that binds its views by id after the view is created and routes
 * clicks from four views to onViewClick. onCreate registers this object on its own notifier while
 * super.onCreate runs. onCreateView falls back to inflating fragment_daoxue_left, and
 * onViewCreated triggers onViewChanged. onDestroyView clears every bound field.
 */
package cn.alvarel.k12cloudslv1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DaoXueLeftFragment_
        extends DaoXueLeftFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    /**
     * A utility class to notify a {@link OnViewChangedListener}.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current only while super.onCreate runs and then restores
        // the previous one. The registration in init_ therefore targets this fragment's notifier.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no content view there is nothing to search, so lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_daoxue_left, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // From here until onViewChanged runs for a new view, the bound fields are null.
        super.onDestroyView();
        contentView_ = null;
        segmentControl = null;
        bottomLayout = null;
        daoxueKejianRecycler = null;
        daoxueXitiRecycler = null;
        keguanText = null;
        zhuguanText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after super.onViewCreated returns, so the fields are still unset
        // while the superclass's version runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        segmentControl = ((SegmentControl) hasViews.internalFindViewById(R.id.segmentLayout));
        bottomLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.bottomLayout));
        daoxueKejianRecycler = ((MultiRecyclerView) hasViews.internalFindViewById(R.id.daoxue_kejian_recycler));
        daoxueXitiRecycler = ((MultiRecyclerView) hasViews.internalFindViewById(R.id.daoxue_xiti_recycler));
        keguanText = ((TextView) hasViews.internalFindViewById(R.id.tvKeguan));
        zhuguanText = ((TextView) hasViews.internalFindViewById(R.id.tvZhuguan));
        // The analysis and statistics views are looked up only to attach listeners and are not
        // kept in fields. Each lookup can return null, so every listener is attached behind a null
        // check.
        View view_answerAnaly = hasViews.internalFindViewById(R.id.tvAnswerAnaly);
        View view_answerStatistic = hasViews.internalFindViewById(R.id.tvAnswerStatistic);
        if (keguanText != null) {
            // All four listeners call the same onViewClick and pass the clicked view, which is how
            // that method can tell the sources apart.
            keguanText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DaoXueLeftFragment_.this.onViewClick(view);
                }
            });
        }
        if (zhuguanText != null) {
            zhuguanText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DaoXueLeftFragment_.this.onViewClick(view);
                }
            });
        }
        if (view_answerAnaly != null) {
            view_answerAnaly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DaoXueLeftFragment_.this.onViewClick(view);
                }
            });
        }
        if (view_answerStatistic != null) {
            view_answerStatistic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DaoXueLeftFragment_.this.onViewClick(view);
                }
            });
        }
    }


}
