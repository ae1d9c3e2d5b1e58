package com.cleveroad.adaptivetablelayout;

import android.view.ViewGroup;

/**
 * Replacement for the unserved library com.cleveroad.adaptivetablelayout (a table view):
 * what an AdaptiveTableLayout asks of its data: counts and sizes (in pixels) of the body rows and
 * columns and of the headers, and the holders of the left-top corner, the row headers, the column
 * headers and the body cells.
 */
public abstract class LinkedAdaptiveTableAdapter {

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract int getColumnWidth(int column);

    public abstract int getRowHeight(int row);

    public abstract int getHeaderColumnHeight();

    public abstract int getHeaderRowWidth();

    public abstract ViewHolder onCreateLeftTopHeaderViewHolder(ViewGroup parent);

    public abstract ViewHolder onCreateRowHeaderViewHolder(ViewGroup parent);

    public abstract ViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent);

    public abstract ViewHolder onCreateItemViewHolder(ViewGroup parent);

    public abstract void onBindLeftTopHeaderViewHolder(ViewHolder holder);

    public abstract void onBindRowHeaderViewHolder(ViewHolder holder, int row);

    public abstract void onBindColumnHeaderViewHolder(ViewHolder holder, int column);

    public abstract void onBindViewHolder(ViewHolder holder, int row, int column);
}
