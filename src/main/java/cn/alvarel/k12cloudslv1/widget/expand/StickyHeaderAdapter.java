/*
 * Contract for a grouped list adapter: StickyRecyclerHeadersDecoration asks it for each row's
 * group id, and it creates and binds the view for that group's header.
 */
package cn.alvarel.k12cloudslv1.widget.expand;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 带分组头的列表适配器。getHeaderId 相同的相邻行属于同一组，负数表示该行没有组头。
 */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);

    int getItemCount();
}
