/*
 * Spaces and draws dividers around RecyclerView items, leaving the choice of sides to a subclass.
 * For each item position, getDividerEdges returns flags for left, top, right and bottom.
 * getItemOffsets turns those flags into insets, and onDraw paints a filled rectangle in the
 * matching gap beside each visible child. Spacing is given in dp and converted once to whole
 * pixels in the constructor, and both passes use that same pixel value.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public abstract class GridDecoration extends RecyclerView.ItemDecoration{

    /**
     * Pixels, truncated from the dp value. For example, 1.5dp at density 2 gives 3px, and 1dp at
     * density 1.5 gives 1px.
     */
    private int spacing;
    private Paint paint;

    public GridDecoration(Context context, float spacingDp, @ColorInt int dividerColor) {
        spacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, spacingDp, context.getResources().getDisplayMetrics());
        //初始化画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    public GridDecoration(Context context, int spacingDp, @ColorInt int dividerColor) {
        this(context, (float) spacingDp, dividerColor);
    }

    /**
     * Must return at least four entries in the order left, top, right, bottom. A shorter array
     * makes onDraw and getItemOffsets fail with an index error.
     */
    public abstract boolean[] getDividerEdges(int itemPosition);

    /**
     * 绘制分割线
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Uses the layout position, the same one getItemOffsets asks about for this child, so
            // drawing and spacing agree.
            boolean[] edges = getDividerEdges(params.getViewLayoutPosition());
            if (edges[0]) {
                drawLeftDivider(child, c, parent);
            }
            if (edges[1]) {
                drawTopDivider(child, c, parent);
            }
            if (edges[2]) {
                drawRightDivider(child, c, parent);
            }
            if (edges[3]) {
                drawBottomDivider(child, c, parent);
            }
        }
    }

    private void drawBottomDivider(final View child, Canvas c, final RecyclerView parent) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        // Runs one spacing past each side, so the horizontal divider also fills the corners where
        // it meets side dividers.
        int left = child.getLeft() - params.leftMargin - spacing;
        int right = child.getRight()+params.rightMargin + spacing;
        int top = child.getBottom() + params.bottomMargin;
        int bottom = top + spacing;

        c.drawRect(left, top, right, bottom, paint);
    }

    private void drawTopDivider(final View child, Canvas c, final RecyclerView parent) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        int left = child.getLeft() - params.leftMargin - spacing;
        int right = child.getRight()+params.rightMargin + spacing;
        int bottom = child.getTop() - params.topMargin;
        int top = bottom - spacing;

        c.drawRect(left, top, right, bottom, paint);
    }

    /**
     * 绘制左侧分割线
     */
    private void drawLeftDivider(final View child, final Canvas c, final RecyclerView parent) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Extended vertically by one spacing at each end, just as the horizontal dividers are
        // extended sideways.
        final int top = child.getTop() - params.topMargin - spacing;
        final int bottom = child.getBottom() + params.bottomMargin + spacing;
        final int right = child.getLeft() - params.leftMargin;
        final int left = right - spacing;
        c.drawRect(left, top, right, bottom, paint);
    }

    /**
     * 绘制右侧分割线
     */
    private void drawRightDivider(final View child, final Canvas c, final RecyclerView parent) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        final int top = child.getTop() - params.topMargin - spacing;
        final int bottom = child.getBottom() + params.bottomMargin + spacing;
        final int left = child.getRight() + params.rightMargin;
        final int right = left + spacing;

        c.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        boolean[] actualEdges = getDividerEdges(params.getViewLayoutPosition());

        // Sides get half the spacing, while top and bottom get the full spacing. With spacing 3,
        // the left and right insets are 1 each, so two neighbours that both flag their shared side
        // leave a 2px gap.
        int left = actualEdges[0] ? spacing / 2 : 0;
        int top = actualEdges[1] ? spacing : 0;
        int right = actualEdges[2] ? spacing / 2 : 0;
        int bottom = actualEdges[3] ? spacing : 0;

        outRect.set(left, top, right, bottom);
    }
}
