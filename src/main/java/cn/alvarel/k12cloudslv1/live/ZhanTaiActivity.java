/*
 * Streams the back camera's preview as JPEG images over UDP, one datagram per frame. onResume
 * sends "O" through SocketSender and opens the camera with a 1280x720 NV21 preview and a single
 * callback buffer. FrameSender turns each frame to match the display using Nv21Rotator, compresses
 * it, hands a buffer back to the camera and gives the send to a SerialExecutor. onPause sends "C"
 * and releases the camera; losing the surface or onDestroy also releases it. The camera handle is
 * static, so all instances share it.
 */
package cn.alvarel.k12cloudslv1.live;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.socketsender.SerialExecutor;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings("deprecation")
@EActivity(R.layout.activity_zhantai)
public class ZhanTaiActivity extends BaseActivity {
    @ViewById(R.id.surface_view)
    SurfaceView surfaceView;
    @ViewById(R.id.icon_close)
    TextView iconClose;
    /**
     * releaseCamera sets this to null, and every camera != null check relies on that.
     */
    private static Camera camera = null;
    private SurfaceHolder surfaceHolder;
    private SurfaceCallback surfaceCallback;
    private Parameters parameters;
    /**
     * Sized for one full NV21 frame; startPreview and surfaceChanged queue this buffer with
     * addCallbackBuffer.
     */
    private byte[] previewBuffer;
    /**
     * Chosen once in onCreate; it stays 0 when there is no back-facing camera.
     */
    private int cameraId;
    /**
     * findBackCamera sets this only when a back camera exists; otherwise startPreview fills it for
     * the chosen id. Both surfaceChanged and FrameSender compute rotation from it.
     */
    private CameraInfo cameraInfo;
    /**
     * socket, address and port are the datagram destination, set in init. If a step there throws,
     * the later fields keep their defaults: a null address or port 0.
     */
    private DatagramSocket socket;
    private InetAddress address;
    private int port;
    private FrameSender previewCallback;

