/*
 * Draws a header above the first row of each group of a RecyclerView, and keeps the header of the
 * topmost visible group pinned to the list's top. getItemOffsets reserves the header's height
 * above each group's first row, and onDrawOver paints the headers into those gaps after the rows
 * are drawn. Both go through getHeader, which creates, binds, measures and lays out one header per
 * id and keeps it in a map the two passes share.
 */
package cn.alvarel.k12cloudslv1.widget.expand;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 在每组第一行上方画组头，列表顶部始终停着当前组的组头（被下一组的组头推上去）。
 * 组头按 headerId 缓存，数据变化后需调用 invalidateHeaders()。
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    /**
     * Header holders by group id. Each is bound with the position that first asked for it and
     * measured with the list's width at that moment, so new data or a width change needs
     * invalidateHeaders.
     */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public StickyRecyclerHeadersDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    public void invalidateHeaders() {
        headers.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isFirstOfGroup(position)) {
            // The top inset equals the header's measured height, which is the gap onDrawOver
            // paints that header into; rows with no group, or in the middle of a group, get no
            // inset.
            outRect.set(0, getHeader(parent, position).itemView.getHeight(), 0, 0);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // -1 means no header is pinned yet; ids drawn here are never negative, because such rows
        // are skipped, so it cannot clash with a real one.
        long stickyId = -1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) < 0) {
                continue;
            }
            long headerId = adapter.getHeaderId(position);
            View header = getHeader(parent, position).itemView;
            if (stickyId == -1) {
                // 顶部停靠的组头，遇到下一组的第一行时被推上去
                stickyId = headerId;
                // Pinned at 0 unless the first visible row starts lower. Example: header height
                // 40, first row top -10, next group's first row at 60: top = max(0, -50) = 0, then
                // min(0, 60 - 80) = -20, so the pinned header slides 20 px up while the next
                // header, drawn from 20 to 60, comes up under it.
                int top = Math.max(0, child.getTop() - header.getHeight());
                int nextGroupTop = nextGroupTop(parent, i, headerId);
                if (nextGroupTop >= 0) {
                    top = Math.min(top, nextGroupTop - 2 * header.getHeight());
                }
                drawHeader(canvas, parent, header, top);
            } else if (isFirstOfGroup(position)) {
                // Headers of later groups sit directly above their first row, in the gap
                // getItemOffsets reserved.
                drawHeader(canvas, parent, header, child.getTop() - header.getHeight());
            }
        }
    }

    private int nextGroupTop(RecyclerView parent, int fromChild, long headerId) {
        for (int i = fromChild + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && adapter.getHeaderId(position) >= 0
                    && adapter.getHeaderId(position) != headerId) {
                return child.getTop();
            }
        }
        return -1;
    }

    private void drawHeader(Canvas canvas, RecyclerView parent, View header, int top) {
        canvas.save();
        // The header was laid out at (0,0) and is drawn rather than attached to the list, so the
        // origin is moved to the list's left padding and the header's top.
        canvas.translate(parent.getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }

    private boolean isFirstOfGroup(int position) {
        long headerId = adapter.getHeaderId(position);
        return headerId >= 0 && (position == 0 || adapter.getHeaderId(position - 1) != headerId);
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(headerId);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            View header = holder.itemView;
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(headerId, holder);
        }
        return holder;
    }
}
