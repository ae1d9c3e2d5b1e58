/*
 * Lets each row of a list slide left to reveal a delete button. A down touch on a closed list
 * picks the row under the finger and records its itemLayout, position and button width. Moves
 * scroll that layout horizontally between 0 and the button width. Up or cancel starts a Scroller
 * animation, either by fling direction or by snapping at the halfway point, and computeScroll
 * applies it frame by frame before settling state. While a row is open, the next down closes it
 * and consumes nothing more of that gesture. Row 0 gets a width of 0 so it never opens.
 */
package cn.alvarel.k12cloudslv1.widget.deleteView;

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
import cn.alvarel.k12cloudslv1.widget.removeitemrecyclerview.OnItemClickListener;

public class DeleteRecyclerView extends RecyclerView {
    /**
     * True while the list itself is being dragged, so lifting after a drag does not count as a
     * click.
     */
    private boolean isScrolling;
    private Context context;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    // 0 关闭, 1 正在关闭, 2 正在打开, 3 已打开
    private int state;
    private LinearLayout contentLayout;
    private TextView deleteButton;
    /**
     * How far the current row may scroll to show its button; 0 for row 0.
     */
    private int deleteWidth;
    /**
     * Point of the previous handled event, not only of the down; each move scrolls by the
     * difference from it.
     */
    private int downX;
    private int downY;
    private OnItemClickListener listener;
    private int position;
    /**
     * Set when an animation starts so that, once it ends, computeScroll turns the in-between state
     * into a final one exactly once.
     */
    private boolean needsSettle;
    private boolean isMoved;
    public DeleteRecyclerView(Context context) {
        this(context, null);
    }

    public DeleteRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        scroller = new Scroller(context, new LinearInterpolator());
        // Obtained here and again in onAttachedToWindow, released in onDetachedFromWindow.
        velocityTracker = VelocityTracker.obtain();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every event is fed in so the velocity computed on up covers the whole gesture.
        velocityTracker.addMovement(e);
        int x = (int) e.getX();
        int y = (int) e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a fully closed list starts a new swipe.
                if (state == 0) {
                    View child = findChildViewUnder(x, y);
                    if (child != null) {
                        // The cast requires the adapter to create DeleteViewHolder rows.
                        DeleteViewHolder holder = (DeleteViewHolder) getChildViewHolder(child);
                        contentLayout = holder.itemLayout;
                        position = holder.getAdapterPosition();
                        deleteButton = (TextView) contentLayout.findViewById(R.id.item_delete);
                        // Row 0 gets zero width, so moves clamp it at 0 and it cannot open.
                        if (position == 0) {
                            deleteWidth = 0;
                        } else {
                            deleteWidth = deleteButton.getWidth();
                        }
                        // The listener is attached again on each down and reads position and
                        // contentLayout when clicked, i.e. the row last touched.
                        deleteButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onItemDelete(position);
                                contentLayout.scrollTo(0, 0);
                                state = 0;
                            }
                        });
                    } else {
                        // Returning false on down means the rest of this gesture is not delivered
                        // to this view.
                        return false;
                    }
                } else {
                    // An open row is animated closed by -deleteWidth, and the gesture is consumed;
                    // a down during an open or close animation (state 1 or 2) is simply ignored.
                    if (state == 3) {
                        scroller.startScroll(contentLayout.getScrollX(), 0, -deleteWidth, 0, 200);
                        invalidate();
                        state = 1;
                        needsSettle = true;
                    }
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // dx is positive when the finger moves left, which raises scrollX and reveals the
                // button; e.g. with width 200, scrollX 180 and dx 30, the sum 210 clamps to 200.
                int dx = downX - x;
                int dy = downY - y;
                int oldX = contentLayout.getScrollX();
                if (Math.abs(dx) > Math.abs(dy)) {
                    isMoved = true;
                    if (oldX + dx <= 0) {
                        contentLayout.scrollTo(0, 0);
                        return true;
                    }
                    if (oldX + dx >= deleteWidth) {
                        contentLayout.scrollTo(deleteWidth, 0);
                        return true;
                    }
                    contentLayout.scrollBy(dx, 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A click needs an up with no horizontal move while the list is not dragging;
                // cancel never clicks.
                if (e.getAction() == MotionEvent.ACTION_UP && !isMoved && !isScrolling && listener != null) {
                    listener.onItemClick(contentLayout, position);
                }
                isMoved = false;
                // Velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity();
                float yVelocity = velocityTracker.getYVelocity();
                int startX = contentLayout.getScrollX();
                int finalX;
                float initialVelocity = 100;
                // A fling needs more than 100px/s horizontally and more horizontal than vertical
                // speed; leftward opens and rightward closes.
                if (Math.abs(xVelocity) > initialVelocity && Math.abs(xVelocity) > Math.abs(yVelocity)) {
                    if (xVelocity <= -initialVelocity) {
                        // finalX is a distance, not a target: from scrollX 50 with width 200 it
                        // scrolls 150 more.
                        finalX = deleteWidth - startX;
                        state = 2;
                    } else if (xVelocity > initialVelocity) {
                        finalX = -startX;
                        state = 1;
                    } else {
                        finalX = 0;
                    }
                } else {
                    // Without a fling the row snaps to the nearer end. Row 0 has width 0, so 0 >=
                    // 0 picks opening, which computeScroll then turns back to closed.
                    if (startX >= deleteWidth / 2) {
                        finalX = deleteWidth - startX;
                        state = 2;
                    } else if (startX < deleteWidth / 2) {
                        finalX = -startX;
                        state = 1;
                    } else {
                        finalX = 0;
                    }
                }
                // The Scroller only computes positions over 200ms; computeScroll moves the row.
                scroller.startScroll(startX, 0, finalX, 0, 200);
                needsSettle = true;
                invalidate();
                velocityTracker.clear();
                break;
        }
        // Stored after every handled event as the reference for the next move.
        downX = x;
        downY = y;
        // The event is still passed on so the list can scroll vertically.
        return super.onTouchEvent(e);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // The animation scrolls the row's layout, not the list, and each invalidate requests
            // the next frame.
            contentLayout.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        } else if (needsSettle) {
            needsSettle = false;
            // After the animation: closing (1) becomes closed (0), and opening (2) becomes open
            // (3), except on row 0, which returns to 0.
            if (state == 1) {
                state = 0;
            }
            if (state == 2) {
                if (position == 0) {
                    state = 0;
                } else {
                    state = 3;
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The tracker is released while detached; onAttachedToWindow obtains a new one if the view
        // comes back.
        velocityTracker.recycle();
        velocityTracker = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Uses the parameter, not the state field; 1 is RecyclerView's dragging state.
        isScrolling = state == 1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
