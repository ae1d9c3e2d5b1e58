/*
 * RecyclerView whose rows slide left to reveal a delete button, reporting row taps and deletions
 * through OnItemClickListener. onTouchEvent picks the row under the finger on ACTION_DOWN, drags
 * its MyViewHolder.itemLayout sideways on ACTION_MOVE, and on ACTION_UP or ACTION_CANCEL starts a
 * Scroller animation that snaps it fully open or shut, which computeScroll then plays frame by
 * frame. The two share swipeState: 0 shut, 1 closing, 2 opening, 3 open, and computeScroll turns 1
 * into 0 and 2 into 3 when the animation ends. One row is tracked at a time, through fields set on
 * ACTION_DOWN.
 */
package cn.alvarel.k12cloudslv1.widget.removeitemrecyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.R;

public class ItemRemoveRecyclerView extends RecyclerView {

    // 点击事件监听
    private OnItemClickListener listener;
    // 是否在滑动中
    private boolean isDragging;
    // 正在执行滚动动画
    private boolean isAnimating;
    // 判断是否有移动
    private boolean isMoved;
    // 状态
    private int swipeState;
    // 上一次触摸位置
    private int downX, downY;
    // 刷新Item的位置
    private int position;
    // 删除按钮的宽度
    private int deleteWidth;
    // 头布局的layout
    private LinearLayout itemLayout;
    // 删除按钮
    private TextView deleteButton;
    // 上下文
    private Context context;
    // 滑动类
    private Scroller scroller;
    // 速度追踪对象
    private VelocityTracker velocityTracker;

    public ItemRemoveRecyclerView(Context context) {
        this(context, null);
    }

