/*
 * Subclass of DaoXueIndexFragment that fills its view fields by id once the view exists and clears
 * them when the view is destroyed. onCreate registers this object on a notifier that is current
 * only while super.onCreate runs. onCreateView inflates fragment_daoxue_index unless the
 * superclass already returns a view. onViewCreated then fires onViewChanged, which looks up the
 * views through internalFindViewById.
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

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DaoXueIndexFragment_
        extends DaoXueIndexFragment
        implements HasViews, OnViewChangedListener {


    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this fragment's notifier current and returns the previous one. The
        // previous notifier is restored after super.onCreate, so registrations made during
        // creation land only on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_daoxue_index, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields stay null until onViewChanged runs again for a new view.
        contentView_ = null;
        leftRecyclerView = null;
        rightRecyclerView = null;
        leftBottomTitle = null;
        leftBottomIndicator = null;
        leftBottomLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are set only by this call, after super.onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        leftRecyclerView = ((MultiRecyclerView) hasViews.internalFindViewById(R.id.daoxue_index_left_rv));
        rightRecyclerView = ((MultiRecyclerView) hasViews.internalFindViewById(R.id.daoxue_index_right_rv));
        leftBottomTitle = ((TextView) hasViews.internalFindViewById(R.id.daoxue_index_left_bottom_title));
        leftBottomIndicator = ((TextView) hasViews.internalFindViewById(R.id.daoxue_index_left_bottom_indicator));
        leftBottomLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.daoxue_index_left_bottom));
    }


}
