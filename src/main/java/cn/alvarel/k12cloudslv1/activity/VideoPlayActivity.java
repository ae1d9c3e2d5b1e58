/*
 * Plays one media file chosen on the main screen while mirroring every control to the socket peer.
 * The activity shares the file over the local HTTP server, asks the peer to open it, and then
 * sends Play, Pause, Restore, Stop, Locate and Volume events. The local MediaPlayer is muted and
 * serves only as the clock that drives the progress bar and time labels. The progress countdown
 * timer, playState and position together track where playback is. The application-wide taskMap,
 * countMap and cacheMap, all keyed by uuid, let a later visit resume from where this one stopped.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseSocketActivity;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.server.LocalHttpServer;
import cn.alvarel.k12cloudslv1.socketsender.SocketChunkSender;
import cn.alvarel.k12cloudslv1.socketsender.SocketConnection;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.PlaybackTimer;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is applied by VideoPlayActivity_, which also binds the annotated views and clicks and
 * then calls initViews.
 */
@EActivity(R.layout.activity_videoplay)
public class VideoPlayActivity extends BaseSocketActivity {

    @ViewById(R.id.video_img)
    ImageView videoImage;

    @ViewById(R.id.video_text)
    TextView titleText;

    @ViewById(R.id.video_seekbar_top)
    SeekBar progressSeekBar;

    @ViewById(R.id.video_seekbar_startime)
    TextView startTimeText;

    @ViewById(R.id.video_seekbar_endtime)
    TextView endTimeText;

    @ViewById(R.id.video_seekbar_img)
    ImageView playButton;

    @ViewById(R.id.video_seekbar_bottom)
    SeekBar volumeSeekBar;

    @ViewById(R.id.videoplayer_action_bar)
    IconTextView actionBar;

    /**
     * 播放器
     */
    private MediaPlayer mediaPlayer;

    /**
     * 播放完成标记
     */
    private boolean isCompleted = true;

    /**
     * Cleared when setDataSource or prepare throws. While it is false, loadIntentData skips
     * getDuration and seekTo, and startPlayback skips start(), so duration stays 0 until a "10"
     * socket message supplies it.
     */
    private boolean isPrepared = true;

    /**
     * 媒体长度
     */
    private int duration;

    /**
     * 进度时间格式
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("m:ss");

    /**
     * 当前进度
     */
    private int position;

    /**
     * 进度显示计时器
     */
    public CountDownTimer progressTimer;

    /**
     * 媒体文件的http地址
     */
    private String httpPath;

    /**
     * 是否正在退出
     */
    private boolean isExiting = false;

    /**
     * 点击主页面传递过来的播放文件路径
     */
    private String folderPath;

    /**
     * 最大音量
     */
    private int maxVolume;

    /**
     * 当前音量
     */
    private int volume;

    /**
     * 当前主题标题
     */
    private String clickName;

    /**
     * Key shared by taskMap, countMap and cacheMap in K12Application for this media item.
     */
    private String uuid;

    /**
     * 播放状态 -1:idle 1:start 2:pause 3:stop
     */
    private int playState = -1;

    /**
     * Intent value: 7 selects the audio icon and the "audio" labels, and any other value selects
     * video.
     */
    private int type;

    private boolean isPassed;

    /**
     * Socket连接对象
     */
    private SocketConnection socketConnection;

    private Thread playbackThread;

    /**
     * Created lazily by initNotificationManager and set back to null by releaseResources, so
     * callers must go through initNotificationManager before using it.
     */
    private NotificationManager notificationManager;

