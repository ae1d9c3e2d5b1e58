/*
 * A TextView that sets its typeface to the font in the asset "iconfont/fontello.ttf", so its
 * characters render as glyphs from that font.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconTextView extends TextView {
    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyIconFont();
    }

    private void applyIconFont() {
        // Each new view loads the font file from assets again.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "iconfont/fontello.ttf"));
    }
}
