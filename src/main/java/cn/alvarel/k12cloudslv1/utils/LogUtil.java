package cn.alvarel.k12cloudslv1.utils;

public class LogUtil {

    private static boolean logEnabled;

    static {
        logEnabled = true;
        // The later assignment wins, so every log method here does nothing.
        logEnabled = false;
        // The flag is also copied into a_2.a when the class loads.
        com.apkfuns.logutils.a_2.a = logEnabled;
    }

    public static void logVerbose(String str) {
        if (logEnabled) {
            com.apkfuns.logutils.a_2.c(str);
        }
    }

    public static void logDebug(String str) {
        if (logEnabled) {
            com.apkfuns.logutils.a_2.b(str);
        }
    }

    public static void logInfo(String str) {
        if (logEnabled) {
            com.apkfuns.logutils.a_2.d(str);
        }
    }

    public static void logObject(String object) {
        if (logEnabled) {
            com.apkfuns.logutils.a_2.a((Object) object);
        }
    }

    public static void logWarning(String str) {
        if (logEnabled) {
            com.apkfuns.logutils.a_2.a(str);
        }
    }
}
