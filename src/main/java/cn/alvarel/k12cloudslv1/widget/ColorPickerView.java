/*
 * Shows a colour swatch as a filled circle and, when checked, a white ring inset inside it. The
 * colour comes from attribute index 0, defaulting to opaque red, or from setBackgroundColor, and
 * getColor reads it back. initPaints copies the colour into the fill paint, so it must run after
 * the colour is read.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import cn.alvarel.k12cloudslv1.R;

import cn.alvarel.k12cloudslv1.utils.DisplayUtil;

/**
 * 选色器
 */
public class ColorPickerView extends View {

    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();

    private Context context;
    private boolean checked = false;
    private int color = 0xFFFF0000;

    /**
     * Applied in draw to turn on anti-aliasing and bitmap filtering for what this view paints.
     */
    PaintFlagsDrawFilter drawFilter =new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

    /**
     * This constructor has no attributes, so the swatch keeps the default red.
     */
    public ColorPickerView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray custom = this.context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ColorPickerView, 0, 0);
        try {
            this.color = custom.getColor(0, 0xFFFF0000);
        } finally {
            custom.recycle();
        }

        initPaints();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray custom = this.context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ColorPickerView, defStyleAttr, 0);
        try {
            this.color = custom.getColor(0, 0xFFFF0000);
        } finally {
            custom.recycle();
        }

        initPaints();
    }

    private void initPaints() {
        fillPaint.setColor(this.color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DisplayUtil.dpToPx(context, 2));
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-applies the size that super.onMeasure already chose; the view adds no size rule of
        // its own.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        fillPaint.setColor(this.color);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // The radius is half the height, so the circle fits a view that is at least as wide as it
        // is tall.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, fillPaint);
        if (checked) {
            // The 2dp white ring is drawn 3dp inside the edge of the fill.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2 - DisplayUtil.dpToPx(context, 3), strokePaint);
        }
        // super.draw runs after the circles, so any background or content of the View itself is
        // painted on top of them.
        super.draw(canvas);
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public int getColor() {
        return color;
    }
}
