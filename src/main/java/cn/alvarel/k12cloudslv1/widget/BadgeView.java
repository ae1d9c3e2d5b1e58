/*
 * A centered TextView whose background can be set from a color int, drawn as a new
 * GradientDrawable with corners rounded to 4dp.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 显示图标字或数字的小标记，背景是圆角色块
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * 背景改为该颜色的圆角块
     */
    public void setBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // density turns 4dp into pixels, for example 8px at density 2.0. The call below resolves
        // to View's setBackground(Drawable), not this int overload.
        drawable.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackground(drawable);
    }
}
