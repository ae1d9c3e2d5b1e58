/*
 * Caches the views of one row so that DeleteAdapter can bind them and DeleteRecyclerView can swipe
 * them without repeated lookups. itemLayout is the part DeleteRecyclerView scrolls sideways, and
 * deleteText is the delete button that scrolling reveals.
 */
package cn.alvarel.k12cloudslv1.widget.deleteView;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

public class DeleteViewHolder extends RecyclerView.ViewHolder {

    public IconTextView addIcon;
    public TextView newItemText;
    public TextView deleteText;
    public IconTextView selectedIcon;
    public TextView rightRateText;
    public LinearLayout itemLayout;

    public DeleteViewHolder(View itemView) {
        super(itemView);
        addIcon = (IconTextView) itemView.findViewById(R.id.icon_add);
        newItemText = (TextView) itemView.findViewById(R.id.tvNewItem);
        selectedIcon = (IconTextView) itemView.findViewById(R.id.icon_selected);
        deleteText = (TextView) itemView.findViewById(R.id.item_delete);
        rightRateText = (TextView) itemView.findViewById(R.id.item_right_rate);
        itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
    }
}
