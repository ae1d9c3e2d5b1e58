/*
 * Draws a single filled dot of radius 10px in the chosen point colour, centred at half the view's
 * width both across and down. The colour stays 0, which is fully transparent, until setPointColor
 * is called.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    private Paint paint;
    private int pointColor;

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPointColor(int color) {
        // Does not invalidate, so the new colour appears on the next draw.
        pointColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint = new Paint();
        int r = getWidth() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pointColor);
        paint.setStrokeWidth(1);
        canvas.drawCircle(r, r, 10,paint);
        super.onDraw(canvas);
    }


}
