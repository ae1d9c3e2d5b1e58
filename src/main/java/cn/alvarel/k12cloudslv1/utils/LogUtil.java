/*
 * Wraps the LogUtils level methods behind one static flag, and each method forwards its message
 * only while logEnabled is true.
 */
package cn.alvarel.k12cloudslv1.utils;

public class LogUtil {

    private static boolean logEnabled;

    static {
        logEnabled = true;
        // The second assignment wins, so the flag ends false and every method below does nothing.
        logEnabled = false;
        // The flag is also copied into LogUtils.configAllowLog when the class loads.
        com.apkfuns.logutils.LogUtils.configAllowLog = logEnabled;
    }

    public static void logVerbose(String str) {
        if (logEnabled) {
            com.apkfuns.logutils.LogUtils.v(str);
        }
    }

    public static void logDebug(String str) {
        if (logEnabled) {
            com.apkfuns.logutils.LogUtils.d(str);
        }
    }

    public static void logInfo(String str) {
        if (logEnabled) {
            com.apkfuns.logutils.LogUtils.i(str);
        }
    }

    public static void logObject(String object) {
        if (logEnabled) {
            // The cast makes the call resolve to the LogUtils.d overload that takes an Object.
            com.apkfuns.logutils.LogUtils.d((Object) object);
        }
    }

    public static void logWarning(String str) {
        if (logEnabled) {
            com.apkfuns.logutils.LogUtils.w(str);
        }
    }
}
