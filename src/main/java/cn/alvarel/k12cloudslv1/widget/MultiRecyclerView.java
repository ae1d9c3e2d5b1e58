/*
 * Touch dispatch and drawing both key off viewState, while the adapter and layout manager set
 * through setup stay attached across states, so switching back to CONTENT shows the same items
 * again. The loadingMore flag is the only guard against repeated load-more calls, and it is
 * cleared by completeLoadMore or any setViewState call.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.alvarel.k12cloudslv1.widget.listener.Action;

/**
 * 带状态的列表：CONTENT 显示列表项，LOADING / EMPTY / ERROR 只显示一行提示。
 * 开启加载更多后，滑到最后一项时调用一次 OnLoadMoreListener，直到 completeLoadMore 或 setViewState。
 */
public class MultiRecyclerView extends RecyclerView {

    public enum ViewState {
        CONTENT,
        EMPTY,
        ERROR,
        LOADING
    }

    private ViewState viewState = ViewState.CONTENT;
    private boolean loadMoreEnabled;
    private boolean loadingMore;
    private Action onLoadMoreListener;
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultiRecyclerView(Context context) {
        this(context, null);
    }

    public MultiRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintPaint.setColor(Color.parseColor("#9b9b9b"));
        hintPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the 16 follow the user's font size setting, for example 32px at a
        // scaled density of 2.0.
        hintPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setup(LayoutManager layoutManager, Adapter adapter, boolean hasFixedSize) {
        setLayoutManager(layoutManager);
        setHasFixedSize(hasFixedSize);
        setAdapter(adapter);
    }

    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
        // Also clears loadingMore, so a load-more that ends by switching to EMPTY or ERROR does
        // not leave the latch set.
        loadingMore = false;
        invalidate();
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setOnLoadMoreListener(Action onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void completeLoadMore() {
        loadingMore = false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (!loadMoreEnabled || loadingMore || onLoadMoreListener == null || viewState != ViewState.CONTENT
                || !(getLayoutManager() instanceof LinearLayoutManager) || getAdapter() == null) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // dy > 0 limits this to downward scrolls; with 20 items it fires once position 19 is
        // visible.
        if (dy > 0 && last >= getAdapter().getItemCount() - 1) {
            loadingMore = true;
            onLoadMoreListener.perform();
        }
    }

    /**
     * 非 CONTENT 状态下列表项不显示，也不响应点击和滑动
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super reports the touch as unhandled, so the parent can
        // pass it to views underneath.
        return viewState == ViewState.CONTENT && super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (viewState == ViewState.CONTENT) {
            super.dispatchDraw(canvas);
            return;
        }
        String hint;
        // The default branch covers ERROR, since CONTENT already returned above.
        switch (viewState) {
            case LOADING:
                hint = "加载中...";
                break;
            case EMPTY:
                hint = "暂无数据";
                break;
            default:
                hint = "加载失败";
                break;
        }
        // drawText's y is the text baseline, so the hint sits slightly above the exact vertical
        // center.
        canvas.drawText(hint, getWidth() / 2f, getHeight() / 2f, hintPaint);
    }
}
