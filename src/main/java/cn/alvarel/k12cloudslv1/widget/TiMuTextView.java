/*
 * Paints a filled anti-aliased circle behind the usual TextView text, centred in the view with a
 * radius of half its width; the circle is drawn before super.onDraw so the text lands on top.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TiMuTextView extends AppCompatTextView {

    private Paint fillPaint;

    public TiMuTextView(Context context) {
        this(context, null);
    }

    public TiMuTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TiMuTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL); //设置实心效果
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //首先绘制圆形背景
        int width = getWidth();
        int height = getHeight();
        // Integer division rounds odd sizes down, and a view shorter than it is wide has the
        // circle clipped at top and bottom.
        canvas.drawCircle(width/2,height/2,width/2,fillPaint);
        super.onDraw(canvas);
    }
}
