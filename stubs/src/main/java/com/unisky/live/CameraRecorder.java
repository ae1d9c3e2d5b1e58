package com.unisky.live;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Stand-in for the unserved device SDK com.unisky.live (camera recorder and live streamer):
 * shows the back camera's preview on a SurfaceView, zooms it, and records it (H.264 and AAC, an
 * MPEG-2 TS file where the system has it) to the given file between start() and stop(), through
 * android.hardware.Camera and MediaRecorder.
 */
public class CameraRecorder implements SurfaceHolder.Callback {

    private static final String TAG = "CameraRecorder";

    private SurfaceHolder holder;
    private boolean surfaceReady;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private String outputFile;
    private int zoom;

    /** The context is the showing activity; this stand-in needs nothing of it. */
    public CameraRecorder(Context context) {
    }

    public void setPreviewDisplay(SurfaceView surfaceView) {
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        surfaceReady = holder.getSurface() != null && holder.getSurface().isValid();
        openCamera();
        startPreview();
    }

    /** Largest zoom step of the camera (0 without a camera or zoom). */
    public int getMaxZoom() {
        openCamera();
        try {
            Camera.Parameters parameters = camera.getParameters();
            return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
        applyZoom();
    }

    public void setOutputFile(String path) {
        outputFile = path;
    }

    /** Opens the camera and preview again if needed and starts writing to the output file. */
    public void start() {
        openCamera();
        startPreview();
        if (camera == null || outputFile == null || mediaRecorder != null) {
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(Build.VERSION.SDK_INT >= 26
                    ? MediaRecorder.OutputFormat.MPEG_2_TS : MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(outputFile);
            if (holder != null) {
                recorder.setPreviewDisplay(holder.getSurface());
            }
            recorder.prepare();
            recorder.start();
            mediaRecorder = recorder;
        } catch (Exception e) {
            Log.w(TAG, "recording not started: " + e);
            recorder.release();
            try {
                camera.reconnect();
            } catch (Exception ignored) {
            }
        }
    }

    /** Stops writing and releases the camera. */
    public void stop() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.w(TAG, "nothing recorded: " + e);
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.w(TAG, "no camera: " + e);
        }
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            applyZoom();
        } catch (Exception e) {
            Log.w(TAG, "no preview: " + e);
        }
    }

    private void applyZoom() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "zoom not set: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        if (camera != null && mediaRecorder == null) {
            camera.stopPreview();
        }
    }
}
