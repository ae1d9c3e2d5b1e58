/*
 * Builds one comma-separated line of device facts, followed by each camera's facing and sensor
 * orientation, using the older android.hardware.Camera API.
 */
package cn.alvarel.k12cloudslv1.photopicker.record_video.util;

import android.hardware.Camera;
import android.os.Build;

/**
 * 设备与相机信息，写入日志便于排查拍摄问题。
 */
public class CameraDebugInfo {

    public static String getDebugInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("manufacturer=").append(Build.MANUFACTURER)
          .append(", model=").append(Build.MODEL)
          .append(", sdk=").append(Build.VERSION.SDK_INT);
        // Each camera gets a fresh CameraInfo that getCameraInfo fills in, and any camera that is
        // not front-facing is labelled back. For example, two cameras give ", cameras=2,
        // camera0=back/90, camera1=front/270".
        int count = Camera.getNumberOfCameras();
        sb.append(", cameras=").append(count);
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            sb.append(", camera").append(i).append(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "=front" : "=back")
              .append("/").append(info.orientation);
        }
        return sb.toString();
    }
}
