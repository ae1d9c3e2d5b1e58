/*
 * Tracks the app's activities in a static stack that callers fill with pushActivity. It also
 * remembers the last resumed activity through a weak reference set from the application's
 * lifecycle callbacks. The lookup and finish methods walk the stack by class or by name, and the
 * finish methods both call finish() and drop the entry. Only pushActivity creates the stack, so it
 * must run before getTopActivity, removeActivity or finishActivityOf.
 */
package cn.alvarel.k12cloudslv1;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

/**
 * Activity堆栈管理类
 */
public class ActivityStackManager {

    private static Stack<Activity> activityStack;
    private static ActivityStackManager instance;
    /**
     * Weak, so a resumed activity that is later destroyed can still be collected; get() then
     * yields null.
     */
    private WeakReference<Activity> currentActivityRef;

    public Activity getCurrentActivity() {
        return currentActivityRef != null ? currentActivityRef.get() : null;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivityRef = new WeakReference<>(activity);
    }

    private ActivityStackManager() {

    }

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }


    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }


    /**
     * Matches the fully qualified class name, e.g.
     * "cn.alvarel.k12cloudslv1.activity.CameraActivity", and returns false for an absent stack or
     * an empty name.
     */
    public boolean hasActivityNamed(String activityName) {
        boolean hasActivity = false;
        if (activityStack == null || activityStack.size() == 0 || TextUtils.isEmpty(activityName)) {
            return hasActivity;
        }

        for (int i = 0, size = activityStack.size(); i < size; ++i) {
            if (activityName.equals(activityStack.get(i).getClass().getName())) {
                hasActivity = true;
                break;
            }
        }
        return hasActivity;
    }

    public Activity getTopActivity() {
        return activityStack.lastElement();
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }


    /**
     * Compares classes exactly, so subclasses of cls are left alone; the iterator's remove keeps
     * the walk valid while entries are dropped.
     */
    public void finishActivityOf(Class<?> cls) {
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                LogUtil.logVerbose("finishActivity" + cls.getName());
                it.remove();
                activity.finish();
            }
        }
    }


    /**
     * Finishes activities in push order, then empties the stack in one step instead of removing
     * entries as it goes.
     */
    public void finishAllActivities() {
        if (activityStack == null || activityStack.size() == 0)
            return;
        int activityCount = activityStack.size();
        for (int i = 0; i < activityCount; i++) {
            if (activityStack.get(i) != null) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    public void finishAllQuietly(Context context) {
        try {
            finishAllActivities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