    public ItemRemoveRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemRemoveRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // 初始化滚动类
        scroller = new Scroller(context, new LinearInterpolator());
        // 初始化速度追踪类.
        velocityTracker = VelocityTracker.obtain();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event feeds the tracker so ACTION_UP can read the gesture's speed; the clear() at
        // the end of ACTION_UP resets it for the next gesture.
        velocityTracker.addMovement(event);

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A row is picked up only when none is open or animating; its itemLayout, adapter
                // position and delete button width are cached for the MOVE and UP events that
                // follow.
                if (swipeState == 0) {
                    View view = findChildViewUnder(x, y);
                    if (view != null) {
                        MyViewHolder viewHolder = (MyViewHolder) getChildViewHolder(view);
                        itemLayout = viewHolder.itemLayout;
                        position = viewHolder.getAdapterPosition();
                        deleteButton = (TextView) itemLayout.findViewById(R.id.item_delete);
                        deleteWidth = deleteButton.getWidth();
                        // The click reads the position field when it fires, which by then holds
                        // the row of the latest ACTION_DOWN.
                        deleteButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 回调删除,参数是adapter中的位置
                                listener.onItemDelete(position);
                                // 点击后重置view到初始位置
                                itemLayout.scrollTo(0, 0);
                                swipeState = 0;
                            }
                        });
                    } else {
                        return false;
                    }
                } else if (swipeState == 3) {
                    // An open row sits at scrollX == deleteWidth, so -deleteWidth returns it to 0
                    // over 200 ms (width 180: 180 to 0). State 1 lets computeScroll set 0 when the
                    // scroller finishes. Returning false makes this tap only close the row.
                    scroller.startScroll(itemLayout.getScrollX(), 0, -deleteWidth, 0, 200);
                    invalidate();
                    swipeState = 1;
                    isAnimating = true;
                    return false;
                } else {
                    // States 1 and 2 mean a snap is still animating, so the touch is declined
                    // until computeScroll settles the state.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 计算手指移动的偏移量
                int dX = downX - x;
                int dY = downY - y;
                // 获取当前itemLayout的偏移量
                int scrollX = itemLayout.getScrollX();
                // 防止斜着滑动也可以滑开
                if (Math.abs(dX) > Math.abs(dY)) {
                    // itemLayout滑动
                    isMoved = true;
                    // The row is kept within [0, deleteWidth]: with deleteWidth 180 and scrollX
                    // 150, a dX of 40 would reach 190, so it is pinned at 180. These clamp
                    // branches return true before super.onTouchEvent, so the list does not scroll
                    // on that event.
                    if (scrollX + dX <= 0) {
                        itemLayout.scrollTo(0, 0);
                        return true;
                    } else if (scrollX + dX >= deleteWidth) {
                        itemLayout.scrollTo(deleteWidth, 0);
                        return true;
                    } else {
                        itemLayout.scrollBy(dX, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 没有移动且列表未拖动,表示点击事件
                if (event.getAction() == MotionEvent.ACTION_UP && !isMoved && !isDragging && listener!= null) {
                    // Reached only for a tap: ACTION_UP with no horizontal drag (isMoved) and no
                    // list drag (isDragging); the cached itemLayout is reported as the clicked
                    // view.
                    listener.onItemClick(itemLayout, position);
                }
                // 置为false,不然会影响点击事件
                isMoved = false;
                // 计算滑动速度
                velocityTracker.computeCurrentVelocity(1000);
                // 获取手指抬起时x方向的速度
                float xVelocity = velocityTracker.getXVelocity();
                // 获取手指抬起时Y方向的速度
                float yVelocity = velocityTracker.getYVelocity();
                // 获取item的偏移量
                int sX = itemLayout.getScrollX();
                // 将要滑动的距离
                int willScrollX = 0;
                // 只有在速度达到最小阈值才进行左右滑动判定
                if (Math.abs(xVelocity) > 100 && Math.abs(xVelocity) > Math.abs(yVelocity)) {
                    // computeCurrentVelocity(1000) gives pixels per second. A mostly horizontal
                    // fling over 100 px/s decides by direction alone: negative (finger moving
                    // left) opens, positive closes, wherever the row sits.
                    if (xVelocity <= -100) {
                        // 向左滑动且速度大于阈值,显示删除按钮
                        willScrollX = deleteWidth - sX;
                        swipeState = 2;
                    } else if (xVelocity > 100) {
                        // 向右滑动且速度大于阈值,不显示删除按钮
                        willScrollX = -sX;
                        swipeState = 1;
                    }
                } else {
                    // Without a fling the row opens once half revealed: with deleteWidth 180, sX
                    // 90 opens since 90 >= 90, and sX 89 closes.
                    if (sX >= deleteWidth / 2) {
                        // 滑动距离超过删除按钮宽度一半的时候显示
                        willScrollX = deleteWidth - sX;
                        swipeState = 2;
                    } else if (sX < deleteWidth / 2) {
                        // 隐藏删除按钮
                        willScrollX = -sX;
                        swipeState = 1;
                    }
                }
                // willScrollX is the distance from sX to the target, so the 200 ms animation ends
                // at deleteWidth or 0; computeScroll finalizes swipeState afterwards.
                scroller.startScroll(sX, 0, willScrollX, 0, 200);
                isAnimating = true;
                invalidate();
                velocityTracker.clear();
                break;
        }
        downX = x;
        downY = y;
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Called while drawing; computeScrollOffset is true while the Scroller runs, so each frame
        // moves the row and invalidate requests the next frame.
        if (scroller.computeScrollOffset()) {
            itemLayout.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        } else if (isAnimating) {
            // 修改状态
            isAnimating = false;
            // 滑动结束的时候修改显示状态
            if (swipeState == 1) {
                // 因为连续执行StartScroll，多次调用invalidate和computeScroll,判断条件isAnimating保证动画结束时只修改一次状态
                swipeState = 0;
            }
            if (swipeState == 2) {
                swipeState = 3;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Released on detach. The tracker is obtained again at the next touch.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // True only while the user drags the list, so a lift after scrolling the list is not
        // reported as a tap.
        isDragging = (state == SCROLL_STATE_DRAGGING);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
