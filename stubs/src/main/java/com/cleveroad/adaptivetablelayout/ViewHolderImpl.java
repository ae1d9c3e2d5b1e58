package com.cleveroad.adaptivetablelayout;

import android.view.View;

/**
 * Replacement for the unserved library com.cleveroad.adaptivetablelayout (a table view):
 * the plain view holder that keeps the cell's view.
 */
public class ViewHolderImpl implements ViewHolder {

    private final View itemView;

    public ViewHolderImpl(View itemView) {
        this.itemView = itemView;
    }

    @Override
    public View getItemView() {
        return itemView;
    }
}
