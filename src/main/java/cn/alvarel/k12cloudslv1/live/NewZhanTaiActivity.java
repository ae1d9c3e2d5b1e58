/*
 * Shows a camera preview while recording it to a .ts file on external storage and giving that file
 * to a LiveStreamer, with a SeekBar that sets the camera zoom. init runs once the views are bound
 * and creates the streamer and the recorder. Each onResume sends "O" through SocketSender, starts
 * a new recording file and passes a matching VideoItem to the streamer. Each onPause sends "C",
 * stops both and deletes that file one second later. The Handler is shared with onDestroy, which
 * clears any deletion still pending.
 */
package cn.alvarel.k12cloudslv1.live;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.LogUtil;

import com.unisky.live.CameraRecorder;
import com.unisky.live.LiveStreamer;
import com.unisky.live.VideoItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_zhantai)
public class NewZhanTaiActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    @ViewById(R.id.surface_view)
    SurfaceView surfaceView;

    @ViewById(R.id.icon_close)
    TextView closeIcon;

    @ViewById(R.id.seek_bar)
    SeekBar seekBar;

    /**
     * Created once in init and restarted in every onResume with a VideoItem for the current
     * recording.
     */
    private LiveStreamer streamer;
    private CameraRecorder recorder;
    /**
     * Path the recorder writes to during the current resumed period; each onResume replaces it,
     * which is why onPause copies it before scheduling the deletion.
     */
    private String outputPath;
    /**
     * Built with no Looper argument while the activity is constructed, so it posts to the main
     * thread; onDestroy removes everything posted to it.
     */
    private Handler handler = new Handler();
    @AfterViews
    void init(){
        streamer = new LiveStreamer();
        recorder = new CameraRecorder(this);

        // The preview is bound before the zoom range is read. The bar's maximum is set before the
        // listener is attached, so each progress value maps straight to a zoom step.
        recorder.setPreviewDisplay(surfaceView);
        seekBar.setMax(recorder.getMaxZoom());
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onPause() {
        // The stop command goes out before recording and streaming are stopped.
        sendCommand("C");
        recorder.stop();
        streamer.stop();
        // Runs on the main-thread handler one second after stopping. It deletes the file
        // outputPath held when this pause began.
        final String pausedPath = outputPath;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                File file = new File(pausedPath);
                if (file.exists()){
                    file.delete();
                }
            }
        },1000);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes every pending callback and message, including a deletion that onPause posted
        // less than a second earlier.
        handler.removeCallbacksAndMessages(null);
        recorder.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The recorder is stopped again before it gets a new output file, so the file is always
        // set on a stopped recorder.
        sendCommand("O");
        recorder.stop();
        long time = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        // The file name is the epoch milliseconds, e.g. "<millis>.ts". The same time value goes
        // into videoItem.time below.
        outputPath = Environment.getExternalStorageDirectory().getPath() + "/" + time + ".ts";
        Log.d("mOutputFile", "path = " + outputPath);
        recorder.setOutputFile(outputPath);
        recorder.start();
        // The streamer gets the same time and path the recorder writes to, so both refer to one
        // recording.
        VideoItem videoItem = new VideoItem();
        videoItem.time = time;
        videoItem.name = VideoItem.nameOf(time);
        videoItem.path = outputPath;
        videoItem.type = 1;
        streamer.setVideoItem(videoItem);
        streamer.start();
        super.onResume();
    }

    @Click(R.id.icon_close)
    void onCloseClicked(View view){
        // Only the close icon is bound to this handler, and it acts like the back key.
        switch (view.getId()) {
            case R.id.icon_close:
                onBackPressed();
                break;
        }
    }


    /**
     * 通过socket发送命令
     *              C:关闭C直播
     *              O：开启
     */
    private void sendCommand(String comm) {
        try {

            // The frame is a SocketHead followed by the UTF-8 command bytes; the head carries the
            // body length, which is 1 for both "C" and "O".
            byte[] commandBytes = comm.getBytes("UTF-8");
            byte[] headBytes = new SocketHead("23", 1, commandBytes.length, 1).getHeadByte();

            byte[] result = Utils.concatBytes(new byte[][]{headBytes, commandBytes});

            LogUtil.logDebug("result = " + new String(result));
            SocketSender.getInstance().sendBytes(result);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so programmatic progress changes are forwarded too. Values stay
        // within 0..recorder.getMaxZoom().
        recorder.setZoom(progress);
        LogUtil.logVerbose("MAXZOOM---" + progress);
    }

    /**
     * Drag start and drag end do nothing, because zoom is already applied on every progress
     * change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