    private SerialExecutor sendExecutor = new SerialExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved before the first onResume, which opens this id.
        cameraId = findBackCamera();
    }

    private int findBackCamera() {
        // Starting at 0 means a device with no back-facing camera opens camera 0. The first
        // back-facing camera found wins, and its info is kept in cameraInfo.
        int cameraId = 0;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                cameraInfo = info;
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    @AfterViews
    public void init() {
        // FrameSender is created here, so it exists before onResume registers it with the camera.
        surfaceHolder = surfaceView.getHolder();
        setupSurfaceCallback();

        // Any exception here is only printed; sends then use whatever was set before the failure.
        try {
            socket = new DatagramSocket();
            address = InetAddress.getByName(SocketService.pendingFolderPath);
            port = Integer.valueOf(SocketService.pendingPicPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        previewCallback = new FrameSender();

    }

    private void setupSurfaceCallback() {
        // Each call creates a new callback object. releaseCamera removes the previous one first,
        // so only one stays attached.
        surfaceCallback = new SurfaceCallback();
        surfaceHolder.addCallback(surfaceCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }



    /**
     * 通过socket发送命令
     *              C:关闭C直播
     *              O：开启
     */
    private void sendCommand(String comm) {
        // Same framing as NewZhanTaiActivity: a SocketHead carrying the body length, then the
        // UTF-8 command.
        try {

            byte[] commandBytes = comm.getBytes("UTF-8");
            byte[] headBytes = new SocketHead("23", 1, commandBytes.length, 1).getHeadByte();

            byte[] result = Utils.concatBytes(new byte[][]{headBytes, commandBytes});

            LogUtil.logDebug("result = " + new String(result));
            SocketSender.getInstance().sendBytes(result);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }




    private final class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder,
                                   int format, int width, int height) {
            // Reapplies orientation and restarts the preview when the surface changes. Nothing
            // happens if the camera is closed or cameraInfo is unknown. The parameters are read
            // and written back unchanged.
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (cameraInfo != null) {
                    camera.setDisplayOrientation(getDisplayOrientation(cameraInfo));
                    camera.setParameters(parameters);
                    try {
                        camera.setPreviewDisplay(holder);
                        // Queues previewBuffer again, because the camera only delivers frames into
                        // buffers that have been queued.
                        camera.addCallbackBuffer(previewBuffer);
                        camera.setPreviewCallbackWithBuffer(previewCallback);
                        camera.startPreview();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Losing the surface releases the camera, which also detaches this callback.
            releaseCamera();
        }
    }



    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The stop command goes out before the camera is released.
        sendCommand("C");
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onResume() {

        sendCommand("O");
        // onPause released the camera, so each resume opens it again.
        startPreview(cameraId);
        super.onResume();
    }

    @Click(R.id.icon_close)
    void onCloseClicked(View view){
        switch (view.getId()) {
            case R.id.icon_close:
                onBackPressed();
                break;
        }
    }
    @SuppressWarnings("deprecation")
    private void startPreview(int cameraID) {
        try {
            // Releases any earlier camera and attaches a new surface callback, because
            // releaseCamera removed the old one.
            releaseCamera();
            setupSurfaceCallback();

            // Any exception in this block is only printed; FrameSender then receives no frames.
            camera = Camera.open(cameraID);
            if (cameraInfo == null) {
                cameraInfo = new CameraInfo();
                Camera.getCameraInfo(cameraID, cameraInfo);
            }
            camera.setPreviewDisplay(surfaceHolder);
            camera.setDisplayOrientation(getDisplayOrientation(cameraInfo));

            parameters = camera.getParameters();
            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
            parameters.setWhiteBalance(Parameters.WHITE_BALANCE_AUTO);
            parameters.setSceneMode(Parameters.SCENE_MODE_AUTO);

            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            parameters.setPreviewSize(1280, 720);
            LogUtil.logObject("width:" + parameters.getPreviewSize().width + ",height:" + parameters.getPreviewSize().height);
            parameters.setPreviewFormat(ImageFormat.NV21);

            camera.setParameters(parameters);

            // Sized from the preview size stored in parameters, for example 1280 * 720 * 12 / 8 =
            // 1382400 bytes. YV12 and NV21 both use 12 bits per pixel.
            previewBuffer = new byte[parameters.getPreviewSize().width
                    * parameters.getPreviewSize().height
                    * ImageFormat.getBitsPerPixel(ImageFormat.YV12)
                    / 8];
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallbackWithBuffer(previewCallback);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        // Detaches the surface callback so surface changes no longer reach the camera;
        // startPreview adds a new one.
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        if (camera != null) {
            try {
                // The frame callback is cleared before stopping. If a call here throws, the error
                // is printed and camera keeps its value, because the null assignment is skipped.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {

                // Runs after every release attempt, whether or not it threw.
                System.gc();
            }
        }
    }

    /**
     * Converts the display rotation to degrees and combines it with the sensor orientation. A back
     * camera at 90 on an unrotated display gives (90 - 0 + 360) % 360 = 90. A front camera at 270
     * with the display at 90 gives (360 - (90 + 270) % 360) % 360 = 0; the front formula also
     * accounts for the mirrored preview. An unknown rotation counts as 0.
     */
    public int getDisplayOrientation(final CameraInfo info) {

        int degrees = 0;
        int resylt = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            resylt = (360 - (degrees + info.orientation) % 360) % 360;
        } else {
            resylt = (info.orientation - degrees + 360) % 360;
        }
        LogUtil.logDebug("resylt = " + resylt);
        return resylt;

    }

    private final class FrameSender implements Camera.PreviewCallback {

        @Override
        public void onPreviewFrame(byte[] data, Camera previewCamera) {
            // The size is read from the camera on every frame. A result of 90 or 270 swaps the
            // dimensions, so a 1280x720 frame becomes 720x1280. A result of 180 keeps the size,
            // and any other value sends the frame unrotated.
            int imgWidth = previewCamera.getParameters().getPreviewSize().width;
            int imgHeight = previewCamera.getParameters().getPreviewSize().height;

            YuvImage yuvImage = null;
            int width;
            int height;
            byte[] rawData = null;

            int rotate = getDisplayOrientation(cameraInfo);
            if (rotate == 90) {
                rawData = Nv21Rotator.rotate90(data, imgWidth, imgHeight);
                width = imgHeight;
                height = imgWidth;
                yuvImage = new YuvImage(rawData, ImageFormat.NV21, width,
                        height, null);
            } else if (rotate == 180) {
                rawData = Nv21Rotator.rotate180(data, imgWidth, imgHeight);
                width = imgWidth;
                height = imgHeight;
                yuvImage = new YuvImage(rawData, ImageFormat.NV21, width,
                        height, null);
            } else if (rotate == 270) {
                rawData = Nv21Rotator.rotate270(data, imgWidth, imgHeight);
                width = imgHeight;
                height = imgWidth;
                yuvImage = new YuvImage(rawData, ImageFormat.NV21, width,
                        height, null);
            } else {
                rawData = data;
                width = imgWidth;
                height = imgHeight;
                yuvImage = new YuvImage(data, ImageFormat.NV21, width, height,
                        null);
            }

            LogUtil.logObject("NV21 data length =" + rawData.length);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality starts at 30 and drops by 5 while the JPEG is over 65536 bytes: 30, 25, 20,
            // 15, 10, 5. At 5 the loop stops even if the frame is still larger.
            int compressQuality = 30;
            yuvImage.compressToJpeg(
                    new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()),
                    compressQuality, stream);
            // Lower the JPEG quality until the frame fits into a single UDP datagram.
            while (stream.toByteArray().length > 65536 && compressQuality > 5) {
                try {
                    // reset empties the stream, so the next compressToJpeg replaces the previous
                    // attempt instead of adding to it.
                    stream.flush();
                    stream.reset();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                compressQuality -= 5;
                yuvImage.compressToJpeg(
                        new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()),
                        compressQuality, stream);
            }
            final byte[] jpegData = stream.toByteArray();

            LogUtil.logObject("Jpeg data length = " + jpegData.length + " compressQuality = " + compressQuality);
            // Hands rawData back to the camera so it can deliver another frame; with
            // setPreviewCallbackWithBuffer, frames only arrive in queued buffers.
            previewCamera.addCallbackBuffer(rawData);

            // The packet is built and sent inside the Runnable, so sendExecutor does the sending.
            // jpegData is final and belongs to one frame, so queued sends share no buffer. An
            // IOException is only logged, and that frame is dropped.
            Runnable command = new Runnable() {

                @Override
                public void run() {
                    try {
                        DatagramPacket packet = new DatagramPacket(jpegData,
                                jpegData.length, address, port);
                        socket.setSendBufferSize(65536);
                        socket.send(packet);
                        LogUtil.logObject("Packet sent------>");
                    } catch (IOException e) {
                        LogUtil.logObject("Packet Error:::" + e.getMessage());
                    }
                    LogUtil.logObject("Packet End");
                }
            };
            sendExecutor.execute(command);
        }
    }
}
