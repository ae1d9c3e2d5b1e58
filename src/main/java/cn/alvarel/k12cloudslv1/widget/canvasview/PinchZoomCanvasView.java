/*
 * Extends PhotoView so pinch, pan and rotation stay with the library except in pen and rectangle
 * modes, where dispatchTouchEvent takes every event itself. Each touch point is mapped through the
 * inverse display matrix and appended to the newest Stroke. onDraw then replays all strokes
 * through the current display matrix. Strokes live only in memory and are removed by undo or
 * clear.
 */
package cn.alvarel.k12cloudslv1.widget.canvasview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 可缩放的批注画板。交互模式：1 移动缩放，3 只看（也可缩放），4 自由画笔，5 矩形。
 * 笔迹按原图坐标保存，随图片一起缩放、旋转；每笔的点通过 OnDrawPointsListener 以原图坐标报出。
 */
public class PinchZoomCanvasView extends PhotoView {

    public static final int MODE_MOVE = 1;
    /**
     * Any mode value other than 4 and 5, including 1 and 3, hands touches to PhotoView, so move
     * and view modes act the same in this class.
     */
    public static final int MODE_VIEW = 3;
    public static final int MODE_PEN = 4;
    public static final int MODE_RECTANGLE = 5;

    /**
     * Intended on-screen width in dp; each stroke divides it by the zoom at press time.
     */
    private static final float PEN_WIDTH_DP = 3;

    private final List<Stroke> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int interactionMode = MODE_MOVE;
    private int penColor = Color.RED;
    private boolean needKeepMatrix;
    private OnDrawPointsListener onDrawPointsListener;
    /**
     * startPoint holds the press position, the rectangle's fixed corner; lastPoint holds the
     * previous point, where each reported pen segment starts.
     */
    private final float[] startPoint = new float[2];
    private final float[] lastPoint = new float[2];

    public PinchZoomCanvasView(Context context) {
        this(context, null);
    }

    public PinchZoomCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public interface OnDrawPointsListener {
        void onDrawPoint(float pointX, float pointY);

        void onDrawLine(float startPointX, float startPointY, float endPointX, float endPointY);
    }

    public void setOnDrawPointsListener(OnDrawPointsListener listener) {
        this.onDrawPointsListener = listener;
    }

    public void setInteractionMode(int mode) {
        this.interactionMode = mode;
    }

    /**
     * 4 自由画笔，5 矩形
     */
    public void setPenMode(int mode) {
        this.interactionMode = mode;
    }

    public void setPenColor(int color) {
        this.penColor = color;
    }

    public int getPenColor() {
        return penColor;
    }

    /**
     * 笔数
     */
    public int getSize() {
        return strokes.size();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void clear() {
        strokes.clear();
        invalidate();
    }

    public void setBaseRotation(float degrees) {
        setRotationTo(degrees);
    }

    /**
     * 为 true 时换图保留当前的缩放和位置（两张图尺寸相同时）
     */
    public void setNeedKeepMatrix(boolean needKeepMatrix) {
        this.needKeepMatrix = needKeepMatrix;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The first image, or a null bitmap, skips this branch and gets PhotoView's default fit.
        if (needKeepMatrix && getDrawable() != null && bm != null) {
            Matrix oldMatrix = getDisplayMatrix();
            super.setImageBitmap(bm);
            // 新图的显示矩阵此时只含基础矩阵，补上原来的缩放和位移
            Matrix inverse = new Matrix();
            getDisplayMatrix().invert(inverse);
            oldMatrix.preConcat(inverse);
            setDisplayMatrix(oldMatrix);
        } else {
            super.setImageBitmap(bm);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (interactionMode != MODE_PEN && interactionMode != MODE_RECTANGLE) {
            return super.dispatchTouchEvent(event);
        }
        // Mapping comes before the switch, so every action works in image coordinates; with a
        // plain scale of 2 and no padding, touch (200, 100) becomes (100, 50).
        float[] point = toImagePoint(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                startPoint[0] = lastPoint[0] = point[0];
                startPoint[1] = lastPoint[1] = point[1];
                // At density 2 and zoom 2, 3dp is 6px, stored as 3 image units, which the display
                // matrix scales back to 6px on screen.
                Stroke stroke = new Stroke(penColor, PEN_WIDTH_DP * getResources().getDisplayMetrics().density / currentScale());
                stroke.path.moveTo(point[0], point[1]);
                // Added on every press, so a tap with no MOVE still counts in getSize and undo
                // removes it.
                strokes.add(stroke);
                if (interactionMode == MODE_PEN && onDrawPointsListener != null) {
                    onDrawPointsListener.onDrawPoint(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (strokes.isEmpty()) {
                    break;
                }
                Path path = strokes.get(strokes.size() - 1).path;
                if (interactionMode == MODE_PEN) {
                    path.lineTo(point[0], point[1]);
                    if (onDrawPointsListener != null) {
                        onDrawPointsListener.onDrawLine(lastPoint[0], lastPoint[1], point[0], point[1]);
                    }
                } else {
                    // The path is rebuilt from the press point on each move; min/max handles
                    // dragging up or left, so (50, 80) to (10, 120) gives left 10, top 80, right
                    // 50, bottom 120.
                    path.reset();
                    path.addRect(Math.min(startPoint[0], point[0]), Math.min(startPoint[1], point[1]),
                            Math.max(startPoint[0], point[0]), Math.max(startPoint[1], point[1]), Path.Direction.CW);
                }
                lastPoint[0] = point[0];
                lastPoint[1] = point[1];
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Rectangle corners are reported once, on release; pen mode already reported each
                // segment during MOVE.
                if (interactionMode == MODE_RECTANGLE && onDrawPointsListener != null) {
                    onDrawPointsListener.onDrawLine(startPoint[0], startPoint[1], point[0], point[1]);
                }
                break;
            default:
                break;
        }
        // Consumes every event in drawing modes, so PhotoView cannot zoom or pan while drawing;
        // extra pointers fall to default and are ignored.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (strokes.isEmpty()) {
            return;
        }
        canvas.save();
        // Padding is applied before the display matrix, mirroring toImagePoint, which subtracts it
        // before applying the inverse.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(getDisplayMatrix());
        for (Stroke stroke : strokes) {
            paint.setColor(stroke.color);
            paint.setStrokeWidth(stroke.width);
            canvas.drawPath(stroke.path, paint);
        }
        canvas.restore();
    }

    private float[] toImagePoint(float x, float y) {
        Matrix inverse = new Matrix();
        getDisplayMatrix().invert(inverse);
        float[] point = {x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(point);
        return point;
    }

    private float currentScale() {
        float[] values = new float[9];
        getDisplayMatrix().getValues(values);
        // Scale is the length of the matrix's first column, which holds under rotation: zoom 2
        // rotated 90° has scaleX 0 and skewY 2, giving 2. A zero scale falls back to 1 so the
        // width division never divides by zero.
        float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        return scale > 0 ? scale : 1;
    }

    /**
     * Color and width are fixed at press time, so later setPenColor calls or zoom changes leave
     * earlier strokes unchanged.
     */
    private static class Stroke {
        final int color;
        final float width;
        final Path path = new Path();

        Stroke(int color, float width) {
            this.color = color;
            this.width = width;
        }
    }
}
