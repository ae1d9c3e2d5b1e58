/*
 * Adapter for an adaptive table that shows a fixed 10 by 10 grid of constant text. The library
 * calls the onCreate overrides, and each forwards to a create method that inflates its own layout
 * into a private holder subclass. The onBind overrides forward to bind methods that cast the
 * holder back to that subclass and set its text view. Cell and header sizes come from four
 * dimension resources read once in the constructor. Body cells and both header kinds show one
 * literal whatever their indices, and the left-top corner shows another.
 */
package cn.alvarel.k12cloudslv1.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;

import com.cleveroad.adaptivetablelayout.LinkedAdaptiveTableAdapter;
import com.cleveroad.adaptivetablelayout.ViewHolder;
import com.cleveroad.adaptivetablelayout.ViewHolderImpl;

public class TableAdapter extends LinkedAdaptiveTableAdapter {
    // MARK: Private fields
    private final LayoutInflater inflater;

    /**
     * Pixel sizes are read once in the constructor, so a later change to the resources takes
     * effect only in a new adapter.
     */
    private final int columnWidth;
    private final int rowHeight;
    private final int columnHeaderHeight;
    private final int rowHeaderWidth;

    /**
     * Each adapter override only forwards to a named bind or create method. Casting to
     * ViewHolderImpl holds because every create method returns a ViewHolderImpl subclass.
     */
    @Override
    public void onBindLeftTopHeaderViewHolder(@NonNull ViewHolder holder) {
        bindLeftTopViewHolder((ViewHolderImpl) holder);
    }

    @Override
    public void onBindRowHeaderViewHolder(@NonNull ViewHolder holder, int column) {
        // The index the library passes here is forwarded as the row for the row-header bind.
        bindRowHeaderViewHolder((ViewHolderImpl) holder, column);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int row, int column) {
        bindBodyViewHolder((ViewHolderImpl) holder, row, column);
    }

    @Override
    public void onBindColumnHeaderViewHolder(@NonNull ViewHolder holder, int column) {
        bindColumnHeaderViewHolder((ViewHolderImpl) holder, column);
    }

    /**
     * The four create methods build the left-top, row-header, column-header and body holders.
     */
    @Override
    @NonNull
    public ViewHolder onCreateLeftTopHeaderViewHolder(@NonNull ViewGroup parent) {
        return createLeftTopViewHolder(parent);
    }

    @Override
    @NonNull
    public ViewHolder onCreateRowHeaderViewHolder(@NonNull ViewGroup parent) {
        return createRowHeaderViewHolder(parent);
    }

    @Override
    @NonNull
    public ViewHolder onCreateColumnHeaderViewHolder(@NonNull ViewGroup parent) {
        return createColumnHeaderViewHolder(parent);
    }

    @Override
    @NonNull
    public ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent) {
        return createBodyViewHolder(parent);
    }

    /**
     * MARK: Constructor
     */
    public TableAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        Resources resources = context.getResources();
        // getDimensionPixelSize converts each dimension to whole pixels, so the size getters
        // return ints ready for layout.
        columnWidth = resources.getDimensionPixelSize(R.dimen.column_width);
        rowHeight = resources.getDimensionPixelSize(R.dimen.row_height);
        columnHeaderHeight = resources.getDimensionPixelSize(R.dimen.column_header_height);
        rowHeaderWidth = resources.getDimensionPixelSize(R.dimen.row_header_width);
    }

    @Override
    public int getRowCount() {
        // Fixed at 10 whatever the data; none of the bind methods read their row or column.
        return 10;
    }

    @Override
    public int getColumnCount() {
        // Fixed at 10, the same as the row count.
        return 10;
    }

    @NonNull
    public ViewHolderImpl createBodyViewHolder(@NonNull ViewGroup parent) {
        // attachToRoot is false because the table layout attaches the view itself.
        return new BodyHolder(inflater.inflate(R.layout.item_table_body, parent, false));
    }

    @NonNull
    public ViewHolderImpl createColumnHeaderViewHolder(@NonNull ViewGroup parent) {
        return new ColumnHeaderHolder(inflater.inflate(R.layout.item_table_header_column, parent, false));
    }

    @NonNull
    public ViewHolderImpl createRowHeaderViewHolder(@NonNull ViewGroup parent) {
        return new RowHeaderHolder(inflater.inflate(R.layout.item_table_header_row, parent, false));
    }

    @NonNull
    public ViewHolderImpl createLeftTopViewHolder(@NonNull ViewGroup parent) {
        return new LeftTopHolder(inflater.inflate(R.layout.item_table_header_left_top, parent, false));
    }

    public void bindBodyViewHolder(@NonNull ViewHolderImpl holder, int row, int column) {
        // The cast holds because onCreateItemViewHolder builds body holders only through
        // createBodyViewHolder.
        BodyHolder bodyHolder = (BodyHolder) holder;
        // A null or empty value becomes an empty string and anything else is trimmed; with this
        // literal the trim branch is the one that runs.
        String text = "12";
        if (TextUtils.isEmpty(text))
            text = "";
        else
            text = text.trim();
        // Set on every bind, so a recycled body cell is visible whatever state it carried before.
        bodyHolder.textView.setVisibility(View.VISIBLE);
        bodyHolder.textView.setText(text);
    }

    public void bindColumnHeaderViewHolder(@NonNull ViewHolderImpl holder, int column) {
        ((ColumnHeaderHolder) holder).textView.setText("12");

    }

    public void bindRowHeaderViewHolder(@NonNull ViewHolderImpl holder, int row) {
        ((RowHeaderHolder) holder).textView.setText("12");
    }

    public void bindLeftTopViewHolder(@NonNull ViewHolderImpl holder) {
        ((LeftTopHolder) holder).textView.setText("23");

    }

    /**
     * Every column gets the same width whatever its index; getRowHeight(row) likewise gives every row the
     * same height.
     */
    @Override
    public int getColumnWidth(int column) {
        // The column index is ignored, so all columns share one width.
        return columnWidth;
    }

    /**
     * getHeaderColumnHeight and getHeaderRowWidth give the header sizes, both from dimension resources.
     */
    @Override
    public int getHeaderColumnHeight() {
        return columnHeaderHeight;
    }

    @Override
    public int getRowHeight(int row) {
        // The row index is ignored, so all rows share one height.
        return rowHeight;
    }

    @Override
    public int getHeaderRowWidth() {
        return rowHeaderWidth;
    }

    /**
     * Each holder type finds its text view once in its constructor, using the id from its own
     * layout.
     */
    private static class BodyHolder extends ViewHolderImpl {
        TextView textView;

        private BodyHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_table_body_tv);
        }
    }

    private static class ColumnHeaderHolder extends ViewHolderImpl {
        TextView textView;

        private ColumnHeaderHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_table_header_column_tv);
        }
    }

    private static class RowHeaderHolder extends ViewHolderImpl {
        TextView textView;

        RowHeaderHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_table_header_row_tv);
        }
    }

    private static class LeftTopHolder extends ViewHolderImpl {
        TextView textView;

        private LeftTopHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_table_head_left_top_tv);
        }
    }
}
