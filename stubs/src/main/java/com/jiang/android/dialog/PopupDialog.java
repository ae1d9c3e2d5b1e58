package com.jiang.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Replacement for the unserved library com.jiang.android.dialog (popup list dialogs):
 * a RecyclerView in a rounded box with an arrow on top, shown in a Dialog placed under an
 * anchor view. The views are built in code.
 */
public class PopupDialog {

    /** Gap between the anchor and the popup, as a share of the anchor's height. */
    public static float offsetRatio = 0f;

    private final PopupDialogBuilder builder;
    private final Dialog dialog;
    private final RecyclerView recyclerView;
    private final Arrow arrow;

    PopupDialog(final PopupDialogBuilder builder) {
        this.builder = builder;
        Context context = builder.context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        arrow = new Arrow(context, builder.backgroundColor);
        root.addView(arrow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                builder.indicatorWidth));

        FrameLayout box = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (builder.maxHeight > 0) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(builder.maxHeight, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(builder.radius);
        box.setBackground(background);
        box.setPadding(builder.padding, builder.padding, builder.padding, builder.padding);
        box.setElevation(builder.elevation);

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(builder.layoutManager);
        recyclerView.setAdapter(builder.adapter);
        box.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                builder.height > 0 ? builder.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(builder.dimAmount);
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = builder.alpha;
            window.setAttributes(params);
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setOutsideCancelable(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setFocusable(boolean focusable) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        if (focusable) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /** Shows the popup centred under the anchor, the arrow pointing at it. */
    public void showAt(View anchor) {
        int width = popupWidth(anchor);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + (anchor.getWidth() - width) / 2 + builder.offset;
        show(anchor, x, location[1] + anchor.getHeight() + builder.offsetY, width);
    }

    /** Shows the popup under the anchor's left edge, shifted by xOff / yOff. */
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        show(anchor, location[0] + xOff, location[1] + anchor.getHeight() + yOff, popupWidth(anchor));
    }

    private int popupWidth(View anchor) {
        return builder.width > 0 ? builder.width : anchor.getWidth();
    }

    private void show(View anchor, int x, int y, int width) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        arrow.pointAt(location[0] + anchor.getWidth() / 2 - x);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = x;
            params.y = y + (int) (anchor.getHeight() * offsetRatio);
            params.width = width;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        dialog.show();
    }

    /** The triangle above the box, its tip over the anchor's centre. */
    private static class Arrow extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private int tipX = -1;

        Arrow(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        void pointAt(int x) {
            tipX = x;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int h = getHeight();
            if (h <= 0) {
                return;
            }
            int tip = tipX >= 0 && tipX <= getWidth() ? tipX : getWidth() / 2;
            path.reset();
            path.moveTo(tip - h, h);
            path.lineTo(tip, 0);
            path.lineTo(tip + h, h);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
