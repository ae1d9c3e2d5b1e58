/*
 * Only touch interception is wrapped in a try block; onTouchEvent and all other behaviour are the
 * stock ViewPager.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pages. A pinch inside a PhotoView can hand the pager a pointer index it
 * no longer tracks; ViewPager then throws IllegalArgumentException, which is swallowed here so
 * the gesture just isn't intercepted.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false leaves the event to the child page, so the pinch carries on inside
            // the PhotoView instead of crashing the app.
            return false;
        }
    }
}
