/*
 * Holds the views of one recyclerview_item_layout row, looked up once in the constructor so
 * MyAdapter can bind them and ItemRemoveRecyclerView can slide itemLayout.
 */
package cn.alvarel.k12cloudslv1.widget.removeitemrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;

public class MyViewHolder extends RecyclerView.ViewHolder {
    // 试卷名称
    public TextView titleText;
    // 删除字样
    public TextView deleteText;
    // 时间
    public TextView timeText;
    // 最上层头布局
    public LinearLayout itemLayout;
    // 第一种类型样式
    public LinearLayout layoutOne;
    public LinearLayout layoutTwo;
    // 题目数量
    public TextView countText;
    // 完成状态
    public TextView stateText;
    // 答案是否发布
    public ImageView image;

    public MyViewHolder(View itemView) {
        super(itemView);
        this.titleText = (TextView) itemView.findViewById(R.id.tv_title);
        // item_delete is the view ItemRemoveRecyclerView also finds through itemLayout to attach
        // the delete click.
        this.deleteText = (TextView) itemView.findViewById(R.id.item_delete);
        this.timeText = (TextView) itemView.findViewById(R.id.tv_time);
        this.countText = (TextView) itemView.findViewById(R.id.count);
        // stateText uses the time id and timeText uses tv_time; MyAdapter writes the publish time
        // into stateText.
        this.stateText = (TextView) itemView.findViewById(R.id.time);
        this.itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
        this.layoutOne = (LinearLayout) itemView.findViewById(R.id.one);
        this.layoutTwo = (LinearLayout) itemView.findViewById(R.id.two);
        this.image = (ImageView) itemView.findViewById(R.id.img);
    }
}
