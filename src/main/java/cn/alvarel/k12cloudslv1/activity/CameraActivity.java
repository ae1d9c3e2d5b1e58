/*
 * Full-screen portrait screen that records a video with JCameraView and hands the file path back
 * to the caller as an activity result. The view is configured in onCreate, and its listeners map
 * each outcome to a result code. onResume and onPause are forwarded to the view so the camera
 * follows the activity lifecycle.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.photopicker.record_video.JCameraView;
import cn.alvarel.k12cloudslv1.photopicker.record_video.listener.ButtonClickListener;
import cn.alvarel.k12cloudslv1.photopicker.record_video.listener.CameraErrorListener;
import cn.alvarel.k12cloudslv1.photopicker.record_video.listener.CaptureListener;
import cn.alvarel.k12cloudslv1.photopicker.record_video.util.CameraDebugInfo;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;

public class CameraActivity extends AppCompatActivity {
    private JCameraView cameraView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camera);
         cameraView = (JCameraView) findViewById(R.id.jcameraview);

        // Recorded files are written to the app's external photo directory.
        cameraView.setSaveVideoPath(AppFileManager.getInstance().getExternalPhotoDir().toString());
        // Limits the capture button to recording.
        cameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_RECORDER);
        cameraView.setTip("轻触拍照，长按摄像（最多30秒）");
        cameraView.setMediaQuality(2000000);
        cameraView.setErrorLisenter(new CameraErrorListener() {
            @Override
            public void onCameraError() {
                //错误监听
                Log.i("CJT", "camera error");
                Intent intent = new Intent();
                // Result code 103 tells the caller the camera failed; the intent carries no
                // extras.
                setResult(103, intent);
                finish();
            }

            @Override
            public void onAudioPermissionDenied() {
                // Only shows a message; the activity stays open.
                Toast.makeText(CameraActivity.this, "没有录音权限", Toast.LENGTH_SHORT).show();
            }
        });

        cameraView.setJCameraLisenter(new CaptureListener() {
            @Override
            public void onPictureCaptured(Bitmap bitmap) {
            }

            @Override
            public void onVideoRecorded(String url, Bitmap firstFrame) {
                Intent intent = new Intent();
                intent.putExtra("videoUrl", url);
                // Result code 101 comes with the file path under "videoUrl"; the caller reads that
                // extra to find the recording.
                setResult(101, intent);
                finish();
            }
        });
        // The left button closes without setting a result, so the caller receives RESULT_CANCELED.
        cameraView.setLeftClickListener(new ButtonClickListener() {
            @Override
            public void onButtonClick() {
                //左边按钮点击事件
                finish();
            }
        });
        cameraView.setRightClickListener(new ButtonClickListener() {
            @Override
            public void onButtonClick() {
                //右边按钮点击事件
            }
        });
        Log.i("CJT", CameraDebugInfo.getDebugInfo());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // API 19 and later get sticky immersive mode, which hides both the status bar and the
        // navigation bar; older versions can only hide the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are forwarded in pairs, so the view sees the same lifecycle as the
        // activity.
        cameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.onPause();
    }


}
