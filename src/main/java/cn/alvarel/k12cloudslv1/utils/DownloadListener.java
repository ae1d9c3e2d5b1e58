/*
 * Callbacks DownloadBuilder invokes on the main thread for progress, completion and errors.
 */
package cn.alvarel.k12cloudslv1.utils;

public interface DownloadListener {
    void onProgress(int progress);

    void onComplete(String path);

    void onError(String err);
}
