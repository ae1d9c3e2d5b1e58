/*
 * A SwitchCompat with no added behaviour; the constructor taking attributes lets it be inflated
 * from layout XML.
 */
package cn.alvarel.k12cloudslv1.widget.switchbutton;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * 设置页的开关
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
