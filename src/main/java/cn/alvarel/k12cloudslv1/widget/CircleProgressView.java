/*
 * Draws a ring-shaped progress indicator: a light grey full circle, a green arc over it that
 * sweeps clockwise from the top, and a check icon in the middle once progress reaches 100.
 * onSizeChanged derives the stroke width and the arc bounds from the view size. onDraw paints the
 * circle, the arc and the icon in that order, and setProgress clamps the value and triggers a
 * redraw.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.AttributeSet;
import android.view.View;

import cn.alvarel.k12cloudslv1.R;

public class CircleProgressView extends View {
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int strokeWidth = 0;
    /**
     * Kept within 0..100. Once it reaches 100, setProgress ignores every later call.
     */
    private int progress = 0;
    private Paint bgPaint;
    private Paint progressPaint;
    private Path arcPath = new Path();
    private RectF arcRect = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setAntiAlias(true);
        bgPaint.setDither(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(Color.parseColor("#f3f3f3"));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.parseColor("#72de70"));
    }

    public void setProgress(int progress) {
        // The guard latches completion: after setProgress(100), a call such as setProgress(30)
        // leaves progress at 100. Values outside the range are clamped, so setProgress(150) stores
        // 100 and setProgress(-5) stores 0.
        if (this.progress != 100) {
            if (progress < 0) {
                this.progress = 0;
            } else if (progress > 100) {
                this.progress = 100;
            } else {
                this.progress = progress;
            }
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The stroke is a twentieth of the width. With zero padding and a 200px width the stroke
        // is 10px and the rect spans 0..180. After drawProgressArc shifts it by 10, the arc sits
        // on 10..190, centred at 100 with radius 90, which matches the background circle.
        strokeWidth = viewWidth / 20;
        arcRect.left = getPaddingLeft();
        arcRect.top = getPaddingTop();
        arcRect.right = viewWidth - strokeWidth * 2;
        arcRect.bottom = viewHeight - strokeWidth * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackgroundCircle(canvas);
        drawProgressArc(canvas);
        if (progress == 100) {
            drawCheckMark(canvas);
        }
    }

    /**
     * The clip keeps the icon inside the ring's inner area. The icon is centred using the canvas's
     * own width and height.
     */
    private void drawCheckMark(Canvas canvas) {
        canvas.save();
        canvas.clipRect(getPaddingLeft() + strokeWidth * 2, getPaddingTop() + strokeWidth * 2,
                viewWidth - strokeWidth * 2, viewHeight - strokeWidth * 2);
        Bitmap iconBmp = loadCheckIcon(getContext(), R.drawable.ic_check_24dp);
        canvas.drawBitmap(iconBmp, canvas.getWidth() / 2 - iconBmp.getWidth() / 2, canvas.getHeight() / 2 - iconBmp.getHeight() / 2, progressPaint);
        canvas.restore();
    }

    /**
     * Renders the drawable into a new ARGB_8888 bitmap at its intrinsic size. onDraw calls this on
     * every frame at full progress, so each draw creates a fresh bitmap.
     */
    public static Bitmap loadCheckIcon(Context context, @DrawableRes int icon) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, icon);
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    private void drawProgressArc(Canvas canvas) {
        progressPaint.setStrokeWidth(strokeWidth);
        arcPath.reset();
        // The sweep is progress times 3.6 degrees, starting at -90, the 12 o'clock point. For
        // example, progress 25 sweeps 90 degrees, ending at 3 o'clock.
        arcPath.addArc(arcRect, -90, progress * 1.0f / 100 * 360);
        arcPath.offset(getPaddingLeft() + strokeWidth, getPaddingTop() + strokeWidth);
        canvas.drawPath(arcPath, progressPaint);
    }

    private void drawBackgroundCircle(Canvas canvas) {
        bgPaint.setStrokeWidth(strokeWidth);
        // Integer halves of the size give the centre. The radius is pulled in by one stroke width
        // so that the stroke fits inside the view: with width 200 and stroke 10, the radius is 90
        // and the stroke reaches out to 95.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2 - strokeWidth, bgPaint);
    }
}
