/*
 * Filters repeated clicks: a call reports a fast repeat only when its view id equals that of the
 * last accepted click and fewer than threshold milliseconds have passed since it. The state is
 * static, so all callers share it.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.util.Log;

/**
 *
 * 过滤快速多次点击事件
 */

public class ClickFilter {
    private static long lastClickTime = System.currentTimeMillis();

    private static long threshold = 300;

    private static int lastViewId = -1;

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(-1, threshold);
    }

    /**
     * 判断是否是快速点击
     */
    public static boolean isFastDoubleClick(int viewId) {
        return isFastDoubleClick(viewId, threshold);
    }

    /**
     * 是否快速点击： view一致且时间小于指定的threshold毫秒
     *
     * @param threshold 单位：毫秒
     */
    public static boolean isFastDoubleClick(int viewId, long threshold) {
        boolean flag;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;

        // Rejected clicks do not move lastClickTime; on one view, clicks at 0, 200 and 350 ms give
        // false, true, false.
        if(lastViewId == viewId && (lastClickTime > 0) && (timeD < threshold)) {
            flag = true;
            Log.v("isFastDoubleClick","短时间内按钮多次触发");
        }else{
            lastClickTime = time;
            lastViewId = viewId;
            flag = false;
        }
        return flag;
    }
}
