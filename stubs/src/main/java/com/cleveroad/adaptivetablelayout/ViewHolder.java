package com.cleveroad.adaptivetablelayout;

import android.view.View;

/**
 * Replacement for the unserved library com.cleveroad.adaptivetablelayout (a table view):
 * a cell's view holder.
 */
public interface ViewHolder {
    View getItemView();
}
