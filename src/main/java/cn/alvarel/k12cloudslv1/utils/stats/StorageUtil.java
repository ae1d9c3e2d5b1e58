/*
 * Starts downloads through DownloadBuilder and fans their events out to registered StatCallbacks.
 * Progress goes only to whoever is registered at that moment and is dropped if nobody is.
 * Completions and errors go through report, which queues them in cachedStats while the callback
 * list is empty, so loadCachedStats can replay them later in arrival order. The callback list is
 * guarded by this object's lock, and delivery always iterates a copy, so callbacks may register or
 * unregister while being called.
 */
package cn.alvarel.k12cloudslv1.utils.stats;

import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

import cn.alvarel.k12cloudslv1.utils.DownloadBuilder;
import cn.alvarel.k12cloudslv1.utils.DownloadListener;

/**
 * 资源下载与存储空间检查。下载进度、成功和失败通过 StatCallback 报给登记的页面，
 * 没有页面登记时结果先缓存，loadCachedStats() 时再报出。
 */
public class StorageUtil {

    /** 外部存储至少要剩下的空间 */
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    private final Context context;
    private final List<StatCallback> callbacks = new ArrayList<>();
    /**
     * Each entry is a result array whose length marks success or failure, as deliver decodes it;
     * entries are removed only by loadCachedStats.
     */
    private final List<String[]> cachedStats = new ArrayList<>();

    public StorageUtil(Context context) {
        this.context = context;
    }

    /**
     * 外部存储已挂载且剩余空间足够
     */
    public static boolean hasEnoughSpace() {
        // A card that is unmounted or mounted read-only fails here before usable space is checked.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        return Environment.getExternalStorageDirectory().getUsableSpace() >= MIN_FREE_BYTES;
    }

    /**
     * Duplicates are detected with equals, so registering the same page twice still delivers each
     * event to it once.
     */
    public synchronized void register(StatCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void unregister(StatCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * 下载 url 到 savePath + fileName，进度、结果以 key 报出
     */
    public void download(String url, final String key, final String savePath, final String fileName) {
        // The application context is passed, so a long download holds no reference to an Activity.
        DownloadBuilder.create(context.getApplicationContext())
                .setUrl(url)
                .setSavePath(savePath)
                .setFileName(fileName)
                .setListener(new DownloadListener() {
                    @Override
                    public void onProgress(int progress) {
                        for (StatCallback callback : snapshot()) {
                            callback.reportCode(key, progress);
                        }
                    }

                    @Override
                    public void onComplete(String path) {
                        report(new String[]{key, savePath, fileName});
                    }

                    @Override
                    public void onError(String err) {
                        report(new String[]{key, fileName});
                    }
                })
                .start();
    }

    /**
     * 把没有页面接收时缓存下来的下载结果报给现在登记的页面
     */
    public void loadCachedStats() {
        List<String[]> stats;
        synchronized (this) {
            if (callbacks.isEmpty()) {
                return;
            }
            // Copies and clears the queue under the lock, then delivers outside it, so callbacks
            // run without the lock held. A fresh snapshot is taken for each stat.
            stats = new ArrayList<>(cachedStats);
            cachedStats.clear();
        }
        for (String[] stat : stats) {
            deliver(stat, snapshot());
        }
    }

    private void report(String[] stat) {
        List<StatCallback> targets;
        synchronized (this) {
            if (callbacks.isEmpty()) {
                cachedStats.add(stat);
                return;
            }
            targets = new ArrayList<>(callbacks);
        }
        deliver(stat, targets);
    }

    /** 三项为成功 (key, savePath, fileName)，两项为失败 (key, fileName) */
    private void deliver(String[] stat, List<StatCallback> targets) {
        for (StatCallback callback : targets) {
            if (stat.length == 3) {
                callback.reportDetail(stat[0], stat[1], stat[2]);
            } else {
                callback.reportMessage(stat[0], stat[1]);
            }
        }
    }

    private synchronized List<StatCallback> snapshot() {
        return new ArrayList<>(callbacks);
    }
}
