/*
 * Binds WenjuanModel entries into MyViewHolder rows inflated from recyclerview_item_layout, for
 * use with ItemRemoveRecyclerView. onBindViewHolder decides the background, which sub-layouts and
 * status image show, and whether the row's itemLayout is visible, from the model's pos, type,
 * state, isMine, isXiaFa and classId. The list passed in is kept by reference, so getItemCount and
 * binding follow later changes to it.
 */
package cn.alvarel.k12cloudslv1.widget.removeitemrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.response.WenjuanModel;

import java.util.ArrayList;

public class MyAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<WenjuanModel> models;
    private String classId;

    public MyAdapter(Context context, ArrayList<WenjuanModel> models, String classId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.models = models;
        this.classId = classId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.recyclerview_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder holder1 = (MyViewHolder) holder;
        // pos 1 selects the _f9f9f9 background and any other value _ffffff.
        if (models.get(position).getPos()==1){
            holder1.itemLayout.setBackgroundResource(R.color._f9f9f9);
        }else {
            holder1.itemLayout.setBackgroundResource(R.color._ffffff);
        }
        holder1.titleText.setText(models.get(position).getTitle());

        // 列表时间显示
        holder1.timeText.setText(models.get(position).getTime());
        // Type 0 rows show only the time text and are hidden unless getClassId equals this
        // adapter's classId; equals is called on the model's value, so it must not be null.
        // Visibilities are set in the branches because a recycled holder keeps what the previous
        // row set.
        if (models.get(position).getType() == 0) {
            holder1.layoutOne.setVisibility(View.GONE);
            holder1.layoutTwo.setVisibility(View.GONE);
            holder1.timeText.setVisibility(View.VISIBLE);
            holder1.image.setVisibility(View.GONE);
            if (!models.get(position).getClassId().equals(classId)) {
                holder1.itemLayout.setVisibility(View.GONE);
            } else {
                holder1.itemLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // 显示试卷列表
            holder1.layoutOne.setVisibility(View.VISIBLE);
            // An unpublished row (state 0) is shown only when isMine, with the image only if
            // isXiaFa; any other state is always shown with layoutTwo and the publish time.
            if (models.get(position).getState() == 0) {
                // 未发布问卷
                holder1.layoutTwo.setVisibility(View.GONE);
                if (models.get(position).isMine()) {
                    holder1.itemLayout.setVisibility(View.VISIBLE);
                    if (models.get(position).isXiaFa()) {
                        // 下发过
                        holder1.image.setVisibility(View.VISIBLE);
                        holder1.image.setBackgroundResource(R.mipmap.fxbg);
                    } else {
                        // 没有下发过
                        holder1.image.setVisibility(View.GONE);
                    }
                } else {
                    // 不是我的
                    holder1.itemLayout.setVisibility(View.GONE);
                }
            } else {
                // 已发布问卷
                holder1.itemLayout.setVisibility(View.VISIBLE);
                holder1.layoutTwo.setVisibility(View.VISIBLE);
                holder1.stateText.setText("已发布：" + models.get(position).getTime());
                holder1.image.setVisibility(View.VISIBLE);
                // The image made visible just above is hidden again when isXiaFa is false;
                // otherwise its background depends on isMine.
                if (models.get(position).isXiaFa()) {
                    //下发过
                    holder1.image.setVisibility(View.VISIBLE);
                    if (models.get(position).isMine()) {
                        holder1.image.setBackgroundResource(R.mipmap.fxbg);
                    } else {
                        holder1.image.setBackgroundResource(R.mipmap.dttj);
                    }
                } else {
                    // 没有下发过
                    holder1.image.setVisibility(View.GONE);
                }
            }
            holder1.timeText.setVisibility(View.GONE);
            // 显示题目数量
            holder1.countText.setText("共" + models.get(position).getTotalNum() + "题");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return models != null ? models.size() : 0;
    }
}
