package com.cleveroad.adaptivetablelayout;

/**
 * Replacement for the unserved library com.cleveroad.adaptivetablelayout (a table view):
 * taps on the table's cells and headers.
 */
public interface OnItemClickListener {
    void onItemClick(int row, int column);

    void onRowHeaderClick(int row);

    void onColumnHeaderClick(int column);

    void onLeftTopHeaderClick();
}
