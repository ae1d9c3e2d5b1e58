/*
 * Downloads an APK and hands its saved path to a DownloadCallback; it does not start an install.
 * start() checks that the URL and name are non-empty, then download() picks one of two paths. With
 * showProgressDialog false, the work is passed to ApkDownLoadService. With it true,
 * DownloadBuilder downloads in-process, and listener events are posted to a shared Handler. That
 * Handler drives a single ProgressDialog per instance and, 500 ms after completion or error,
 * dismisses it and calls the callback. setCallback must be called before a dialog-path download
 * finishes, because those handlers call the callback directly.
 */
package cn.alvarel.k12cloudslv1.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.DownloadBuilder;
import cn.alvarel.k12cloudslv1.utils.DownloadListener;
import cn.alvarel.k12cloudslv1.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * 用于下载APK,下载完成后返回文件路径,不自动跳转到安装页面
 * 使用方式:
 * 1.实例化
 * ApkCallbackDownloader apkDownloader = new ApkCallbackDownloader(this,url,name,showProgressDialog);
 * 其中useService字段用于标识是否显示ProgressDialog
 * 2.调用start()方法开始下载
 */

public class ApkCallbackDownloader {

    private WeakReference<Activity> activityRef;
    /**
     * Static, so every instance shares it. It is created on the Looper of the thread that first
     * loads the class, and all dialog updates from the listener run there.
     */
    private static Handler handler = new Handler();

    private String url;
    private String fileName;
    private boolean showProgressDialog;  // 使用自定义ProgressDialog还是交给下载服务
    /**
     * Created lazily by showProgress on first use and then reused for every progress update and
     * retry of this instance.
     */
    private ProgressDialog progressDialog;
    private DownloadCallback callback;

    public ApkCallbackDownloader(Activity activity, String url, String fileName, boolean showProgressDialog) {
        activityRef = new WeakReference<>(activity);
        this.fileName = fileName;
        this.url = url;
        this.showProgressDialog = showProgressDialog;
    }

    /**
     * 开始下载
     */
    public void start() {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName)) {
            download(url, fileName, showProgressDialog);
        }
    }

    public void download(String url, String fileName, boolean showProgressDialog) {
        if (showProgressDialog) {
            downloadApk(url, fileName);
        } else {
            downloadInBackground(url, fileName);
        }
    }

    private void downloadInBackground(String url, String fileName) {
        // The service path needs a live Activity to start the service; once the Activity is gone
        // the request is dropped silently.
        if (activityRef == null || activityRef.get() == null) return;
        Intent service = new Intent(activityRef.get(), ApkDownLoadService.class);
        service.putExtra("name", fileName);
        service.putExtra("url", url);
        // 不显示通知
        service.putExtra("notifcation", false);
        activityRef.get().startService(service);
    }

    public void downloadApk(final String url, final String fileName) {
        // The file keeps the caller's name unchanged inside the app's external files directory, so
        // a retry writes to the same name.
        final String saveDir = AppFileManager.getInstance().getExternalFileDir().toString();
        final String apkFileName = fileName;
        // Shows the dialog at 0 before any bytes arrive, so onComplete and onError always find
        // progressDialog created.
        showProgress(0, fileName);
        DownloadBuilder.create(activityRef.get())
                .setUrl(url)
                .setSavePath(saveDir)
                .setFileName(apkFileName)
                .setListener(new DownloadListener() {

                    @Override
                    public void onProgress(final int progress) {
                        // Listener events are re-posted through the handler so the dialog is
                        // touched on the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(progress, fileName);
                            }
                        });
                    }

                    @Override
                    public void onComplete(final String filePath) {
                        // The 500 ms delay lets a last progress post run before the dialog is
                        // dismissed.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                // The result path joins the save directory and the listener's
                                // value with "/": for example "/ext/files" and "app.apk" give
                                // "/ext/files/app.apk".
                                callback.onDownloadSucceeded(saveDir + "/" + filePath);
                            }
                        }, 500);
                    }

                    @Override
                    public void onError(String error) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // The retry dialog is shown and onDownloadFailed fires at once,
                                // before the user picks retry or exit.
                                showRetryDialog(url, fileName);
                                callback.onDownloadFailed();
                            }
                        }, 500);
                    }
                }).start();
    }

    /**
     * Needed only for the dialog path; the service path never calls it.
     */
    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * 询问重试对话框
     *
     * @param url
     * @param fileName
     */
    private void showRetryDialog(final String url, final String fileName) {
        // Without a live Activity no dialog can be built, so a failure then leaves only the
        // onDownloadFailed call.
        if (activityRef == null || activityRef.get() == null) return;
        AlertDialog alertDialog = new AlertDialog.Builder(activityRef.get())
                .setMessage("下载失败")
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // "退出" closes the dialog and clears session state through Utils.
                        Utils.clearSessionState();
                    }
                })
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Retry repeats the whole dialog-path download with the same URL and name
                        // and reuses the existing progress dialog.
                        downloadApk(url, fileName);
                    }
                })
                .create();
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * 展示进度框
     *
     * @param progress
     * @param fileName
     */
    @SuppressLint("WrongConstant")
    private void showProgress(int progress, String fileName) {
        if (activityRef == null || activityRef.get() == null) return;

        // The title is set only when the dialog is first built, so later calls with another name
        // keep the first title.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activityRef.get(), R.style.ProgressDialogTheme);
            progressDialog.setTitle(fileName);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        // Max is 100, so progress values are read as percentages, e.g. 42 fills 42% of the bar.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIcon(R.mipmap.ic_launcher);
        progressDialog.setProgress(progress);
        progressDialog.show();
    }

    /**
     * Receives the outcome of a dialog-path download: the full saved path on success, or a failure
     * notice after the retry dialog is shown.
     */
    public interface DownloadCallback {

        void onDownloadFailed();
        void onDownloadSucceeded(String path);

    }

}
