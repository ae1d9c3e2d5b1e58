/*
 * The caller first asks createCaptureIntent for a camera intent; that creates a timestamped JPEG
 * path in the app's photo directory and records it as capturePath before the camera app starts.
 * Because the activity may be recreated while the camera app is open, saveState and restoreState
 * carry that path through the Bundle. When the result comes back, the caller reads getCapturePath
 * and passes it to onCaptured so the media scanner indexes the file.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import cn.alvarel.k12cloudslv1.utils.AppFileManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 调用系统相机拍照：生成输出文件与拍照 Intent，记住输出路径（含界面重建时），拍完后通知媒体库。
 */
public class PhotoCaptureHelper {

    /**
     * Bundle key under which capturePath survives recreation of the activity.
     */
    private static final String CAPTURED_PHOTO_PATH_KEY = "capturedPhotoPath";

    private Activity activity;
    private String capturePath;

    public PhotoCaptureHelper(Activity activity) {
        this.activity = activity;
    }

    private File createImageFile() throws IOException {
        // Names have second resolution, so two captures within the same second get the same file
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File dir = AppFileManager.getInstance().getExternalPhotoDir();
        // A directory that is missing and cannot be created becomes an IOException, so the camera
        // is never launched with an unwritable target.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File image = new File(dir, "JPEG_" + timeStamp + ".jpg");
        // Recorded here, before the camera app runs, so saveState can keep the path even though no
        // file exists yet.
        capturePath = image.getAbsolutePath();
        return image;
    }

    public Intent createCaptureIntent() throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Checked before any directory or path is made; callers must catch the IOException for the
        // case where no camera app exists.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            throw new IOException("no camera app");
        }
        File file = createImageFile();
        Uri uri;
        // From API 24 a file Uri handed to another app is rejected, so a FileProvider content Uri
        // with read and write grants is used instead; its authority is the package name plus
        // .fileprovider and must match a declared provider.
        if (Build.VERSION.SDK_INT > 23) {
            uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    /**
     * 拍摄（或旋转后）的图片加入媒体库，相册下次加载时可见。
     */
    public void onCaptured(String path) {
        // A null path, for example when no capture was started, is ignored.
        if (path == null) {
            return;
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(path)));
        activity.sendBroadcast(mediaScanIntent);
    }

    public String getCapturePath() {
        return capturePath;
    }

    public void saveState(Bundle savedInstanceState) {
        // Nothing is stored until a capture intent has been created.
        if (savedInstanceState != null && capturePath != null) {
            savedInstanceState.putString(CAPTURED_PHOTO_PATH_KEY, capturePath);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        // Restores only when the key exists, so without it the current capturePath is kept.
        if (savedInstanceState != null && savedInstanceState.containsKey(CAPTURED_PHOTO_PATH_KEY)) {
            capturePath = savedInstanceState.getString(CAPTURED_PHOTO_PATH_KEY);
        }
    }
}
