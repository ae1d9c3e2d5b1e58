/*
 * A callback contract that reports the MultiRecyclerView.ViewState of a plain view or a
 * BaseViewHolder, plus a query for whether the empty state applies.
 */
package cn.alvarel.k12cloudslv1.widget.listener;

import android.view.View;

import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.widget.MultiRecyclerView;

public interface ViewStateListener {

    void onViewState(View v, MultiRecyclerView.ViewState viewState);

    void onViewHolderState(BaseViewHolder viewHolder, MultiRecyclerView.ViewState viewState);

    boolean isEmptyState();
}
