/*
 * Binds a list that starts with a fixed create row followed by one row per ItemModel, so adapter
 * position p shows items[p - 1]. Rows display the item name, an optional rate line, and a grey or
 * white background depending on selection. mode chooses whether the rate is read as a percentage
 * of correct answers or as an average score. DeleteRecyclerView treats position 0 as the row that
 * cannot be swiped open.
 */
package cn.alvarel.k12cloudslv1.widget.deleteView;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.response.ItemModel;

import java.util.List;

public class DeleteAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ItemModel> items;
    private LayoutInflater inflater;
    /**
     * 1 shows right_rate as a correct-answer percentage; any other value shows it as an average
     * score.
     */
    private int mode;

    public DeleteAdapter(Context context, List<ItemModel> items,int mode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new DeleteViewHolder(inflater.inflate(R.layout.item_new_lianxi, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DeleteViewHolder viewHolder = (DeleteViewHolder) holder;
        // The selected icon is hidden on every row, including the create row.
        viewHolder.selectedIcon.setVisibility(View.GONE);
        // Position 0 is the create row and is bound without touching items.
        if (position == 0) {
            viewHolder.rightRateText.setVisibility(View.GONE);
            viewHolder.addIcon.setVisibility(View.VISIBLE);
            viewHolder.newItemText.setText("新建");
            viewHolder.newItemText.setTextColor(ContextCompat.getColor(context, R.color._ff3b30));
            // The background is set in both branches because a recycled view keeps whatever
            // background it last had.
            holder.itemView.setBackgroundResource(R.drawable.bgselect_ffffff);
        } else {

            //恢复设置个item的正确率和均分
            String rightRate = items.get(position - 1).getRight_rate();
            // An empty rate or exactly "0" hides the rate line.
            if (TextUtils.isEmpty(rightRate) || "0".equals(rightRate)) {
                viewHolder.rightRateText.setVisibility(View.GONE);
            } else {
                viewHolder.rightRateText.setVisibility(View.VISIBLE);
                if (mode==1){
                    viewHolder.rightRateText.setText("正确率: " + rightRate+"%");
                }else{
                    viewHolder.rightRateText.setText("均分: " + rightRate);
                }
            }

            // Selection is shown only by the background colour: grey when selected, white
            // otherwise.
            if (items.get(position - 1).isSelected()) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color._f1f1f1));
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color._ffffff));
            }
            viewHolder.addIcon.setVisibility(View.GONE);
            viewHolder.newItemText.setText(items.get(position - 1).getName());
            viewHolder.newItemText.setTextColor(ContextCompat.getColor(context, R.color._4a4a4a));
        }
    }

    @Override
    public int getItemCount() {
        // With no items the list still shows the create row, so the count never drops below 1.
        return items != null ? items.size() + 1 : 1;
    }


    /**
     * position is not used; every row is rebound.
     */
    public void refresh(int position) {
        notifyDataSetChanged();

    }
}
