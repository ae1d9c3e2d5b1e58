package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Replacement for the unserved library cn.carbswang.android.numberpickerview (a number picker):
 * shows a list of display values as a wheel, the picked one in the middle between its
 * neighbours. Dragging up or down moves the pick one value per row height (wrapping around) and
 * tells the listener the old and new index. Values are indexes into the display values.
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    /**
     * Always three rows, with a fixed text size and fixed colours; the library reads these from
     * XML attributes, which this stub only hands to View.
     */
    private static final int SHOWN_ROWS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private String[] displayedValues = new String[0];
    private int value;
    private float dragOffset;
    private float lastY;
    private OnValueChangeListener listener;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Replaces the values shown; the pick stays where it was when it still fits, else goes to 0. */
    public void refreshByNewDisplayedValues(String[] values) {
        displayedValues = values != null ? values : new String[0];
        if (value >= displayedValues.length) {
            value = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setValue(int value) {
        if (value >= 0 && value < displayedValues.length) {
            this.value = value;
            dragOffset = 0;
            invalidate();
        }
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        return getHeight() > 0 ? getHeight() / (float) SHOWN_ROWS : textSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize);
        int width = 0;
        for (String text : displayedValues) {
            width = Math.max(width, (int) paint.measureText(text));
        }
        setMeasuredDimension(resolveSize(width + (int) (2 * textSize), widthMeasureSpec),
                resolveSize((int) (textSize * 2 * SHOWN_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = displayedValues.length;
        if (count == 0) {
            return;
        }
        float row = rowHeight();
        float centre = getHeight() / 2f + dragOffset;
        for (int i = -SHOWN_ROWS / 2 - 1; i <= SHOWN_ROWS / 2 + 1; i++) {
            int index = ((value + i) % count + count) % count;
            float y = centre + i * row;
            boolean picked = i == 0;
            paint.setTextSize(picked ? textSize * 1.2f : textSize);
            paint.setColor(picked ? Color.rgb(33, 150, 243) : Color.GRAY);
            canvas.drawText(displayedValues[index], getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (displayedValues.length == 0 || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                float row = rowHeight();
                while (dragOffset > row / 2) {
                    dragOffset -= row;
                    step(-1);
                }
                while (dragOffset < -row / 2) {
                    dragOffset += row;
                    step(1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void step(int delta) {
        int count = displayedValues.length;
        int old = value;
        value = ((value + delta) % count + count) % count;
        // Reported once for each row crossed while the finger moves, and releasing snaps straight
        // back with no fling. The library also flings and animates the snap, and reports to this
        // listener only once scrolling has settled.
        if (listener != null) {
            listener.onValueChange(this, old, value);
        }
    }
}
