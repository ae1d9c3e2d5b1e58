/*
 * Downloads an APK and opens the system package installer on it when done. start() checks that the
 * URL and name are non-empty; download() then either passes the work to ApkDownLoadService or runs
 * DownloadBuilder in-process with a progress dialog. In the dialog path, listener events are
 * posted to a Handler shared by all instances, which updates one lazily built ProgressDialog per
 * instance. 500 ms after completion that Handler dismisses the dialog and starts an install
 * Intent. 500 ms after an error it dismisses the dialog and offers a retry dialog.
 */
package cn.alvarel.k12cloudslv1.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.DownloadBuilder;
import cn.alvarel.k12cloudslv1.utils.DownloadListener;
import cn.alvarel.k12cloudslv1.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * APK下载
 * 使用方式:
 * 1.实例化
 * ApkDownloader apkDownloader = new ApkDownloader(this,url,name,showProgressDialog);
 * 其中useService字段用于标识是否显示ProgressDialog
 * 2.调用start()方法开始下载
 */

public class ApkDownloader {

    private WeakReference<Activity> activityRef;
    /**
     * Static and shared by all instances. It binds to the Looper of the thread that first loads
     * the class, and the listener's dialog updates and install launch run there.
     */
    private static Handler handler = new Handler();

    private String url;
    private String fileName;
    private boolean showProgressDialog;  // 使用自定义ProgressDialog还是交给下载服务
    /**
     * Created lazily on the first showProgress call and reused for later progress updates and
     * retries.
     */
    private ProgressDialog progressDialog;

    public ApkDownloader(Activity activity, String url, String fileName, boolean showProgressDialog) {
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
        // No live Activity means no Context to start the service, so the request is dropped
        // silently.
        if (activityRef == null || activityRef.get() == null) return;
        Intent service = new Intent(activityRef.get(), ApkDownLoadService.class);
        service.putExtra("name", fileName);
        service.putExtra("url", url);
        // 不显示通知
        service.putExtra("notifcation", false);
        activityRef.get().startService(service);
    }

    public void downloadApk(final String url, final String fileName) {
        final String saveDir = AppFileManager.getInstance().getExternalFileDir().toString();
        // The saved name gets the current millisecond count and ".apk" appended. For example,
        // "app" at 12345 ms gives "app12345.apk", so each attempt, including a retry, writes a new
        // file.
        final String apkFileName = fileName + System.currentTimeMillis() + ".apk";
        // Building the dialog before the download starts guarantees progressDialog exists when the
        // delayed complete or error handler runs.
        showProgress(0, fileName);
        DownloadBuilder.create(activityRef.get())
                .setUrl(url)
                .setSavePath(saveDir)
                .setFileName(apkFileName)
                .setListener(new DownloadListener() {

                    @Override
                    public void onProgress(final int progress) {
                        // Progress is re-posted through the handler so the dialog is updated on
                        // the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(progress, fileName);
                            }
                        });
                    }

                    @Override
                    public void onComplete(String filePath) {
                        // The install target is rebuilt from saveDir and apkFileName; the
                        // listener's filePath argument is not used.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                final Activity activity = activityRef.get();
                                // If the Activity is gone by now the installer is never launched,
                                // although the file stays on disk.
                                if (activity == null) return;
                                if (Build.VERSION.SDK_INT >= 24) {
                                    Uri apkUri = FileProvider.getUriForFile(activity, "cn.alvarel.k12cloudslv1.fileprovider", new File(saveDir, apkFileName));
                                    Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                                    // NEW_TASK lets the installer start as its own task.
                                    apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    apkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    apkIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                    activity.startActivity(apkIntent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    //获取文件file的URI
                                    Uri uri = Uri.parse("file://" + saveDir + "/" + apkFileName);
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    //更新安装包
                                    activity.startActivity(intent);
                                }
                            }
                        }, 500);
                    }

                    @Override
                    public void onError(String error) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog must be closed before the retry dialog, because both
                                // are non-cancelable and would otherwise stack.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                showRetryDialog(url, fileName);
                            }
                        }, 500);
                    }
                }).start();
    }

    /**
     * 询问重试对话框
     *
     * @param url
     * @param fileName
     */
    private void showRetryDialog(final String url, final String fileName) {
        // Without a live Activity there is nothing to attach the dialog to, so the failure goes
        // unreported.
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
                        // Retry runs downloadApk again, which picks a new timestamped file name.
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

        // The title comes only from the first call's name; later calls update progress but keep
        // that title.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activityRef.get(), R.style.ProgressDialogTheme);
            progressDialog.setTitle(fileName);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        // Max 100 makes progress a percentage: a value of 75 shows three quarters of the bar.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIcon(R.mipmap.ic_launcher);
        progressDialog.setProgress(progress);
        progressDialog.show();
    }

}
