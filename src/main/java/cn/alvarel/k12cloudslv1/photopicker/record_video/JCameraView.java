/*
 * The host must forward its lifecycle: onResume opens the default camera and starts preview once
 * the surface exists, and onPause stops any recording and releases the camera. Preview starts from
 * whichever of onResume or surfaceCreated comes second, tracked by surfaceReady. A tap takes a
 * still, which is decoded and handed to the CaptureListener. A long press unlocks the camera to a
 * MediaRecorder; recording stops on touch release, after 30 seconds or on pause, and then the
 * camera is relocked and the file and its thumbnail are reported.
 */
package cn.alvarel.k12cloudslv1.photopicker.record_video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.photopicker.record_video.listener.ButtonClickListener;
import cn.alvarel.k12cloudslv1.photopicker.record_video.listener.CameraErrorListener;
import cn.alvarel.k12cloudslv1.photopicker.record_video.listener.CaptureListener;

import java.io.File;
import java.util.List;

/**
 * 拍照/录像控件：相机预览、提示文字、拍摄键与左右两个按钮。
 * 轻触拍摄键拍照，长按录像（松开或满 30 秒停止）；features 决定允许哪一种。
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {

    /** 只拍照 */
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    /** 只录像 */
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    /** 拍照与录像 */
    public static final int BUTTON_STATE_BOTH = 0x103;

    /**
     * 30,000 ms; stopRecordRunnable is posted with this delay when a recording starts.
     */
    private static final int MAX_RECORD_MS = 30 * 1000;

    private SurfaceView surfaceView;
    private TextView tipView;
    private Button captureButton;
    private Button leftButton;
    private Button rightButton;

    private Camera camera;
    private MediaRecorder mediaRecorder;
    /**
     * These flags gate the camera calls: preview needs a ready surface, and a still is refused
     * while recording or while an earlier still is pending.
     */
    private boolean surfaceReady;
    private boolean recording;
    private boolean takingPicture;
    /**
     * Path of the current or last recording; stopRecord either deletes this file or reports it.
     */
    private String videoPath;

    /**
     * Null means recordings go to the app's cache directory.
     */
    private String saveVideoPath;
    private int features = BUTTON_STATE_BOTH;
    /**
     * Bit rate in bits per second passed to setVideoEncodingBitRate; 1600000 is 1.6 Mbit/s.
     */
    private int mediaQuality = 1600000;

    /**
     * All listeners are optional, and each callback is skipped while its listener is null.
     */
    private CameraErrorListener errorListener;
    private CaptureListener captureListener;
    private ButtonClickListener leftClickListener;
    private ButtonClickListener rightClickListener;

    /**
     * Kept as a single instance so stopRecord can remove exactly the callback that was posted.
     */
    private final Runnable stopRecordRunnable = new Runnable() {
        @Override
        public void run() {
            stopRecord();
        }
    };

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Density is truncated to an int, so on a 1.5 density screen dp is 1 and every size and
        // margin below is that many raw pixels.
        int dp = (int) context.getResources().getDisplayMetrics().density;
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The tip sits 130 dp up, just above the 80 dp capture button, whose top is at 40 + 80 =
        // 120 dp.
        tipParams.bottomMargin = 130 * dp;
        addView(tipView, tipParams);

        captureButton = new Button(context);
        captureButton.setText("拍摄");
        LayoutParams captureParams = new LayoutParams(80 * dp, 80 * dp, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        captureParams.bottomMargin = 40 * dp;
        addView(captureButton, captureParams);

        leftButton = new Button(context);
        leftButton.setText("返回");
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        leftParams.leftMargin = 40 * dp;
        leftParams.bottomMargin = 55 * dp;
        addView(leftButton, leftParams);

        rightButton = new Button(context);
        rightButton.setText("确定");
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        rightParams.rightMargin = 40 * dp;
        rightParams.bottomMargin = 55 * dp;
        addView(rightButton, rightParams);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onButtonClick();
                }
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onButtonClick();
                }
            }
        });
        captureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bit 0x001 is set in ONLY_CAPTURE (0x101) and BOTH (0x103) but not in
                // ONLY_RECORDER (0x102), so taps take pictures only in the first two modes.
                if ((features & 0x001) != 0) {
                    takePicture();
                }
            }
        });
        captureButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 0x102 & 0x002 and 0x103 & 0x002 are nonzero, so long presses record in those
                // modes; in 0x101 returning false lets the click fire on release, so a long press
                // there takes a picture.
                if ((features & 0x002) != 0) {
                    startRecord();
                    return true;
                }
                return false;
            }
        });
        captureButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Returning false keeps the button's own click and long-click handling; UP or
                // CANCEL ends a recording started by the long press, so lifting the finger stops
                // it.
                if (recording && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    stopRecord();
                }
                return false;
            }
        });
    }

    /**
     * Read when each recording starts, so a change applies from the next recording on.
     */
    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    /**
     * Checked on every tap and long press, so it can be changed at any time.
     */
    public void setFeatures(int features) {
        this.features = features;
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    /**
     * 录像码率(bit/s)
     */
    public void setMediaQuality(int mediaQuality) {
        this.mediaQuality = mediaQuality;
    }

    public void setErrorLisenter(CameraErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    public void setLeftClickListener(ButtonClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(ButtonClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public void onResume() {
        // Camera.open returns null when there is no back-facing camera and throws when the camera
        // is busy or access is denied; both cases report onCameraError and stop here.
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
            if (camera == null) {
                if (errorListener != null) {
                    errorListener.onCameraError();
                }
                return;
            }
        }
        // If the surface does not exist yet, surfaceCreated starts the preview later.
        if (surfaceReady) {
            startPreview(surfaceView.getHolder());
        }
    }

    public void onPause() {
        // Stopping first lets releaseRecorder relock the camera before releaseCamera stops and
        // releases it.
        if (recording) {
            stopRecord();
        }
        releaseCamera();
    }

    private void releaseCamera() {
        // Cleared so that a still pending at release does not block takePicture after the next
        // onResume.
        takingPicture = false;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            // Uses a fixed 90 degree rotation for portrait display and does not query the sensor
            // orientation; the recorder's orientation hint uses the same value.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onCameraError();
            }
        }
    }

    private void takePicture() {
        // Only one still at a time, and none while recording.
        if (camera == null || recording || takingPicture) {
            return;
        }
        takingPicture = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                takingPicture = false;
                // decodeByteArray returns null for data it cannot decode, and that null is passed
                // to the listener as is.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (captureListener != null) {
                    captureListener.onPictureCaptured(bitmap);
                }
                // Preview stops once a picture is taken, so it is restarted here.
                cam.startPreview();
            }
        });
    }

    private void startRecord() {
        if (camera == null || recording) {
            return;
        }
        // Recording uses the microphone as a source, so missing RECORD_AUDIO is caught up front
        // and reported separately from other camera errors.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (errorListener != null) {
                errorListener.onAudioPermissionDenied();
            }
            return;
        }
        // The result of mkdirs is ignored; a directory that still doesn't exist shows up later as
        // a prepare or start failure caught below.
        File dir = new File(saveVideoPath == null ? getContext().getCacheDir().getPath() : saveVideoPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Millisecond timestamps keep the names of successive recordings distinct.
        videoPath = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getPath();
        try {
            // The size is read before the camera is unlocked; a null result leaves the recorder at
            // its default size.
            Camera.Size size = chooseVideoSize(camera.getParameters());
            // unlock hands the camera to MediaRecorder; releaseRecorder relocks it afterwards,
            // both after a normal stop and after a failure.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then output format, then encoders and their
            // settings, then output file, then prepare and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncodingBitRate(mediaQuality);
            if (size != null) {
                mediaRecorder.setVideoSize(size.width, size.height);
            }
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Set only after start succeeds, so on failure it stays false and stopRecord ignores
            // the attempt.
            recording = true;
            captureButton.setText("录制中");
            // Schedules the 30 s auto-stop; an earlier stop removes it.
            postDelayed(stopRecordRunnable, MAX_RECORD_MS);
        } catch (Exception e) {
            e.printStackTrace();
            // Releases any half-built recorder and relocks the camera before the error is
            // reported.
            releaseRecorder();
            if (errorListener != null) {
                errorListener.onCameraError();
            }
        }
    }

    private void stopRecord() {
        // This guard turns a second stop, from the timer, a touch release or onPause, into a
        // no-op.
        if (!recording) {
            return;
        }
        // Removing the pending timer keeps the 30 s runnable from firing against a later
        // recording.
        removeCallbacks(stopRecordRunnable);
        recording = false;
        captureButton.setText("拍摄");
        boolean saved = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any frame was written: the file is unusable.
            saved = false;
            new File(videoPath).delete();
        }
        releaseRecorder();
        if (saved && captureListener != null) {
            // The thumbnail is read from the saved file and may be null; the listener receives it
            // as is.
            Bitmap firstFrame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            captureListener.onVideoRecorded(videoPath, firstFrame);
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // reset then release frees the recorder, and relocking the camera afterwards returns
            // it to this view for preview and stills.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                // A failing lock is only logged, so cleanup finishes and no error is reported.
                camera.lock();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The largest supported video size no wider than 1280 px.
     */
    private Camera.Size chooseVideoSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
        // getSupportedVideoSizes returns null when video sizes are not listed apart from preview
        // sizes, so the preview sizes are used instead.
        if (sizes == null) {
            sizes = parameters.getSupportedPreviewSizes();
        }
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // From 1920x1080, 1280x720 and 640x480, 1920 is skipped as wider than 1280, and
                // 1280x720 wins with 921600 px against 307200; if every size is wider than 1280,
                // the result is null.
                if (size.width <= 1280 && (best == null || size.width * size.height > best.width * best.height)) {
                    best = size;
                }
            }
        }
        return best;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Marks the surface as usable; startPreview does nothing if onResume has not opened the
        // camera yet.
        surfaceReady = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Stops preview only; the camera stays open until onPause releases it.
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
