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

import com.cleveroad.adaptivetablelayout.j;
import com.cleveroad.adaptivetablelayout.t;
import com.cleveroad.adaptivetablelayout.u;

public class TableAdapter extends j {
    // MARK: Private fields
    private final LayoutInflater inflater;

    private final int columnWidth;
    private final int rowHeight;
    private final int columnHeaderHeight;
    private final int rowHeaderWidth;

    /**
     * Each short-named override only forwards to a named bind or create method. Casting to u holds
     * because every create method returns a u subclass.
     */
    @Override
    public void a(@NonNull t holder) {
        bindLeftTopViewHolder((u) holder);
    }

    @Override
    public void a(@NonNull t holder, int column) {
        bindRowHeaderViewHolder((u) holder, column);
    }

    @Override
    public void a(@NonNull t holder, int row, int column) {
        bindBodyViewHolder((u) holder, row, column);
    }

    @Override
    public void b(@NonNull t holder, int column) {
        bindColumnHeaderViewHolder((u) holder, column);
    }

    /**
     * e, f, g and h build the left-top, row-header, column-header and body holders in that order.
     */
    @Override
    @NonNull
    public t e(@NonNull ViewGroup parent) {
        return createLeftTopViewHolder(parent);
    }

    @Override
    @NonNull
    public t f(@NonNull ViewGroup parent) {
        return createRowHeaderViewHolder(parent);
    }

    @Override
    @NonNull
    public t g(@NonNull ViewGroup parent) {
        return createColumnHeaderViewHolder(parent);
    }

    @Override
    @NonNull
    public t h(@NonNull ViewGroup parent) {
        return createBodyViewHolder(parent);
    }

    /**
     * MARK: Constructor
     */
    public TableAdapter(Context context) {
        // The four sizes are read once in pixels, so a later resource change needs a new adapter.
        inflater = LayoutInflater.from(context);
        Resources resources = context.getResources();
        columnWidth = resources.getDimensionPixelSize(R.dimen.column_width);
        rowHeight = resources.getDimensionPixelSize(R.dimen.row_height);
        columnHeaderHeight = resources.getDimensionPixelSize(R.dimen.column_header_height);
        rowHeaderWidth = resources.getDimensionPixelSize(R.dimen.row_header_width);
    }

    /**
     * Always 10, whatever data exists.
     */
    @Override
    public int a() {
        return 10;
    }

    /**
     * Also always 10, whatever data exists.
     */
    @Override
    public int b() {
        return 10;
    }

    @NonNull
    public u createBodyViewHolder(@NonNull ViewGroup parent) {
        return new BodyHolder(inflater.inflate(R.layout.item_table_body, parent, false));
    }

    @NonNull
    public u createColumnHeaderViewHolder(@NonNull ViewGroup parent) {
        return new ColumnHeaderHolder(inflater.inflate(R.layout.item_table_header_column, parent, false));
    }

    @NonNull
    public u createRowHeaderViewHolder(@NonNull ViewGroup parent) {
        return new RowHeaderHolder(inflater.inflate(R.layout.item_table_header_row, parent, false));
    }

    @NonNull
    public u createLeftTopViewHolder(@NonNull ViewGroup parent) {
        return new LeftTopHolder(inflater.inflate(R.layout.item_table_header_left_top, parent, false));
    }

    public void bindBodyViewHolder(@NonNull u holder, int row, int column) {
        // The cast holds because h builds body holders only through createBodyViewHolder.
        BodyHolder bodyHolder = (BodyHolder) holder;
        String text = "12";
        // Null or empty text becomes ""; otherwise surrounding whitespace is trimmed.
        if (TextUtils.isEmpty(text))
            text = "";
        else
            text = text.trim();
        // Visibility is set on every bind so the text shows whatever state the holder had before.
        bodyHolder.textView.setVisibility(View.VISIBLE);
        bodyHolder.textView.setText(text);
    }

    public void bindColumnHeaderViewHolder(@NonNull u holder, int column) {
        ((ColumnHeaderHolder) holder).textView.setText("12");

    }

    public void bindRowHeaderViewHolder(@NonNull u holder, int row) {
        ((RowHeaderHolder) holder).textView.setText("12");
    }

    public void bindLeftTopViewHolder(@NonNull u holder) {
        ((LeftTopHolder) holder).textView.setText("23");

    }

    /**
     * Every column gets the same width whatever its index; b(row) likewise gives every row the
     * same height.
     */
    @Override
    public int a(int column) {
        return columnWidth;
    }

    /**
     * c gives the column header height and d the row header width, both from dimension resources.
     */
    @Override
    public int c() {
        return columnHeaderHeight;
    }

    @Override
    public int b(int row) {
        return rowHeight;
    }

    @Override
    public int d() {
        return rowHeaderWidth;
    }

    /**
     * If the inflated layout lacks the id, textView stays null and binding fails with
     * NullPointerException.
     */
    private static class BodyHolder extends u {
        TextView textView;

        private BodyHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_table_body_tv);
        }
    }

    private static class ColumnHeaderHolder extends u {
        TextView textView;

        private ColumnHeaderHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_table_header_column_tv);
        }
    }

    private static class RowHeaderHolder extends u {
        TextView textView;

        RowHeaderHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_table_header_row_tv);
        }
    }

    private static class LeftTopHolder extends u {
        TextView textView;

        private LeftTopHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_table_head_left_top_tv);
        }
    }
}
