/*
 * Draws a bordered text table whose first row is a header on a shaded band, with rows given as
 * string arrays through the chained add methods. The caller adds rows and then calls refresh,
 * which takes the row count from the list and the column count from the header, then asks for a
 * new layout and drawing. onMeasure derives a width per weight unit from the view width, and
 * onDraw turns it into per-column offsets and widths before painting background, grid lines and
 * cell text. In Special mode, cells holding "0"/"N" or "1"/"Y" are drawn as icons instead of text.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.alvarel.k12cloudslv1.R;

import java.util.ArrayList;
import java.util.List;

public class NormalTableView extends View {

    /**
     * Both counts are set only by updateCounts, so rows added after the last refresh are stored
     * but neither measured nor drawn.
     */
    private int columnCount;
    private int rowCount;
    private List<String[]> rows;

    private float columnWidth = 0; //列宽
    /**
     * Relative column widths; columns past the end of the array count as weight 1, and null gives
     * every column weight 1.
     */
    private int[] columnWeights;
    private float rowHeight = dpToPx(getContext(), 50); //行高
    private float lineWidth = 1; //边框线宽
    private int lineColor = Color.parseColor("#E1E1E1"); //边框颜色
    /**
     * These field defaults are replaced in initAttributes, whose fallback for both text sizes is
     * 20dp.
     */
    private float textSize = dpToPx(getContext(), 16);
    private int textColor = Color.parseColor("#4A4A4A"); //文字颜色
    private int backgroundColor = Color.parseColor("#F9F9F9"); //表头背景颜色
    private float headerTextSize = dpToPx(getContext(), 18);
    private int headerTextColor = Color.parseColor("#4A4A4A"); //表头文字颜色

    private Paint paint;
    /**
     * Rebuilt on each onDraw; an offset is the x where the column's left border line starts.
     */
    private float[] columnOffsets, columnWidths;
    /**
     * Null until setMode is called, which draws like Normal because only Special is checked.
     */
    private TableMode mode;

    /**
     * 成绩表样式的枚举，"Normal"为普通的表格
     * "Special"将"0"/"N"和"1"/"Y"显示为图标
     */
    public enum TableMode {
        Normal, Special
    }

    public NormalTableView(Context context) {
        super(context);
        initAttributes(null);
    }

    public NormalTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    /**
     * 初始化属性
     */
    private void initAttributes(AttributeSet attrs) {
        // One paint is shared by every draw step, each setting the colour it needs; centre
        // alignment makes the x given to drawText the middle of the cell.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        rows = new ArrayList<>();

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TableView);

        columnWidth = ta.getDimensionPixelSize(8, 0);
        rowHeight = ta.getDimensionPixelSize(5, dpToPx(getContext(), 50));
        lineWidth = ta.getDimensionPixelSize(1, 1);
        lineColor = ta.getColor(0, Color.parseColor("#E1E1E1"));
        textSize = ta.getDimensionPixelSize(7, dpToPx(getContext(), 20));
        textColor = ta.getColor(6, Color.parseColor("#4A4A4A"));
        backgroundColor = ta.getColor(2, Color.parseColor("#F9F9F9"));
        headerTextSize = ta.getDimensionPixelSize(4, dpToPx(getContext(), 20));
        headerTextColor = ta.getColor(3, Color.parseColor("#4A4A4A"));

        ta.recycle();

        // rows is still empty here, so rowCount becomes 0 and columnCount stays 0 until refresh.
        updateCounts();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width;
        int weightSum = 0;
        // Missing weights count as 1: weights {2, 1} over three columns give a sum of 2 + 1 + 1 =
        // 4.
        if (columnWeights != null) {
            for (int i = 0; i < columnCount; i++) {
                if (columnWeights.length > i) {
                    weightSum += columnWeights[i];
                } else {
                    weightSum++;
                }
            }
        } else {
            weightSum = columnCount;
        }

        // The column width is derived only while it is 0, and then it is kept. With width 400,
        // lineWidth 1 and three columns it is (400 - 4) / 4 = 99 per weight unit. Later passes
        // take the else branch with that cached value. A table with no columns yet keeps it 0.
        if (columnWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = getMeasuredWidth();
            columnWidth = weightSum == 0 ? 0 : (width - (columnCount + 1) * lineWidth) / weightSum;
        } else {
            // With a cached width of 99, weight sum 4 and three 1px-bordered columns this is 4 * 1
            // + 4 * 99 = 400.
            width = (columnCount + 1) * lineWidth + weightSum * columnWidth;
        }

        // Each row takes its height plus the line above it, and one more line closes the bottom:
        // three 150px rows with 1px lines give 151 * 3 + 1 = 454.
        float height = (rowHeight + lineWidth) * rowCount + lineWidth;
        setMeasuredDimension((int) width, (int) height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Offsets are recomputed on every draw because the weights or the column count may have
        // changed since the last one.
        computeColumnOffsets();
        drawBackground(canvas);
        drawGrid(canvas);
        drawCells(canvas);
    }

    /**
     * 背景的颜色
     */
    private void drawBackground(Canvas canvas) {
        paint.setColor(backgroundColor);
        // Only the header band is filled, inset by the line width so the outer border stays
        // visible.
        canvas.drawRect(lineWidth, lineWidth, getWidth() - lineWidth, rowHeight + lineWidth, paint);
    }

    /**
     * 画网格
     */
    private void drawGrid(Canvas canvas) {
        paint.setColor(lineColor);
        //vertical lines
        for (int column = 0; column < (columnCount + 1); column++) {
            // The outer lines are pinned to the view edges instead of computed offsets, so the
            // border stays at the edge even when the measured width was truncated to an int.
            if (column == 0) {
                canvas.drawRect(0, 0, lineWidth, getHeight(), paint);
            } else if (column == columnCount) {
                canvas.drawRect(getWidth() - lineWidth, 0, getWidth(), getHeight(), paint);
            } else {
                canvas.drawRect(columnOffsets[column], 0, columnOffsets[column] + lineWidth, getHeight(), paint);
            }
        }
        //horizontal lines
        for (int row = 0; row < (rowCount + 1); row++) {
            canvas.drawRect(0, row * (rowHeight + lineWidth), getWidth(), row * (rowHeight + lineWidth) + lineWidth, paint);
        }
    }

    /**
     * 画表格里要显示的文字
     */
    private void drawCells(Canvas canvas) {
        for (int row = 0; row < rowCount; row++) {
            String[] cells;
            if (rows.size() > row) {
                cells = rows.get(row);
            } else {
                cells = new String[0];
            }
            // Only row 0 switches to header size and fake bold; the size is set back to textSize
            // after that row's loop.
            if (row == 0) {
                paint.setColor(headerTextColor);
                paint.setTextSize(headerTextSize);
                paint.setFakeBoldText(true);
            } else {
                paint.setFakeBoldText(false);
            }
            for (int column = 0; column < columnCount; column++) {
                // Shorter rows leave their trailing cells blank, and cells beyond columnCount are
                // never drawn.
                if (cells.length > column) {
                    if (mode == TableMode.Special) {
                        if (cells[column].equals("0") || cells[column].equals("N")) {
                            // The icon's left edge is 5dp left of the cell centre and its top is
                            // the text baseline of a band a quarter row higher; a new bitmap is
                            // built from the drawable each time such a cell is drawn.
                            canvas.drawBitmap(drawableToBitmap(ContextCompat.getDrawable(getContext(), R.mipmap.error)), columnOffsets[column] + columnWidths[column] / 2 - dpToPx(getContext(), 5), baseline(row * (rowHeight + lineWidth) - rowHeight / 4, paint), paint);
                        } else if (cells[column].equals("1") || cells[column].equals("Y")) {
                            canvas.drawBitmap(drawableToBitmap(ContextCompat.getDrawable(getContext(), R.mipmap.right)), columnOffsets[column] + columnWidths[column] / 2 - dpToPx(getContext(), 5), baseline(row * (rowHeight + lineWidth) - rowHeight / 4, paint), paint);
                        } else {
                            paint.setColor(textColor);
                            canvas.drawText(textOrDash(cells[column]), columnOffsets[column] + columnWidths[column] / 2, baseline(row * (rowHeight + lineWidth), paint), paint);
                        }
                    } else {
                        paint.setColor(textColor);
                        canvas.drawText(textOrDash(cells[column]), columnOffsets[column] + columnWidths[column] / 2, baseline(row * (rowHeight + lineWidth), paint), paint);
                    }
                }
            }
            if (row == 0) {
                paint.setColor(textColor);
                paint.setTextSize(textSize);
            }
        }
    }

    /**
     * drawable转bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        // The bitmap takes the drawable's intrinsic size, which createBitmap needs to be positive;
        // non-opaque drawables get ARGB_8888 to keep their alpha, opaque ones RGB_565.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;
        bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 得到每列的初始的x值和每列的宽度
     */
    private void computeColumnOffsets() {
        columnOffsets = new float[columnCount];
        columnWidths = new float[columnCount];

        for (int i = 0; i < columnCount; i++) {
            columnOffsets[i] = columnOffset(i);
            columnWidths[i] = columnWidth(i);
        }
    }

    /**
     * 得到每列的X标值
     *
     * @param column
     * @return
     */
    private float columnOffset(int column) {
        float offset;
        if (columnWeights == null) {
            offset = column * (columnWidth + lineWidth);
        } else {
            int weight = 0;
            for (int i = 0; i < column; i++) {
                if (columnWeights.length > i) {
                    weight += columnWeights[i];
                } else {
                    weight++;
                }
            }
            // The widths of all earlier columns plus one line per earlier column: with weights {2,
            // 1}, width 99 and 1px lines, column 2 starts at 2 * 1 + 3 * 99 = 299.
            offset = column * lineWidth + weight * columnWidth;
        }
        return offset;
    }

    /**
     * 得到每列的宽度
     *
     * @param column
     * @return
     */
    private float columnWidth(int column) {
        float width;
        if (columnWeights == null) {
            width = columnWidth;
        } else {
            // A column beyond the weights array gets weight 1, matching the sum taken in
            // onMeasure.
            int weight = 1;
            if (columnWeights.length > column) {
                weight = columnWeights[column];
            }
            width = weight * columnWidth;
        }
        return width;
    }

    /**
     * 计算文字baseline
     *
     * @param rowTop
     * @param paint
     * @return
     */
    private float baseline(float rowTop, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres text between rowTop and rowTop + rowHeight by subtracting the midpoint of the
        // font's top and bottom: rowTop 0, rowHeight 150, top -40 and bottom 10 give (0 + 150 - 10
        // + 40) / 2 = 90.
        return (rowTop + (rowTop + rowHeight) - fm.bottom - fm.top) / 2;
    }

    ///////////////////////////////外部调用方法////////////////////////////////////////

    /**
     * 清空列宽比例和数据
     *
     * @return
     */
    public NormalTableView clear() {
        // The counts and the cached column width are left unchanged, so refresh is needed before
        // the emptied table is measured.
        columnWeights = null;
        rows.clear();
        return this;
    }

    /**
     * 设置每列的宽度比例
     *
     * @param weights
     * @return
     */
    public NormalTableView setColumnWeights(int... weights) {
        columnWeights = weights;
        return this;
    }

    /**
     * 增加头部的数据
     *
     * @param cells
     * @return
     */
    public NormalTableView addHeader(String... cells) {
        // Inserting at index 0 keeps the header as row 0 even when it is added after data rows,
        // and updateCounts reads the column count from it.
        rows.add(0, cells);
        return this;
    }

    /**
     * 增加要显示的数据
     *
     * @param cells
     * @return
     */
    public NormalTableView addRow(String... cells) {
        rows.add(cells);
        return this;
    }

    public NormalTableView addRows(List<String[]> data) {
        rows.addAll(data);
        return this;
    }

    private void updateCounts() {
        rowCount = rows.size();
        if (rowCount > 0) {
            // With no rows the previous column count is kept.
            columnCount = rows.get(0).length;
        }
    }

    /**
     * 重画表格通知
     */
    public void refresh() {
        // The layout request measures the height again for the new rowCount.
        updateCounts();
        requestLayout();
        postInvalidate();
    }

    public NormalTableView setMode(TableMode mode) {
        this.mode = mode;
        return this;
    }

    /**
     * 判断显示的文字
     * @param text
     * @return
     */
    private String textOrDash(String text) {
        // Null and empty cells both show as "--".
        return TextUtils.isEmpty(text) ? "--" : text;
    }

    /**
     * dp转px
     *
     * @param context
     * @param dp
     * @return
     */
    public int dpToPx(Context context, float dp) {
        int px;
        Resources r = context.getResources();
        // The product is truncated: 50dp at density 2.75 gives 137.5 and so 137px.
        px = (int) (dp * r.getDisplayMetrics().density);
        return px;
    }

    /**
     * 判断有多少列
     * @return
     */
    public int getColumnCount() {
        // Reads the first stored row directly, so it reflects an added header even before refresh,
        // and throws NullPointerException while no row exists.
        if (rows == null || rows.size() == 0) {
            throw new NullPointerException("还没有设置表头数据");
        } else {
            return rows.get(0).length;
        }
    }

    /**
     * 获取本表格是什么类型的
     * @return TableMode
     */
    public TableMode getmMode() {
        return mode;
    }
}
