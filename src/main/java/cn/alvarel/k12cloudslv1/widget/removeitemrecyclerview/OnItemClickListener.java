/*
 * Callbacks from ItemRemoveRecyclerView for row taps and delete clicks, with adapter positions.
 */
package cn.alvarel.k12cloudslv1.widget.removeitemrecyclerview;

import android.view.View;

public interface OnItemClickListener {
    // 删除事件
    void onItemDelete(int position);

    // 点击事件
    void onItemClick(View view, int position);
}
