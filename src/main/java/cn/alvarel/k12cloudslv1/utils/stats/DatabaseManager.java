package cn.alvarel.k12cloudslv1.utils.stats;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DatabaseManager {
    private static volatile StorageUtil instance = null;
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue());

    /**
     * The instance is created on a background thread, so the first call may still return null.
     */
    public static StorageUtil getInstance(final Context context) {
        synchronized (DatabaseManager.class) {
            if (instance == null) {
                synchronized (DatabaseManager.class) {
                    // Each call made while instance is still null queues one more construction
                    // task. The single-thread executor runs these tasks one after another.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            instance = new StorageUtil(context);
                        }
                    });
                }
            }
            // The value is read before the queued task has run, so it is null until some earlier
            // task has finished.
            return instance;
        }
    }
}
