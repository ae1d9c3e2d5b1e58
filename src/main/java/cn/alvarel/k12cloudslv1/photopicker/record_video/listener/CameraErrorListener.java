/*
 * Two separate callbacks, so each failure can be handled in its own way.
 */
package cn.alvarel.k12cloudslv1.photopicker.record_video.listener;

/**
 * 相机打不开，或没有录音权限时的回调。
 */
public interface CameraErrorListener {

    void onCameraError();

    void onAudioPermissionDenied();
}
