package com.cleveroad.adaptivetablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Replacement for the unserved library com.cleveroad.adaptivetablelayout (a table view):
 * lays out the adapter's cells as a grid under a row of column headers and beside a column of row
 * headers, the left-top corner fixed. When dragging is on, a drag pans the body (the headers
 * follow along their axis). Taps and long presses go to the adapter's listeners.
 */
public class AdaptiveTableLayout extends ViewGroup {

    private LinkedAdaptiveTableAdapter adapter;
    private boolean dragAble = true;
    private View leftTop;
    private View[] rowHeaders = new View[0];
    private View[] columnHeaders = new View[0];
    private View[][] cells = new View[0][0];
    private int offsetX;
    private int offsetY;
    private float lastX;
    private float lastY;

    public AdaptiveTableLayout(Context context) {
        super(context);
    }

    public AdaptiveTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragAble(boolean dragAble) {
        this.dragAble = dragAble;
    }

    /** Builds and binds every cell; headers are added last so they are drawn over the body. */
    public void setAdapter(LinkedAdaptiveTableAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        offsetX = 0;
        offsetY = 0;
        int rows = adapter.getRowCount();
        int columns = adapter.getColumnCount();
        // Every cell gets its own view here, bound once and kept attached; the library creates and
        // binds holders only for the cells in view and recycles them while scrolling.
        cells = new View[rows][columns];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                ViewHolder holder = adapter.onCreateItemViewHolder(this);
                adapter.onBindViewHolder(holder, r, c);
                cells[r][c] = add(holder, r, c);
            }
        }
        rowHeaders = new View[rows];
        for (int r = 0; r < rows; r++) {
            ViewHolder holder = adapter.onCreateRowHeaderViewHolder(this);
            adapter.onBindRowHeaderViewHolder(holder, r);
            rowHeaders[r] = add(holder, r, -1);
        }
        columnHeaders = new View[columns];
        for (int c = 0; c < columns; c++) {
            ViewHolder holder = adapter.onCreateColumnHeaderViewHolder(this);
            adapter.onBindColumnHeaderViewHolder(holder, c);
            columnHeaders[c] = add(holder, -1, c);
        }
        ViewHolder holder = adapter.onCreateLeftTopHeaderViewHolder(this);
        adapter.onBindLeftTopHeaderViewHolder(holder);
        leftTop = add(holder, -1, -1);
        requestLayout();
    }

    /** Adds the holder's view; row or column -1 marks a header. */
    private View add(ViewHolder holder, final int row, final int column) {
        View view = holder.getItemView();
        addView(view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnItemClickListener listener = adapter.getOnItemClickListener();
                if (listener == null) {
                    return;
                }
                if (row >= 0 && column >= 0) {
                    listener.onItemClick(row, column);
                } else if (row >= 0) {
                    listener.onRowHeaderClick(row);
                } else if (column >= 0) {
                    listener.onColumnHeaderClick(column);
                } else {
                    listener.onLeftTopHeaderClick();
                }
            }
        });
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OnItemLongClickListener listener = adapter.getOnItemLongClickListener();
                if (listener == null) {
                    return false;
                }
                if (row >= 0 && column >= 0) {
                    listener.onItemLongClick(row, column);
                    return true;
                } else if (row < 0 && column < 0) {
                    listener.onLeftTopHeaderLongClick();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adapter != null) {
            int headerWidth = adapter.getHeaderRowWidth();
            int headerHeight = adapter.getHeaderColumnHeight();
            measureExactly(leftTop, headerWidth, headerHeight);
            for (int r = 0; r < rowHeaders.length; r++) {
                measureExactly(rowHeaders[r], headerWidth, adapter.getRowHeight(r));
            }
            for (int c = 0; c < columnHeaders.length; c++) {
                measureExactly(columnHeaders[c], adapter.getColumnWidth(c), headerHeight);
            }
            for (int r = 0; r < cells.length; r++) {
                for (int c = 0; c < cells[r].length; c++) {
                    measureExactly(cells[r][c], adapter.getColumnWidth(c), adapter.getRowHeight(r));
                }
            }
        }
        setMeasuredDimension(resolveSize(contentWidth(), widthMeasureSpec),
                resolveSize(contentHeight(), heightMeasureSpec));
    }

    private static void measureExactly(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private int contentWidth() {
        if (adapter == null) {
            return 0;
        }
        int width = adapter.getHeaderRowWidth();
        for (int c = 0; c < columnHeaders.length; c++) {
            width += adapter.getColumnWidth(c);
        }
        return width;
    }

    private int contentHeight() {
        if (adapter == null) {
            return 0;
        }
        int height = adapter.getHeaderColumnHeight();
        for (int r = 0; r < rowHeaders.length; r++) {
            height += adapter.getRowHeight(r);
        }
        return height;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null) {
            return;
        }
        int headerWidth = adapter.getHeaderRowWidth();
        int headerHeight = adapter.getHeaderColumnHeight();
        int y = headerHeight - offsetY;
        for (int row = 0; row < cells.length; row++) {
            int height = adapter.getRowHeight(row);
            rowHeaders[row].layout(0, y, headerWidth, y + height);
            int x = headerWidth - offsetX;
            for (int column = 0; column < cells[row].length; column++) {
                int width = adapter.getColumnWidth(column);
                cells[row][column].layout(x, y, x + width, y + height);
                x += width;
            }
            y += height;
        }
        int x = headerWidth - offsetX;
        for (int column = 0; column < columnHeaders.length; column++) {
            int width = adapter.getColumnWidth(column);
            columnHeaders[column].layout(x, 0, x + width, headerHeight);
            x += width;
        }
        leftTop.layout(0, 0, headerWidth, headerHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!dragAble) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
            return false;
        }
        float slop = 8 * getResources().getDisplayMetrics().density;
        return event.getAction() == MotionEvent.ACTION_MOVE
                && (Math.abs(event.getX() - lastX) > slop || Math.abs(event.getY() - lastY) > slop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragAble || adapter == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int maxX = Math.max(0, contentWidth() - getWidth());
            int maxY = Math.max(0, contentHeight() - getHeight());
            offsetX = Math.max(0, Math.min(maxX, offsetX - (int) (event.getX() - lastX)));
            offsetY = Math.max(0, Math.min(maxY, offsetY - (int) (event.getY() - lastY)));
            requestLayout();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