    /**
     * 点击主页传递过来的播放文件名称
     */
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before the content view is set. VideoPlayActivity_ calls
        // setContentView only after this onCreate returns, which keeps that order.
        super.onCreate(savedInstanceState);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initNotificationManager();
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initNotificationManager() {
        // The null check lets the volume listener call this on every change without fetching the
        // service again.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }


    /**
     * 视图加载完成
     */
    @AfterViews
    void initViews() {
        // 处理Intent的数据
        loadIntentData();
        // Runs after loadIntentData because it reads the duration, position and volume that
        // loadIntentData fills in.
        updateViews();
        // Asks the peer to open the file before any Play event is sent. Its delayed runnable then
        // sends Play and, if needed, Locate.
        startRemotePlayback();
        setVolumeListener();
        playButton.setImageDrawable(getResources().getDrawable(R.mipmap.video_pause));
        isCompleted = false;
    }

    /**
     * LoadData Intent
     */
    public void loadIntentData() {
        // Everything below depends on these extras. If folderPath is missing, setDataSource throws
        // and the player is left unprepared.
        fileName = getIntent().getStringExtra("clickFileName");
        folderPath = getIntent().getStringExtra("folderPath");
        clickName = getIntent().getStringExtra("clickName");
        uuid = getIntent().getStringExtra("uuid");
        position = getIntent().getIntExtra("position", 0);
        type = getIntent().getIntExtra("type", 0);
        // lastUrl is an application-wide marker telling whether the current item is "audio" (type
        // 7) or "video".
        if (type == 7) {
            K12Application.getInstance().lastUrl = "audio";
        } else {
            K12Application.getInstance().lastUrl = "video";
        }
        isPassed = getIntent().getBooleanExtra("isPassed", false);
        progressSeekBar.setProgress(position);
        // 视频，音频恢复进度
        for (String key : K12Application.getInstance().taskMap.keySet()) {
            if (key.equals(uuid)) {
                if (K12Application.getInstance().taskMap.get(uuid).isFinished()) {
                    position = 0;
                } else {
                    position = (int) K12Application.getInstance().taskMap.get(uuid).getElapsed();
                }
                break;
            }
        }
        if (type == 7) {
            videoImage.setBackgroundResource(R.mipmap.icon_audio);
        } else {
            videoImage.setBackgroundResource(R.mipmap.icon_video);
        }
        // prepare() is synchronous, so getDuration and seekTo below act on a prepared player
        // and are skipped if an IOException was logged.
        mediaPlayer = new MediaPlayer();
        setCompletionListener();
        try {
            LogUtil.logVerbose("video activity filepath = " + this.folderPath);
            mediaPlayer.setDataSource(folderPath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            isPrepared = false;
        }

        if (isPrepared) {
            duration = mediaPlayer.getDuration();
            mediaPlayer.seekTo(position);
        }
        // Local output is silenced so only the peer produces sound. The local player still
        // advances and drives the progress UI.
        mediaPlayer.setVolume(0, 0);
        // Both the maximum and the current value come from STREAM_MUSIC and are reported as a
        // percentage.
        maxVolume = ((AudioManager) this.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = ((AudioManager) this.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        LogUtil.logVerbose("volNormal = " + volume + " volMax = " + maxVolume);
        // Integer division. For example, volume 7 of max 15 gives 7*100/15 = 46.
        sendPlayEvent("Volume", volume * 100 / maxVolume);
    }

    /**
     * Fills the labels and bars from the fields loaded so far. Before the player has prepared,
     * duration is 0, so the end label shows "0:00" and the progress maximum is 0.
     */
    private void updateViews() {
        titleText.setText(clickName);
        // The int is formatted as epoch milliseconds. For example, 75000 is shown as "1:15".
        startTimeText.setText(timeFormat.format(position));
        endTimeText.setText(timeFormat.format(duration));
        progressSeekBar.setMax(duration);
        volumeSeekBar.setProgress(volume);
        volumeSeekBar.setMax(maxVolume);
    }

    /**
     * seekbar onseek listener
     */
    private void setSeekListener() {
        // Seeking is enabled only once a nonzero duration is known. That can come from prepare or
        // from a "10" socket message.
        if (duration != 0) {
            // seekbar进度监听
            progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The new position is always applied locally. The peer is told only while
                    // playing; when paused, the Restore/Locate pair sent on resume carries it.
                    position = seekBar.getProgress();
                    mediaPlayer.seekTo(position);
                    if (playState == 1) {
                        startPlayback();
                        sendPlayEvent("Locate", position);
                    }
                }

                // Pausing and cancelling the countdown stop onTick from moving the thumb while the
                // user drags it.
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mediaPlayer.pause();
                    cancelTimer();
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });
        }
    }

    private void setVolumeListener() {
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Setting the same progress again leaves the bar unchanged. The value is kept in
                // volume so the system call below can use it.
                volumeSeekBar.setProgress(progress);
                volume = progress;
                initNotificationManager();
                // On API 24 and above, the system volume is changed only once notification-policy
                // access is granted. Otherwise the settings screen is opened and the local level
                // is left as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (!notificationManager.isNotificationPolicyAccessGranted()) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        startActivity(intent);
                    } else {
                        ((AudioManager) VideoPlayActivity.this.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_SYSTEM, volume, 0);
                    }
                } else {
                    ((AudioManager) VideoPlayActivity.this.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_SYSTEM, volume, 0);
                }
                // The percentage is sent whether or not the local change was applied.
                sendPlayEvent("Volume", progress * 100 / maxVolume);
            }
        });
    }

    /**
     * All three clicks are wired by VideoPlayActivity_.onViewChanged.
     */
    @Click({R.id.normal_topbar_back, R.id.video_seekbar_img, R.id.videoplayer_action_bar})
    void onControlClick(View v) {
        switch (v.getId()) {
            case R.id.normal_topbar_back:
                onBackPressed();
                break;

            case R.id.video_seekbar_img:
                // playState -1 (before the first "10" socket message) falls to default, so the
                // button does nothing until playback has started once.
                switch (playState) {
                    // Click play button will send socket
                    case 1:
                        playButton.setImageDrawable(getResources().getDrawable(R.mipmap.video_play));
                        if (progressTimer != null) {
                            progressTimer.cancel();
                        }
                        sendPlayEvent("Pause", 1);
                        mediaPlayer.pause();
                        playState = 2;
                        break;
                    // Paused: resume and send Restore plus a Locate with the current position, so
                    // a seek made while paused reaches the peer.
                    case 2:
                        startPlayback();
                        playButton.setImageDrawable(getResources().getDrawable(R.mipmap.video_pause));
                        sendPlayEvent("Restore", 1);
                        sendPlayEvent("Locate", position);
                        break;
                    // Stopped or completed: position is 0 after completion, so the peer gets Play
                    // followed by Locate 0.
                    case 3:
                        startPlayback();
                        playButton.setImageDrawable(getResources().getDrawable(R.mipmap.video_pause));
                        sendPlayEvent("Play", 1);
                        sendPlayEvent("Locate", position);
                        break;
                    default:
                        break;
                }
                break;

            case R.id.videoplayer_action_bar:
                // Saves the state needed to resume. A running PlaybackTimer seeded with the
                // current position is stored in taskMap, and loadIntentData reads its elapsed time
                // on the next visit.
                K12Application.getInstance().countMap.put(uuid, position);
                PlaybackTimer timer = new PlaybackTimer();
                timer.setElapsed(position);
                timer.setDuration(duration);
                timer.start();
                K12Application.getInstance().taskMap.put(uuid, timer);
                K12Application.getInstance().mediaId = fileName;
                K12Application.getInstance().mediaName = clickName;
                K12Application.getInstance().mediaTaskKey = uuid;
                MoreTaskActivity_.intentBuilder(this).extra("UUID", uuid).extra("type", type == 7 ? "audio" : "video").start();
        }
    }

    /**
     * 播放事件
     *
     * @param key   key
     * @param value value
     */
    private void sendPlayEvent(String key, int value) {
        // The JSON is built by hand. MediaID and MediaName go through JSONObject.quote, but key is
        // inserted raw, so callers pass fixed keys without quotes.
        String postData = "{\"MediaID\":" + JSONObject.quote(fileName) + "," + "\"MediaName\":" + JSONObject.quote(clickName) + "," + "\"KVPItems\":[{\"Key\":\"" + key + "\"," + "\"Value\":" + value + "}]}";
        try {
            // The header carries the body length in UTF-8 bytes, not chars, so each Chinese
            // character in a name counts as three bytes.
            SocketHead socketHead = new SocketHead("10", 1, postData.getBytes("UTF-8").length, 1);
            SocketChunkSender socketSender = new SocketChunkSender(VideoPlayActivity.this, socketHead, postData);
            socketSender.send();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.logVerbose("postData: " + postData);
    }

    /**
     * super is not called. Leaving the screen happens through finish() at the end of
     * releaseResources.
     */
    @Override
    public void onBackPressed() {
        isExiting = true;
        resetPlayback();
        releaseResources();
    }

    /**
     * Sends Stop and clears the application's current-media fields. The taskMap entry is removed,
     * so the next visit falls back to the position extra.
     */
    private void resetPlayback() {
        LogUtil.logVerbose("VideoPlayActivity ondestroy");
        sendPlayEvent("Stop", 1);
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        // countMap keeps the last position even though the timer entry is dropped.
        K12Application.getInstance().countMap.put(uuid, position);
        K12Application.getInstance().taskMap.remove(uuid);
        K12Application.getInstance().mediaId = "";
        K12Application.getInstance().mediaName = "";
        K12Application.getInstance().mediaTaskKey = "";
    }

    /**
     * The null checks matter because releaseResources may already have released and cleared the
     * player and the timer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    /**
     * socketConnection and playbackThread are fields of this class that are not assigned anywhere
     * in it, so the disconnect branch depends on them being set elsewhere.
     */
    private void releaseResources() {
        if (socketConnection != null && socketConnection.isConnected()) {
            socketConnection.disconnect();
            playbackThread.interrupt();
        }
        // Release must come before finish(). onDestroy later sees mediaPlayer as null and skips a
        // second release.
        mediaPlayer.release();
        mediaPlayer = null;

        if (progressTimer != null) {
            progressTimer.cancel();
        }

        if (notificationManager != null) {
            notificationManager.cancelAll();
            notificationManager = null;
        }

        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSocketMessage(SocketHead socketHead, String jsonRaw) {
        super.onSocketMessage(socketHead, jsonRaw);
        String command = socketHead.getCommdType();
        if ("25".equals(command)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonRaw);
                String filename = jsonObject.optString("FileName");
                // fileName comes from the intent. A message for another file is ignored.
                if (fileName.equals(filename)) {
                    dismissProgressDialog();
                    sendPlayEvent("Play", 1);
                    if (position != 0) {
                        sendPlayEvent("Locate", position);
                    }
                    // 加入缓存列表中
                    K12Application.getInstance().cacheMap.put(uuid, this.folderPath);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("10".equals(command)) {
            // Used only when prepare gave no duration.
            if (duration == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonRaw);
                    // The cast applies before the multiplication, so fractional seconds are
                    // dropped. For example, 12.7 becomes 12 * 1000 = 12000 ms.
                    duration = (int) jsonObject.optDouble("VideoAllTimes") * 1000;
                    progressSeekBar.setMax(duration);
                    endTimeText.setText(timeFormat.format(duration));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Attaches the seek listener only if a duration is now known. Each "10" message
            // replaces the listener and restarts playback and the timer.
            setSeekListener();
            startPlayback();
            // With no duration there is nothing to show progress against, so the bar and both time
            // labels are hidden.
            if (duration == 0) {
                playButton.setImageDrawable(getResources().getDrawable(R.mipmap.video_pause));
                progressSeekBar.setVisibility(View.GONE);
                startTimeText.setVisibility(View.GONE);
                endTimeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // Cancelling first ensures that only one countdown updates the bar. playState becomes 1
        // even when the player is unprepared.
        cancelTimer();
        startTimer();
        if (isPrepared) {
            mediaPlayer.start();
        }
        playState = 1;
    }

    private void cancelTimer() {
        if (progressTimer != null) {
            // we should cancel timer when call this function,or we will cannot seekTo the right position by seekBar
            progressTimer.cancel();
        }
    }

    private void startTimer() {
        // 更新播放进度
        progressTimer = new CountDownTimer(duration - getCurrentPosition(), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                int timeNormal = getCurrentPosition();
                LogUtil.logVerbose("videoplayactivity123 position = " + timeNormal + " timemax = " + duration);
                updateProgress(timeNormal);
            }

            @Override
            public void onFinish() {
                // Marks the state as stopped, so the next button click sends Play and Locate.
                playState = 3;
            }
        }.start();
    }

    /**
     * In playing or paused state, this reads the player and refreshes position. In other states it
     * returns the cached position. It returns 0 if the player is null or in an illegal state.
     */
    private int getCurrentPosition() {
        int timeNormal = 0;
        if (null != mediaPlayer) {
            if (playState == 1 || playState == 2) {
                try {
                    position = mediaPlayer.getCurrentPosition();
                    LogUtil.logVerbose("videoplayactivity123 getCurrentPositionWhenPlaying timeNormal = " + position);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return timeNormal;
                }
            }
            timeNormal = position;
        }
        return timeNormal;
    }

    /**
     * At 0 only the bar moves, and the start label keeps its previous text.
     */
    public void updateProgress(int processTime) {
        progressSeekBar.setProgress(processTime);
        if (processTime != 0) {
            startTimeText.setText(timeFormat.format(processTime));
        }
    }

    /**
     * 播放完成监听
     */
    private void setCompletionListener() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Snaps the UI to the end first. Then the position is reset to 0 and the player is
                // rewound, so the next Play starts from the beginning.
                if (position < duration) {
                    position = duration;
                    progressSeekBar.setProgress(position);
                    startTimeText.setText(timeFormat.format(position));
                }
                position = 0;
                isCompleted = true;
                playButton.setImageDrawable(getResources().getDrawable(R.mipmap.video_play));
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
                progressSeekBar.setProgress(0);
                // 回到开头
                mp.seekTo(0);
                startTimeText.setText(timeFormat.format(0));
                playState = 3;
            }
        });
    }

    /**
     * The first assignment to httpPath is overwritten on the next line.
     */
    private void startRemotePlayback() {
        String clickFilePath = folderPath;
        LogUtil.logVerbose("videoplayactivity123 clickFilePath = " + clickFilePath);
        httpPath = clickFilePath;

        // folderPath is appended right after the port, so it must begin with "/" to form a valid
        // URL path.
        httpPath = "http://" + Utils.getLocalIpAddress(this) + ":" + LocalHttpServer.port + clickFilePath;
        LogUtil.logVerbose("httpPath = " + httpPath);
        try {
            JSONObject actionJson = new JSONObject();
            actionJson.put("path", httpPath);
            actionJson.put("name", clickName);
            // The header is built by hand and sent together with the JSON body through
            // SocketSender, unlike sendPlayEvent, which uses SocketChunkSender.
            SocketHead socketHead = new SocketHead("42", 1, actionJson.toString().getBytes("utf-8").length, 1);
            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{socketHead.getHeadByte(), actionJson.toString().getBytes("utf-8")}));
            // The 500 ms delay gives the peer time to open the URL before Play and Locate arrive.
            // Any exception while building or sending is only printed.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    sendPlayEvent("Play", 1);
                    if (position != 0) {
                        sendPlayEvent("Locate", position);
                    }
                    // 视频，音频加入缓存列表
                    K12Application.getInstance().cacheMap.put(uuid, folderPath);
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
