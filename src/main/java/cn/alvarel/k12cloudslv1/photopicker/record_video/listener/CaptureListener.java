/*
 * Receives results once capture finishes: a photo arrives only as an in-memory Bitmap with no
 * file, and a video as a path string plus a Bitmap.
 */
package cn.alvarel.k12cloudslv1.photopicker.record_video.listener;

import android.graphics.Bitmap;

/**
 * 拍照完成或录像完成的回调；录像给出文件路径与第一帧。
 */
public interface CaptureListener {

    void onPictureCaptured(Bitmap bitmap);

    void onVideoRecorded(String url, Bitmap firstFrame);
}
