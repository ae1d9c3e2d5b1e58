/*
 * Holds question-type lists and a key in static fields for the running process, and wraps
 * SharedPrefUtils object storage for values that must outlive it. clearCache nulls all three
 * fields.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.content.Context;

import cn.alvarel.k12cloudslv1.response.QuesionTypeModel;

import java.util.List;

public class SessionCache {

    public static List<QuesionTypeModel> cachedQuestionTypes;
    public static List<QuesionTypeModel> questionTypes;
    public static String cachedKey;

    public static <T> void saveValue(Context context, T value, String key) {
        SharedPrefUtils.putObject(context,key,value);
    }


    /**
     * Because the cast is unchecked, a wrong T fails with ClassCastException where the caller uses
     * the value.
     */
    public static <T> T loadValue(Context context, String key) {
        return (T) SharedPrefUtils.getObject(context,key);
    }


    public static void removeValue(Context context, String key) {
        SharedPrefUtils.remove(context,key);
    }


	public static void clearCache() {
		questionTypes = null;
		cachedQuestionTypes = null;
		cachedKey = null;
	}
}
