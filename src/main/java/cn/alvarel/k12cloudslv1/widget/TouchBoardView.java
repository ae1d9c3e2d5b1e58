/*
 * Turns touches into a touchpad-style surface: it draws a dark background and centres a point
 * image under one or two fingers. onTouchEvent records finger positions and the touch mode, then
 * requests a redraw that onDraw renders from that shared state. Each move reports the pixel change
 * since the previous event to the listener, along with the finger count. On release, a press that
 * stayed within the touch slop also counts as a click.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.alvarel.k12cloudslv1.R;

public class TouchBoardView extends View {
    public static final String TAG = TouchBoardView.class.getSimpleName();

    /**
     * Last recorded position of the primary finger; each ACTION_MOVE measures its delta from here
     * before overwriting it, so skipping an update would make the next delta jump.
     */
    private float curX = 0, curY = 0;
    /**
     * Position of the second finger, drawn only in DOUBLE mode.
     */
    private float secondX = 0, secondY = 0;

    private Bitmap pointBitmap;
    /**
     * Half the bitmap width, used to centre the image on the finger; a 40 px wide image gives 20,
     * so a touch at (100, 100) draws from (80, 80). The width is used for both axes.
     */
    private int pointRadius = 0;

    private int backgroundColor = Color.parseColor("#212121");

    /**
     * Selects what onDraw paints: nothing for NONE, one image for SINGLE, two for DOUBLE.
     */
    private TouchMode touchMode = TouchMode.NONE;

    public PointMoveListener pointMoveListener;

    /**
     * Kept only for the first size in which both sides are nonzero; later resizes leave them
     * unchanged.
     */
    private int viewWidth, viewHeight;
    /**
     * Press position, compared with the release position to decide whether the gesture was a tap.
     */
    private float downX, downY;
    private float moveDx, moveDy;

    public enum TouchMode {
        SINGLE, NONE, DOUBLE
    }

    public TouchBoardView(Context context) {
        super(context);
        loadPointBitmap();
    }

    public TouchBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPointBitmap();
    }

    public TouchBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadPointBitmap();
    }

    /**
     * Called from every constructor so pointRadius is set before the first draw; the cast requires
     * the resource to be a bitmap image.
     */
    private void loadPointBitmap() {
        final Drawable pointDrawable = getResources().getDrawable(R.mipmap.touch_board_point);
        pointBitmap = ((BitmapDrawable) pointDrawable).getBitmap();
        pointRadius = pointBitmap.getWidth() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);

        if (pointBitmap != null && !pointBitmap.isRecycled() && touchMode != TouchMode.NONE) {
            if (touchMode == TouchMode.SINGLE) {
                canvas.drawBitmap(pointBitmap, curX - pointRadius, curY - pointRadius, null);
            }
            if (touchMode == TouchMode.DOUBLE) {
                canvas.drawBitmap(pointBitmap, curX - pointRadius, curY - pointRadius, null);
                canvas.drawBitmap(pointBitmap, secondX - pointRadius, secondY - pointRadius, null);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = w;
            viewHeight = h;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (pointerCount < 2) {
                    touchMode = TouchMode.SINGLE;
                } else {
                    touchMode = TouchMode.DOUBLE;
                }
                // The press point seeds both the tap check and the first move delta.
                curX = event.getX();
                curY = event.getY();
                downX = curX;
                downY = curY;
                postInvalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:{
                touchMode = TouchMode.NONE;
                // When a finger lifts, the primary position moves to pointer index 1 so the next
                // move delta starts from a finger that is still down.
                curX = event.getX(1);
                curY = event.getY(1);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The delta is taken against the previous event; a previous x of 100 and a current
                // x of 112 give dx = 12. With two fingers, getX() reads pointer 0.
                moveDx = event.getX() - curX;
                moveDy = event.getY() - curY;
                if (pointMoveListener != null) {
                    pointMoveListener.onPointMove(moveDx , moveDy, pointerCount);
                }

                if (pointerCount < 2) {
                    touchMode = TouchMode.SINGLE;
                    curX = event.getX();
                    curY = event.getY();
                } else {
                    touchMode = TouchMode.DOUBLE;
                    curX = event.getX(0);
                    curY = event.getY(0);
                    secondX = event.getX(1);
                    secondY = event.getY(1);
                }

                postInvalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                curX = event.getX();
                curY = event.getY();
                touchMode = TouchMode.NONE;

                // A tap needs the release within the touch slop of the press on both axes; any
                // drag suppresses it. onPointClick fires before onTouchUp.
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // With a slop of 8 px, a press at x 100 released at x 105 differs by 5 < 8 and
                // counts as a tap; a release at x 110 does not.
                if (Math.abs(downX - curX) < touchSlop && Math.abs(downY - curY) < touchSlop) {
                    // 点击事件回调
                    if (pointMoveListener != null) {
                        pointMoveListener.onPointClick(curX, curY);
                    }
                }

                if (pointMoveListener != null) {
                    pointMoveListener.onTouchUp();
                }

                postInvalidate();
                break;
            }
        }
        // Consumes every event, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    public void setPointMoveListener(PointMoveListener listener){
        pointMoveListener = listener;
    }

    public interface PointMoveListener {
        void onPointClick(float x, float y);
        void onPointMove(float dx, float dy, int pointCount);
        void onTouchUp();
    }
}
