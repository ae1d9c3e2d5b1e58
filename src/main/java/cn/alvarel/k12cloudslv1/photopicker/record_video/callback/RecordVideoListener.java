/*
 * Callback contract for a recording view: it reports count and time changes, preview bitmaps with
 * an on flag, saved photos with their path, and asks the listener whether a touch point is in
 * bounds.
 */
package cn.alvarel.k12cloudslv1.photopicker.record_video.callback;

import android.graphics.Bitmap;

public interface RecordVideoListener {

    void onCountChanged(int count);

    void onTimeChanged(int time);

    void onPreviewReady(Bitmap bitmap, boolean on);

    boolean isPointInBounds(float x, float y);

    void onPhotoSaved(Bitmap bitmap, String path);
}
