package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Replacement for the unserved library com.sevenheaven.segmentcontrol (a segmented control):
 * a row of equal segments with one label each, the selected one filled. A tap on a segment
 * selects it and tells the listener its index, as a view's click does, clickable or not. On a
 * dark background that the layout gives (a top bar) the segments are drawn in white.
 */
public class SegmentControl extends View {

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private static final int COLOR = Color.rgb(33, 150, 243);

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String[] texts = new String[0];
    private int selectedIndex;
    private OnSegmentControlClickListener listener;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        setClickable(true);
        // the labels a layout gives as app:texts="A|B"
        String labels = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "texts");
        // Only app:texts is read from the layout here; the library's control also reads attributes
        // such as colors, cornerRadius and direction, which this stub ignores: it always lays the
        // segments out in a row, draws square corners and takes its colour from the parent's
        // background.
        if (labels != null) {
            texts = labels.split("\\|");
        }
    }

    public void setText(String... texts) {
        this.texts = texts != null ? texts : new String[0];
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float padding = textPaint.getTextSize();
        int width = 0;
        for (String text : texts) {
            width = Math.max(width, (int) (textPaint.measureText(text) + 2 * padding));
        }
        setMeasuredDimension(resolveSize(width * texts.length, widthMeasureSpec),
                resolveSize((int) (textPaint.getTextSize() * 2.2f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (texts.length == 0) {
            return;
        }
        float inset = linePaint.getStrokeWidth() / 2;
        float segment = (getWidth() - 2 * inset) / texts.length;
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        int back = backgroundColor();
        int color = Color.luminance(back) < 0.5f ? Color.WHITE : COLOR;
        linePaint.setColor(color);
        fillPaint.setColor(color);
        for (int i = 0; i < texts.length; i++) {
            rect.set(inset + i * segment, inset, inset + (i + 1) * segment, getHeight() - inset);
            boolean selected = i == selectedIndex;
            if (selected) {
                canvas.drawRect(rect, fillPaint);
            }
            canvas.drawRect(rect, linePaint);
            textPaint.setColor(selected ? (color == COLOR ? Color.WHITE : back) : color);
            canvas.drawText(texts[i], rect.centerX(), baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || texts.length == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() * texts.length / Math.max(1, getWidth()));
            if (index >= 0 && index < texts.length) {
                selectedIndex = index;
                invalidate();
                if (listener != null) {
                    listener.onSegmentControlClick(index);
                }
            }
        }
        return true;
    }

    /** The plain colour of the nearest parent that the layout gives a background, else white. */
    private int backgroundColor() {
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            Drawable background = ((View) parent).getBackground();
            if (background instanceof ColorDrawable) {
                return ((ColorDrawable) background).getColor();
            }
        }
        return Color.WHITE;
    }
}
