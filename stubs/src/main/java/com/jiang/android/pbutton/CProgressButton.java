package com.jiang.android.pbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Replacement for the unserved library com.jiang.android.pbutton (a progress button):
 * a text button that shows the label of its state from a shared label table, or, while a
 * transfer runs, the percentage with a bar filling from the left.
 */
public class CProgressButton extends TextView {

    private static String[] labels = new String[0];

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = -1;

    public CProgressButton(Context context) {
        this(context, null);
    }

    public CProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        barPaint.setColor(Color.argb(90, 33, 150, 243));
    }

    /** The label shown for each state: state n shows labels[n]. */
    public static void initLabels(String[] table) {
        labels = table != null ? table : new String[0];
    }

    public void setState(int state) {
        setState(state, false);
    }

    /** Shows the label of the state (animate: the change is drawn at once either way). */
    public void setState(int state, boolean animate) {
        this.progress = -1;
        setText(state >= 0 && state < labels.length ? labels[state] : String.valueOf(state));
        invalidate();
    }

    /** Starts showing progress, from 0%. */
    public void startProgress() {
        setProgress(0);
    }

    /** Shows a transfer at the given percent (0..100). */
    public void setProgress(int percent) {
        progress = Math.max(0, Math.min(100, percent));
        setText(progress + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress >= 0) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), barPaint);
        }
        super.onDraw(canvas);
    }
}
