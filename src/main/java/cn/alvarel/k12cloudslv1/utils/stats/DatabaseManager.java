package cn.alvarel.k12cloudslv1.utils.stats;

import android.content.Context;

public class DatabaseManager {
    private static volatile StorageUtil instance = null;

    /**
     * The first call creates the instance; every call returns that one.
     */
    public static StorageUtil getInstance(final Context context) {
        synchronized (DatabaseManager.class) {
            if (instance == null) {
                synchronized (DatabaseManager.class) {
                    instance = new StorageUtil(context);
                }
            }
            return instance;
        }
    }
}
