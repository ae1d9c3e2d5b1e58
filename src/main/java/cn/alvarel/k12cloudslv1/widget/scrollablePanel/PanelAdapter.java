package cn.alvarel.k12cloudslv1.widget.scrollablePanel;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Basic Adapter for Panel
 */
public abstract class PanelAdapter {

    /**
     * Return the count of rows for this adapter.
     */
    public abstract int getRowCount();

    /**
     * Return the count of columns for this adapter.
     */
    public abstract int getColumnCount();

    /**
     * Defaults every cell to type 0, so a single-type adapter need not override this.
     */
    public int getItemViewType(int row, int column) {
        return 0;
    }

    /**
     * The method is to create viewHolder for item.
     */
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * Bind the view holder that peer to (row,column) .
     * (0,0) is the lefttop point
     */
    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column);
}
