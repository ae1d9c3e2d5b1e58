package com.apkfuns.logutils;

import android.util.Log;

/**
 * Replacement for the unserved library com.apkfuns.logutils (a log helper): static log calls
 * handed on to android.util.Log, written only while configAllowLog is true.
 */
public class LogUtils {

    /**
     * One fixed tag for every message; the library builds each tag from the calling class and
     * method instead.
     */
    private static final String TAG = "LogUtils";

    public static boolean configAllowLog = true;

    public static void v(String message) {
        if (configAllowLog) {
            Log.v(TAG, String.valueOf(message));
        }
    }

    public static void d(String message) {
        if (configAllowLog) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void d(Object object) {
        if (configAllowLog) {
            Log.d(TAG, String.valueOf(object));
        }
    }

    public static void i(String message) {
        if (configAllowLog) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void w(String message) {
        if (configAllowLog) {
            Log.w(TAG, String.valueOf(message));
        }
    }
}
