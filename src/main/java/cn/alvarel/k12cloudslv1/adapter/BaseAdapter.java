/*
 * Routes RecyclerView's create and bind calls into hooks for subclasses. onCreateViewHolder
 * inflates the layout whose resource id is the view type from getViewType and wraps it in a
 * BaseViewHolder. onBindViewHolder casts the holder back, attaches a click listener that forwards
 * to onItemClick when isClickEnabled is true, and then calls onBindItem. Subclasses supply the
 * view type, the binding and the click switch.
 */
package cn.alvarel.k12cloudslv1.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 封装通用的Adapter
 */
public abstract class BaseAdapter extends RecyclerView.Adapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns the BaseViewHolder built by
        // createItemViewHolder.
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        bindViewHolder(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * 创建ViewHolder
     *
     * @param parent   ParentRecyclerView
     * @param viewType View type (used as the layout resource id)
     * @return ViewHolder
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The view type is passed straight to inflate as a layout id, so getViewType must return a
        // layout resource id; attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        BaseViewHolder holder = new BaseViewHolder(view);
        return holder;
    }

    /**
     * 提供回调方法绑定Item
     *
     * @param holder   ViewHolder
     * @param position Position
     */
    public void bindViewHolder(final BaseViewHolder holder, final int position) {
        if (isClickEnabled()) {
            holder.getView().setClickable(true);
            holder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(view, position);
                }
            });
        }
        // The item is bound with the holder's layout position, not the position parameter; the
        // click listener above reports the parameter captured at bind time.
        onBindItem(holder, holder.getLayoutPosition());
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    /**
     * Does nothing by default; the tree adapters override it to expand or collapse nodes.
     */
    public void onItemClick(View view, int position) {

    }

    public abstract void onBindItem(BaseViewHolder holder, int position);

    public abstract int getViewType(int position);

    public abstract boolean isClickEnabled();
}
