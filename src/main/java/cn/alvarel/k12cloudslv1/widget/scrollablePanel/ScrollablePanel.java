/*
 * Builds a table out of separate layouts. The header row holds a fixed corner cell plus a
 * horizontally scrollable top row. Under it, a vertical ScrollView holds the left column beside a
 * horizontally scrollable block of content rows. Vertical scrolling moves the left column and the
 * content together because they share the ScrollView, and the content's horizontal scroll is
 * copied to the top row.
 */
package cn.alvarel.k12cloudslv1.widget.scrollablePanel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 表格：第 0 行（表头）和第 0 列（左栏）固定，其余单元格可上下左右滚动。
 * 单元格由 PanelAdapter 创建和绑定，(0,0) 是左上角。
 */
public class ScrollablePanel extends LinearLayout {

    private final LinearLayout titleCell;
    private final LinearLayout topRow;
    private final HorizontalScrollView topScroll;
    private final LinearLayout leftColumn;
    private final LinearLayout contentRows;
    private final HorizontalScrollView contentScroll;

    @SuppressLint("ClickableViewAccessibility")
    public ScrollablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        titleCell = new LinearLayout(context);
        header.addView(titleCell, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        topScroll = new HorizontalScrollView(context);
        topScroll.setHorizontalScrollBarEnabled(false);
        // 表头只跟随内容区横向滚动
        topScroll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true swallows every touch, so the top row's scroll position changes
                // only through the listener below.
                return true;
            }
        });
        topRow = new LinearLayout(context);
        topScroll.addView(topRow);
        header.addView(topScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ScrollView bodyScroll = new ScrollView(context);
        LinearLayout body = new LinearLayout(context);
        leftColumn = new LinearLayout(context);
        leftColumn.setOrientation(VERTICAL);
        body.addView(leftColumn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        contentScroll = new HorizontalScrollView(context);
        contentRows = new LinearLayout(context);
        contentRows.setOrientation(VERTICAL);
        contentScroll.addView(contentRows);
        body.addView(contentScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bodyScroll.addView(body);
        addView(bodyScroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // The tree observer reports every scroll in the window, vertical ones included, so the two
        // positions are compared and the top row moves only when they differ.
        contentScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (topScroll.getScrollX() != contentScroll.getScrollX()) {
                    topScroll.scrollTo(contentScroll.getScrollX(), 0);
                }
            }
        });
    }

    public void setPanelAdapter(PanelAdapter adapter) {
        titleCell.removeAllViews();
        topRow.removeAllViews();
        leftColumn.removeAllViews();
        contentRows.removeAllViews();
        for (int row = 0; row < adapter.getRowCount(); row++) {
            // Row 0 is the header and gets no content row; LinearLayout defaults to horizontal, so
            // each content row lays its cells side by side.
            LinearLayout contentRow = row == 0 ? null : new LinearLayout(getContext());
            for (int column = 0; column < adapter.getColumnCount(); column++) {
                // Cells live in separate layouts, so columns and rows line up only when the
                // adapter's cells share a width within a column and a height within a row.
                ViewGroup target = row == 0 ? (column == 0 ? titleCell : topRow)
                        : (column == 0 ? leftColumn : contentRow);
                // Every cell is created and bound now, with no recycling, so a 50 by 10 table
                // makes 500 holders.
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(target, adapter.getItemViewType(row, column));
                adapter.onBindViewHolder(holder, row, column);
                target.addView(holder.itemView);
            }
            if (contentRow != null) {
                contentRows.addView(contentRow);
            }
        }
    }
}
