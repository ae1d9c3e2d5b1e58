package com.cleveroad.adaptivetablelayout;

/**
 * Replacement for the unserved library com.cleveroad.adaptivetablelayout (a table view):
 * long presses on the table's cells and left-top header.
 */
public interface OnItemLongClickListener {
    void onItemLongClick(int row, int column);

    void onLeftTopHeaderLongClick();
}
