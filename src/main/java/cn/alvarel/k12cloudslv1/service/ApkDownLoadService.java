/*
 * IntentService that downloads an APK named by the "url" and "name" extras into the app's external
 * file directory, shows progress in a custom notification, and opens the package installer when
 * done. onHandleIntent fills the instance fields, and startDownload hands them to DownloadBuilder.
 * The listener callbacks are posted to a static Handler, which drives updateNotification. Every
 * path shares saveDir and apkFileName, so the installer intent points at the same file the
 * download was told to write. Every notify and cancel uses the same notification id, so each
 * update replaces one entry.
 */
package cn.alvarel.k12cloudslv1.service;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.DownloadBuilder;
import cn.alvarel.k12cloudslv1.utils.DownloadListener;

import java.io.File;

public class ApkDownLoadService extends IntentService {
    private String downloadUrl;
    private String apkName;
    private String saveDir;
    private String apkFileName;
    private boolean canceled = false;
    /**
     * Created when the class is initialised, so it posts to that thread's looper; notification
     * work then runs there whichever thread calls the listener.
     */
    private static Handler handler = new Handler();
    /**
     * Created lazily by the first updateNotification call and reused for every later notify and
     * cancel.
     */
    private NotificationManager notificationManager = null;

    public ApkDownLoadService() {
        // The worker thread name is the current time in milliseconds, so instances created at
        // different moments get different thread names.
        super(System.currentTimeMillis() + "");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //必选参数
        saveDir = AppFileManager.getInstance().getExternalFileDir().toString();

        downloadUrl = intent.getStringExtra("url");
        apkName = intent.getStringExtra("name");
        // The millisecond suffix keeps repeated downloads of one name apart: "k12" becomes
        // "k12--<millis>.apk". A missing "name" extra gives apkName null, and string concatenation
        // turns that into "null--<millis>.apk".
        apkFileName = apkName + "--" + System.currentTimeMillis() + ".apk";

        // 只有在已获得存储权限时才开始下载
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Without the permission the intent is dropped silently: no notification appears and
            // no download starts.
            startDownload();
        }
    }


    private void startDownload() {
        // Progress 0 puts the notification up before any data arrives. Since 0 matches neither
        // inner branch, only the bar is set and no percent or subtitle text is written.
        if (!canceled) updateNotification(0, "");

        DownloadBuilder.create(this)
                .setUrl(downloadUrl)
                .setSavePath(saveDir)
                .setFileName(apkFileName)
                .setListener(new DownloadListener() {
                    @Override
                    public void onProgress(final int progress) {
                        // Posting keeps RemoteViews building and notify calls on the handler's
                        // looper and in arrival order.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!canceled) updateNotification(progress, "");
                            }
                        });
                    }

                    @Override
                    public void onComplete(String downloadPath) {
                        // After 500 ms the progress notification is removed and the installer is
                        // opened. The file path is built again from saveDir and apkFileName, the
                        // same values given to setFileName.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!canceled && notificationManager != null)
                                    notificationManager.cancel(101057);

                                Intent intent;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri apkUri = FileProvider.getUriForFile(ApkDownLoadService.this, "cn.alvarel.k12cloudslv1.fileprovider", new File(saveDir, apkFileName));
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                    startActivity(intent);
                                } else {
                                    intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setDataAndType(Uri.parse("file://" + saveDir + "/" + apkFileName), "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }
                        }, 500);
                    }

                    @Override
                    public void onError(final String error) {
                        // Errors call updateNotification with -1, which selects its error branch
                        // and shows the message text.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!canceled) updateNotification(-1, error);
                            }
                        }, 500);
                    }
                }).start();
    }

    /**
     * 更新下载通知栏；progress 小于 0 表示出错，达到 100 时启动安装
     */
    private void updateNotification(int progress, String message) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        @SuppressWarnings("deprecation")
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(false);
        //1.布局文件
        RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.download_layout);
        // On error the service is asked to stop first, then the bar is reset to 0 and the message
        // becomes both the percent text and the subtitle. The notification is still posted by the
        // finally block.
        if (progress < 0) {
            this.stopSelf();
            mRemoteViews.setTextViewText(R.id.notificationPercent, message);
            mRemoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
            builder.setSubText(message);
        } else {
            mRemoteViews.setProgressBar(R.id.notificationProgress, 100, progress, false);
            // At exactly 100 the notification turns into a high-priority entry with the default
            // notification sound and completion text.
            if (progress == 100) {
                mRemoteViews.setTextViewText(R.id.notificationPercent, "下载完成，点击安装");
                mRemoteViews.setTextViewText(R.id.notificationTitle, apkName);
                builder.setSubText("文件下载完成,点击安装");
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            } else if (progress > 0) {
                mRemoteViews.setTextViewText(R.id.notificationPercent, progress + "%");
                mRemoteViews.setTextViewText(R.id.notificationTitle, apkName);
                builder.setSubText("文件下载中");
            }
        }
        //2.点击跳转设置
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setContent(mRemoteViews);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.mipmap.launcher_small);

        try {
            // A progress of 100 arriving through onProgress launches the same installer intent
            // that onComplete builds, with the same file path. It then marks the notification high
            // priority and stops the service.
            if (progress >= 100) {
                Intent intent1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //Android 7.0之上
                    Uri apkUri = FileProvider.getUriForFile(ApkDownLoadService.this, "cn.alvarel.k12cloudslv1.fileprovider", new File(this.saveDir, this.apkFileName));
                    intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent1.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    this.startActivity(intent1);
                } else {
                    intent1 = new Intent();
                    intent1.setAction("android.intent.action.VIEW");
                    intent1.setDataAndType(Uri.parse("file://" + this.saveDir + "/" + this.apkFileName), "application/vnd.android.package-archive");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(intent1);
                }
                builder.setSubText("下载完成,点击安装");
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                builder.build();
                this.stopSelf();  //退出服务
            }
        } catch (Exception e) {
            // Returning does not skip the finally block, so the notification is still posted when
            // launching the installer throws, for example on a FileProvider path mismatch. The
            // exception itself is discarded.
            return;
        } finally {
            //显示通知栏
            notificationManager.notify(101057, builder.getNotification());
        }
    }
}
