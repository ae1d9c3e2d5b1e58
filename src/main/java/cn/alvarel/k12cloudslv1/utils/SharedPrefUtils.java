package cn.alvarel.k12cloudslv1.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * 首选项存储工具类
 */
public class SharedPrefUtils {

    /**
     * Cached on first use and kept for the whole process, so the Context passed to later calls is
     * ignored. If remove runs first, the cached instance is opened with MODE_PRIVATE instead of
     * MODE_MULTI_PROCESS.
     */
    private static SharedPreferences prefs;
    private static String TAG = SharedPrefUtils.class.getSimpleName();
    private static String prefsName = "alvarel_2d_config";

    public static void putBoolean(Context ctx, String key, boolean value) {
        if (prefs == null) prefs = getPrefs(ctx, prefsName);
        // commit writes synchronously, and its result is ignored here and in the other setters.
        prefs.edit().putBoolean(key, value).commit();
    }

    public static void putString(Context ctx, String key, String value) {
        if (prefs == null) prefs = getPrefs(ctx, prefsName);
        prefs.edit().putString(key, value).commit();
    }

    public static void remove(Context ctx, String key) {
        if (prefs == null) prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefs.edit().remove(key).commit();
    }

    public static void putLong(Context ctx, String key, long value) {
        if (prefs == null) prefs = getPrefs(ctx, prefsName);
        prefs.edit().putLong(key, value).commit();
    }

    public static void putInt(Context ctx, String key, int value) {
        if (prefs == null) prefs = getPrefs(ctx, prefsName);
        prefs.edit().putInt(key, value).commit();
    }

    public static String getString(Context ctx, String key, String defaultValue) {
        if (prefs == null) prefs = getPrefs(ctx, prefsName);
        return prefs.getString(key, defaultValue);
    }

    public static int getInt(Context ctx, String key, int defaultValue) {
        if (prefs == null) prefs = getPrefs(ctx, prefsName);
        return prefs.getInt(key, defaultValue);
    }

    public static long getLong(Context ctx, String key, long defaultValue) {
        if (prefs == null) prefs = getPrefs(ctx, prefsName);
        return prefs.getLong(key, defaultValue);
    }

    public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
        if (prefs == null) prefs = getPrefs(ctx, prefsName);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * value must be serializable; otherwise the IOException is caught and nothing is stored. The
     * serialized bytes pass through Base64.encodeBase64 before being kept as a string.
     */
    public static void putObject(Context ctx, String key, Object value) {
        if (prefs == null) prefs = getPrefs(ctx, prefsName);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(value);
            String str = new String(Base64.encodeBase64(byteArrayOutputStream.toByteArray()));
            prefs.edit().putString(key, str).commit();
            objectOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses putObject through Base64.decodeBase64. Returns null when the key is missing or empty, or when
     * reading fails, and the caller must cast the result.
     */
    public static Object getObject(Context ctx, String key) {
        if (prefs == null) prefs = getPrefs(ctx, prefsName);
        Object value = null;
        String base64Object = prefs.getString(key, null);
        if (!TextUtils.isEmpty(base64Object)) {
            byte[] base2Byte = Base64.decodeBase64(base64Object.getBytes());
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(base2Byte);
            try {
                ObjectInputStream objectOutputStream = new ObjectInputStream(byteArrayInputStream);
                value = objectOutputStream.readObject();
                objectOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    private static SharedPreferences getPrefs(Context ctx, String prefsName) {
        return ctx.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
    }
}
