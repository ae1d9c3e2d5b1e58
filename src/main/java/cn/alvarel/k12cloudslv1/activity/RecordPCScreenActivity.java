/*
 * Drives recording of the PC large screen from the pad and keeps a list of recorded videos that
 * are not yet uploaded. Clicks on the record button move the shared StopWatch's state between 1
 * (not started), 2 (recording) and 3 (paused), and each move sends a JSON flag over the
 * SocketSender connection on an IO thread. Finishing asks whether to save; saving opens a progress
 * dialog that outside callers advance through the static instance and updateProgress. A completed
 * transfer adds the file path to today's upload-task row and to the history list. The history is
 * loaded from the database when the views are ready, and each entry can be played or deleted.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.BaseSocketActivity;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.adapter.BaseAdapter;
import cn.alvarel.k12cloudslv1.adapter.BaseViewHolder;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModel;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModelDao;
import cn.alvarel.k12cloudslv1.response.RecordTaskKeTangModel;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.AppFileManager;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.StopWatch;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.stats.StorageUtil;
import cn.alvarel.k12cloudslv1.widget.CircleProgressView;
import cn.alvarel.k12cloudslv1.widget.IconTextView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录制大屏画面，管理本地录制记录
 */
@EActivity(R.layout.activity_record_pcscreen)
public class RecordPCScreenActivity extends BaseSocketActivity implements StopWatch.TickListener {

    /**
     * The views below are injected from the layout by AndroidAnnotations before initViews runs.
     */
    @ViewById(R.id.record_history_layout)
    LinearLayout historyLayout;
    @ViewById(R.id.record_history)
    RecyclerView historyRecycler;
    @ViewById(R.id.record_state)
    Button stateButton;
    @ViewById(R.id.record_finish)
    Button finishButton;
    @ViewById(R.id.record_countdown)
    TextView countdownView;
    @ViewById(R.id.record_center_normal)
    LinearLayout normalCenterLayout;
    @ViewById(R.id.record_center_timer)
    LinearLayout timerCenterLayout;
    @ViewById(R.id.record_timer_tv)
    TextView timerText;
    @ViewById(R.id.record_edit_tv)
    TextView editText;
    @ViewById(R.id.record_back)
    IconTextView backIcon;
    @ViewById(R.id.socket_state)
    TextView socketStateText;

    /**
     * The four-second countdown before recording starts; onDestroy cancels it so its onFinish
     * cannot touch the views afterwards.
     */
    private CountDownTimer countdownTimer;
    /**
     * A five-second timer whose only job is to clear clickLocked when it finishes.
     */
    private CountDownTimer clickThrottleTimer;
    /**
     * The StopWatch singleton, whose public state and seconds fields hold the recording state;
     * because the singleton outlives this activity, reopening the screen restores the button
     * through setRecordState(recordController.state).
     */
    private StopWatch recordController;
    /**
     * Kept so that onPcDisconnect can dismiss an open save prompt.
     */
    private AlertDialog saveDialog;
    /**
     * The transfer-progress dialog; updateProgress does nothing unless this dialog is showing.
     */
    private AlertDialog progressDialog2;
    /**
     * The last non-empty file name reported by updateProgress; when a transfer completes it is
     * appended to savePath.
     */
    private String currentFileName;
    /**
     * When true, history items show a delete icon; the edit label toggles it.
     */
    private boolean editMode = false;
    /**
     * Backs the history adapter: loadHistory fills it, a completed transfer appends to it, and
     * deleteRecord removes from it.
     */
    private List<String> recordPaths = new ArrayList<>();
    /**
     * True during the five-second lockout after an accepted record-button click.
     */
    private boolean clickLocked = false;
    /**
     * Runs the delayed dismissals in updateProgress; onDestroy removes its pending callbacks.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True only while the start countdown runs; onBackPressed is ignored during that time.
     */
    private boolean recordingCountdown = false;

    /**
     * Static flag that onRecordingStarted only ever clears; while it is true, showSaveDialog shows
     * an error dialog instead of the save prompt.
     */
    public static boolean soundCardError = false;
    /**
     * Today's dated record directory with a trailing slash, computed once in onCreate.
     */
    private String savePath;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the screen is
     * not alive.
     */
    private static RecordPCScreenActivity instance;

    public static RecordPCScreenActivity getInstance() {
        return instance;
    }

    /**
     * Turns a progress report into a percentage on the dialog's ring, truncated toward zero: 37 of
     * 150 gives 0.2466 × 100 = 24. A value of zero or less counts as a failure and closes the
     * dialog with a toast. A value equal to realTotal counts as completion and records the file.
     */
    public void updateProgress(final int currentProgress, final int realTotal, String currentFileName) {
        Log.i("RecordPCScreenActivity", "setProgress: " + realTotal + " : " + currentProgress);
        // The name is stored even when no dialog is open, so a later completion call can still
        // build the path.
        if (!TextUtils.isEmpty(currentFileName)) {
            this.currentFileName = currentFileName;
        }
        // With no save in progress there is nothing to draw, so the report is dropped here.
        if (progressDialog2 == null || !progressDialog2.isShowing()) {
            return;
        }
        ((CircleProgressView) (progressDialog2.getWindow().findViewById(R.id.dialog_progress))).setProgress((int) (currentProgress * 1.0f / realTotal * 100));
        if (currentProgress <= 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog2.dismiss();
                    showToast("传输失败");
                }
            }, 500);
        } else if (currentProgress == realTotal) {
            // The 500 ms delay leaves the full ring on screen briefly before the dialog closes.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog2.dismiss();
                    String recordPath = savePath + RecordPCScreenActivity.this.currentFileName;
                    // The contains check means a repeated completion report for the same file adds
                    // it only once to the list and to the database.
                    if (!recordPaths.contains(recordPath)) {
                        recordPaths.add(recordPath);
                        saveRecordToDb(recordPath);
                        refreshHistoryView();
                    }
                }
            }, 500);
        }
    }

    /**
     * Entry point for outside callers: opens the save prompt and clears
     * RightNavigationActivity.isClassRunning so initViews will not prompt again.
     */
    public void resumeSave() {
        showSaveDialog();
        RightNavigationActivity.isClassRunning = false;
    }

    /**
     * 录制成功后保存录制视频到数据库
     */
    private void saveRecordToDb(String recordPath) {
        //查询当天的记录并更新
        UploadTaskModel queryModel = DbUtil.getUploadTaskService().queryBuilder()
                .where(UploadTaskModelDao.Properties.Class_id.eq(RightNavigationActivity.getCurrentClassId()),
                        UploadTaskModelDao.Properties.Module_id.eq(1),
                        UploadTaskModelDao.Properties.Course_id.eq(RightNavigationActivity.getCurrentCourseId()),
                        UploadTaskModelDao.Properties.Ketang_uuid.eq("1"),
                        UploadTaskModelDao.Properties.Create_time.eq(Utils.getCurrentDate()))
                .unique();
        // The row for today is looked up by class, course, date, module 1 and ketang_uuid "1". Its
        // path JSON is carried into a new row, and the old row is removed only if it has not been
        // uploaded yet.
        String planJson = "";
        if (queryModel != null) {
            planJson = queryModel.getPlan_id();
            //如果还没上传就删除原先的数据
            if (!queryModel.getHave_upload()) {
                DbUtil.getUploadTaskService().delete(queryModel);
            }
        }
        RecordTaskKeTangModel recordTaskKeTangModel;
        // With no earlier paths a fresh model is created; otherwise the stored JSON is parsed. A
        // row that held one path therefore ends up with two after the add below.
        if (TextUtils.isEmpty(planJson)) {
            recordTaskKeTangModel = new RecordTaskKeTangModel();
        } else {
            recordTaskKeTangModel = Utils.getGson().fromJson(planJson, RecordTaskKeTangModel.class);
        }
        recordTaskKeTangModel.getRecord_paths().add(recordPath);
        String paths = Utils.getGson().toJson(recordTaskKeTangModel);
        // The new row always starts as not uploaded, with book 0 and press 0. queryRecordPaths
        // filters on exactly these values, so they are what make the video appear in the history.
        UploadTaskModel uploadTaskModel = new UploadTaskModel();
        uploadTaskModel.setModule_id(1);
        uploadTaskModel.setPress_id(0);
        uploadTaskModel.setHave_upload(false);
        uploadTaskModel.setCreate_time(Utils.getCurrentDate());
        uploadTaskModel.setTask_name("课堂记录 " + Utils.getCurrentDate());
        uploadTaskModel.setClass_id(RightNavigationActivity.getCurrentClassId());
        uploadTaskModel.setCourse_id(RightNavigationActivity.getCurrentCourseId());
        uploadTaskModel.setBook_id(0);
        uploadTaskModel.setKetang_uuid("1");
        uploadTaskModel.setPlan_id(paths);
        DbUtil.getUploadTaskService().saveOrUpdate(uploadTaskModel);
        // Notifies EventBus subscribers with a ResultBundle built with code 3 that the upload-task
        // table changed.
        EventBus.getDefault().post(new ResultBundle(3));
    }

    /**
     * The dialog is not cancelable, so the back key and outside touches do not close it; the
     * cancel listener runs only when cancel() is called on it.
     */
    private AlertDialog createProgressDialog() {
        return new AlertDialog.Builder(this)
                .setView(R.layout.record_dialog)
                .setCancelable(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showToast("视频传输已取消");
                    }
                })
                .create();
    }

    /**
     * A new dialog is built for each save, so updateProgress always works on the latest one.
     */
    private void showProgressDialog() {
        progressDialog2 = createProgressDialog();
        progressDialog2.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this screen as the StopWatch listener so that onTick updates the timer.
        // savePath is fixed at creation, so a screen kept open past midnight still writes to the
        // creation day's folder.
        super.onCreate(savedInstanceState);
        recordController = StopWatch.getInstance();
        recordController.setListener(this);
        savePath = buildRecordDir(this);
        instance = this;
    }

    /**
     * Rebuilds recordPaths on an IO thread from the database, then refreshes the list on the main
     * thread. Errors are only printed, and the list is left as the worker thread left it.
     */
    private void loadHistory() {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                try {
                    recordPaths.clear();
                    recordPaths.addAll(queryRecordPaths());
                    // Paths are sorted as strings; since directories are named yyyyMMdd, videos
                    // group and order by day.
                    Collections.sort(recordPaths);
                    e.onSuccess(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                refreshHistoryView();
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Gathers the paths from every not-yet-uploaded row for the current class and course, with
     * module 1, book 0, press 0 and uuid "1", across all dates. Uploaded rows are skipped, so
     * their videos drop out of the history.
     */
    private List<String> queryRecordPaths() {
        List<String> recordPaths = new ArrayList<>();
        List<UploadTaskModel> uploadTaskList = DbUtil.getUploadTaskService().queryBuilder().where(
                UploadTaskModelDao.Properties.Class_id.eq(RightNavigationActivity.getCurrentClassId()),
                UploadTaskModelDao.Properties.Module_id.eq(1),
                UploadTaskModelDao.Properties.Course_id.eq(RightNavigationActivity.getCurrentCourseId()),
                UploadTaskModelDao.Properties.Book_id.eq(0),
                UploadTaskModelDao.Properties.Press_id.eq(0),
                UploadTaskModelDao.Properties.Ketang_uuid.eq("1")
        ).list();

        if (uploadTaskList != null && uploadTaskList.size() > 0) {
            for (int i = 0; i < uploadTaskList.size(); i++) {
                // 是否已经上传成功
                if (!uploadTaskList.get(i).getHave_upload()) {
                    String planJson = uploadTaskList.get(i).getPlan_id();
                    if (!TextUtils.isEmpty(planJson)) {
                        RecordTaskKeTangModel recordTaskKeTangModel = Utils.getGson().fromJson(planJson, RecordTaskKeTangModel.class);
                        recordPaths.addAll(recordTaskKeTangModel.getRecord_paths());
                    }
                }
            }
        }
        return recordPaths;
    }

    /**
     * Builds "<recordDir>/yyyyMMdd/" from the current date and creates the folder when it is
     * missing; month 3 and day 7 become "0307" after zero-padding.
     */
    public static String buildRecordDir(Context context) {
        StringBuffer currentPath = new StringBuffer();
        String fileDir = AppFileManager.getInstance().getRecordDir(context).toString();
        Calendar calendar = Calendar.getInstance();
        StringBuffer dateBuffer = new StringBuffer();
        dateBuffer.append(calendar.get(Calendar.YEAR));

        // Calendar.MONTH is zero-based, hence the +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10) {
            dateBuffer.append("0");
        }
        dateBuffer.append(month);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            dateBuffer.append("0");
        }
        dateBuffer.append(day);
        currentPath.append(fileDir).append("/").append(dateBuffer).append("/");
        File currentFile = new File(currentPath.toString());
        if (!currentFile.exists()) {
            currentFile.mkdirs();
        }
        LogUtil.logVerbose("current path:" + currentPath);
        return currentPath.toString();
    }

    @AfterViews
    void initViews() {
        // Sets up the socket label, the click handlers, the restored record state, the history and
        // any pending save prompt, in that order; it relies on recordController, which onCreate
        // sets.
        updateSocketState();
        backIcon.setClickable(true);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        editText.setClickable(true);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editMode = !editMode;
                refreshHistoryView();
            }
        });

        stateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks return true on failure, so a true result ends the click.
                if (checkPcConnected()) {
                    return;
                }
                if (checkStorageSpace()) {
                    return;
                }
                // An accepted click starts a five-second lockout; clicks during the lockout only
                // show a toast.
                if (!clickLocked) {
                    toggleRecording();
                    startClickThrottle();
                } else {
                    showToast("每次点击时间间隔5秒以上");
                }
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPcConnected()) {
                    return;
                }
                showSaveDialog();
            }
        });
        setRecordState(recordController.state);
        loadHistory();
        //暂停状态下显示已录制的时长
        finishButton.post(new Runnable() {
            @Override
            public void run() {
                if (recordController != null
                        && recordController.seconds > 0
                        && recordController.state == 3) {
                    timerText.setText(StopWatch.formatTime(recordController.seconds * 1000));
                }
            }
        });
        // isClassRunning is a cross-screen flag; when it is set on arrival, the save prompt opens
        // once and the flag is cleared.
        if (RightNavigationActivity.isClassRunning) {
            showSaveDialog();
            RightNavigationActivity.isClassRunning = false;
        }
    }

    private void updateSocketState(){
        // Reads the base class's connection state only when the views are set up; the record
        // buttons instead check SocketSender.
        if(isSocketConnected()){
            socketStateText.setText("大屏已连接");
        }else {
            socketStateText.setText("大屏未连接");
        }
    }

    private boolean checkStorageSpace() {
        // Note the inverted sense: this returns true when space is lacking, and that blocks
        // recording.
        if(!StorageUtil.hasEnoughSpace()){
            showToast("外部存储空间不足，无法开始录制");
            return true;
        }
        return false;
    }

    /**
     * 检查PC端是否连接上
     *
     * @return true 表示未连接
     */
    private boolean checkPcConnected() {
        // Returns true when the socket is down, matching checkStorageSpace, so callers return
        // early on true.
        if (!SocketSender.getInstance().isConnected()) {
            showToast("PC服务器未连接");
            return true;
        }
        return false;
    }

    private void startClickThrottle() {
        clickLocked = true;
        // Ticks are ignored; only onFinish, after 5000 ms, matters. Each accepted click creates a
        // new timer.
        clickThrottleTimer = new CountDownTimer(5000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                clickLocked = false;
            }
        };
        clickThrottleTimer.start();
    }

    private void toggleRecording() {
        // State 2 pauses, state 1 starts after a countdown, and any other state (3) resumes.
        if (recordController.state == 2) {
            showToast("暂停录制");
            pauseRecording();
        } else if (recordController.state == 1) {
            showToast("开始录制");
            // The start flag is sent at once, but the StopWatch starts only when the countdown
            // finishes. The button is made unclickable meanwhile so a second countdown cannot
            // begin.
            sendStartMessage();
            stateButton.setClickable(false);
            countdownView.setVisibility(View.VISIBLE);
            recordingCountdown = true;
            countdownTimer = new CountDownTimer(4000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    LogUtil.logVerbose(millisUntilFinished + ": count down timer");
                    // Shows whole seconds left using integer division; 2950 ms shows "2".
                    countdownView.setText(millisUntilFinished / 1000 + "");
                }

                @Override
                public void onFinish() {
                    countdownView.setVisibility(View.GONE);
                    recordingCountdown = false;
                    onRecordingStarted();
                }
            };
            countdownTimer.start();
        } else {
            showToast("继续录制");
            resumeRecording();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the countdown's onFinish is still pending.
        if(recordingCountdown)
            return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The shared StopWatch would otherwise keep calling onTick on this screen after it is
        // destroyed.
        recordController.clearListener();
        // Pending timers are cancelled so their callbacks cannot reach views after destruction.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if(clickThrottleTimer != null){
            clickThrottleTimer.cancel();
        }
        // Drops the delayed dismissals queued by updateProgress.
        mainHandler.removeCallbacksAndMessages(null);
        // From here on, getInstance returns null to outside callers.
        instance = null;
        super.onDestroy();
    }

    private void onRecordingStarted() {
        // Each new recording starts with the sound-card error flag cleared, the button clickable
        // again, and state 2.
        soundCardError = false;
        stateButton.setClickable(true);
        recordController.start();
        setRecordState(2);
    }

    private void sendStartMessage() {
        try {
            // Flag 1 is the start flag; resumeRecording sends the same one.
            sendSocketMessage(buildFlagJson(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String buildFlagJson(int flag) throws JSONException {
        // Produces a one-key object; flag 4 gives {"Flag":4}.
        JSONObject object = new JSONObject();
        object.put("Flag", flag);
        return object.toString();
    }

    private void resumeRecording() {
        // Resuming reuses flag 1 but skips the countdown.
        sendStartMessage();
        setRecordState(2);
        recordController.resume();
    }

    private void pauseRecording() {
        // Sends flag 2 and moves to state 3, the paused timer view.
        sendPauseMessage();
        setRecordState(3);
        recordController.pause();
    }

    private void sendPauseMessage() {
        try {
            sendSocketMessage(buildFlagJson(2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendSaveFlag(boolean toSave) {
        int type;
        if (toSave) {
            // 保存
            type = 4;
        } else {
            type = 3; // 不保存
        }
        try {
            sendSocketMessage(buildFlagJson(type));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one framed message on an IO thread: a SocketHead carrying "36" and the body's UTF-8
     * byte length, followed by the body. {"Flag":1} is 10 bytes. The caller does not observe the
     * result.
     */
    private void sendSocketMessage(final String message) {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                try {
                    SocketHead socketHead = new SocketHead("36", 1, message.getBytes("utf-8").length, 1);
                    SocketSender.getInstance().sendBytes(Utils.concatBytes(socketHead.getHeadByte(), message.getBytes("utf-8")));
                    e.onSuccess(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    private void showSaveDialog() {
        // The checks run in order: a sound-card error first, then a recording that never started,
        // then less than 10 recorded seconds (9 is refused, 10 is accepted), and only then the
        // save prompt.
        if(soundCardError){
            //声卡异常
            new AlertDialog.Builder(this).setTitle("声卡异常提示")
                    .setMessage("大屏设备生成录屏文件异常，请更换设备再次尝试。")
                    .setCancelable(true)
                    .setPositiveButton("确定", null)
                    .create()
                    .show();
            // With the error shown, any running transfer dialog is closed as well.
            if(progressDialog2!=null&&progressDialog2.isShowing()){
                progressDialog2.dismiss();
            }
        }else if (recordController.state == 1) {
            showToast("请先开始录制");
        } else if (recordController.seconds < 10) {
            showToast("至少录制10秒");
        } else {
            saveDialog = new AlertDialog.Builder(this)
                    .setMessage("录制结束，是否将视频保存至互动课堂Pad？")
                    .setCancelable(true)
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finishRecording(true);
                        }
                    })
                    .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finishRecording(false);
                        }
                    })
                    .create();
            saveDialog.show();
        }
    }

    private void finishRecording(boolean save) {
        // Sends flag 4 to save or 3 to discard, then resets to state 1 and stops the StopWatch.
        // Only a save opens the progress dialog that updateProgress then drives.
        sendSaveFlag(save);
        setRecordState(1);
        recordController.stop();
        if (save) {
            showProgressDialog();
        }
    }

    /**
     * 刷新历史记录列表
     */
    private void refreshHistoryView() {
        // An empty list hides the whole history area, including the edit label.
        if (recordPaths == null || recordPaths.size() == 0) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            if (editMode) {
                editText.setText("完成");
            } else {
                editText.setText("编辑");
            }
            // The adapter is created once. Later calls only notify it, which is enough because
            // onBindItem reads editMode and recordPaths at bind time.
            if (historyRecycler.getAdapter() != null) {
                historyRecycler.getAdapter().notifyDataSetChanged();
            } else {
                historyRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                historyRecycler.setAdapter(new BaseAdapter() {
                    @Override
                    public void onBindItem(BaseViewHolder holder, final int position) {
                        final ImageView deleteImg = (ImageView) holder.findView(R.id.record_history_delete);
                        ImageView thumbImg = (ImageView) holder.findView(R.id.record_history_thumb);
                        TextView titleText = (TextView) holder.findView(R.id.record_history_title);
                        // position is captured when the item is bound; deleteRecord calls
                        // notifyDataSetChanged, so items are rebound with current positions.
                        String recordPath = recordPaths.get(position);
                        String name = fileNameFromPath(recordPath);
                        titleText.setText(name);
                        ImageView playView = (ImageView) holder.findView(R.id.record_history_play_img);
                        playView.setClickable(true);
                        playView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playRecord(position);
                            }
                        });
                        // Every item shows the same bundled placeholder image, decoded again on
                        // each bind.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_play_bg);
                        thumbImg.setImageBitmap(bitmap);
                        if (editMode) {
                            deleteImg.setVisibility(View.VISIBLE);
                            deleteImg.setClickable(true);
                            deleteImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDeleteRecord(position);
                                }
                            });
                        } else {
                            deleteImg.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public int getViewType(int position) {
                        return R.layout.item_record_pc_history;
                    }

                    @Override
                    public boolean isClickEnabled() {
                        // Returns false; play and delete use their own click listeners.
                        return false;
                    }

                    @Override
                    public int getItemCount() {
                        return recordPaths.size();
                    }
                });
            }
        }
    }

    /**
     * Returns the text after the last "/": "/a/b/x.mp4" gives "x.mp4". Because split drops
     * trailing empty strings, "/a/b/" gives "b". A null or empty path gives "".
     */
    private String fileNameFromPath(String path) {
        String name = "";
        if (!TextUtils.isEmpty(path)) {
            String[] splits = path.split("/");
            if (splits != null && splits.length != 0) {
                name = splits[splits.length - 1];
            }
        }
        return name;
    }

    private void playRecord(int position) {
        try {
            String recordPath = recordPaths.get(position);
            VideoActivity_.intentBuilder(this)
                    .extra("url", "file://" + recordPath)
                    .extra("title", recordPath.substring(recordPath.lastIndexOf("/") + 1, recordPath.length()))
                    .extra("type", 6)
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDeleteRecord(final int position) {
        // The dialog is not cancelable, so the user must choose. A confirmed delete also posts
        // ResultBundle(3, null) to EventBus subscribers.
        new AlertDialog.Builder(this)
                .setMessage("确定删除这条视频吗?")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteRecord(position);
                        EventBus.getDefault().post(new ResultBundle(3, null));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void deleteRecord(int position) {
        // Removes the file, then the list entry, then the path from the first not-uploaded row
        // that holds it. Unlike queryRecordPaths, that row search ignores book, press and date.
        String recordPath = recordPaths.get(position);
        File recordFile = new File(recordPath);
        if (recordFile.exists()) {
            recordFile.delete();
        }
        recordPaths.remove(position);
        historyRecycler.getAdapter().notifyDataSetChanged();
        // 删除待上传任务里的记录
        List<UploadTaskModel> uploadTaskList = DbUtil.getUploadTaskService().queryBuilder().where(
                UploadTaskModelDao.Properties.Class_id.eq(RightNavigationActivity.getCurrentClassId()),
                UploadTaskModelDao.Properties.Module_id.eq(1),
                UploadTaskModelDao.Properties.Course_id.eq(RightNavigationActivity.getCurrentCourseId()),
                UploadTaskModelDao.Properties.Ketang_uuid.eq("1")
        ).list();
        if (uploadTaskList != null && uploadTaskList.size() > 0) {
            for (int i = 0; i < uploadTaskList.size(); i++) {
                // 是否已经上传成功
                if (!uploadTaskList.get(i).getHave_upload()) {
                    String planJson = uploadTaskList.get(i).getPlan_id();
                    if (!TextUtils.isEmpty(planJson)) {
                        RecordTaskKeTangModel recordTaskKeTangModel = Utils.getGson().fromJson(planJson, RecordTaskKeTangModel.class);
                        if (recordTaskKeTangModel.getRecord_paths().contains(recordPath)) {
                            recordTaskKeTangModel.getRecord_paths().remove(recordPath);
                            String recordPaths = Utils.getGson().toJson(recordTaskKeTangModel);
                            uploadTaskList.get(i).setPlan_id(recordPaths);
                            // The whole queried list is passed to saveOrUpdate, and break stops
                            // after the first row that matched.
                            DbUtil.getUploadTaskService().saveOrUpdate(uploadTaskList);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void showRecordingView() {
        normalCenterLayout.setVisibility(View.GONE);
        timerCenterLayout.setVisibility(View.VISIBLE);
        countdownView.setVisibility(View.GONE);
    }

    /**
     * Clearing the timer text here lets showTimerView fill it in again the next time the recording
     * is paused.
     */
    private void showNormalView() {
        normalCenterLayout.setVisibility(View.VISIBLE);
        timerCenterLayout.setVisibility(View.GONE);
        countdownView.setVisibility(View.GONE);
        timerText.setText("");
    }

    private void setRecordState(int state) {
        // The state is written into the shared StopWatch before the view changes, so the stored
        // state and the UI move together: 2 shows the recording view, 1 the normal view, and
        // anything else the paused timer view.
        recordController.state = state;
        if (recordController.state == 2) {
            stateButton.setBackgroundResource(R.mipmap.icon_recording);
            showRecordingView();
        } else if (recordController.state == 1) {
            stateButton.setBackgroundResource(R.mipmap.icon_record_normal);
            showNormalView();
        } else {
            stateButton.setBackgroundResource(R.mipmap.icon_record_normal);
            showTimerView();
        }
    }

    private void showTimerView() {
        // The paused view is the recording layout plus the timer, filled from seconds only when
        // the text is empty.
        showRecordingView();
        timerText.setVisibility(View.VISIBLE);
        // 更新UI上的时间
        if (timerText.getText().toString().isEmpty()) {
            timerText.setText(StopWatch.formatTime(recordController.seconds));
        }
    }

    @Override
    public void onTick(String formatTime) {
        timerText.setText(formatTime);
    }

    @Override
    protected void onPcDisconnect() {
        showToast("与PC断开连接");
        if(saveDialog!=null&&saveDialog.isShowing()){
            saveDialog.dismiss();
        }
        if(progressDialog2!=null&&progressDialog2.isShowing()){
            progressDialog2.dismiss();
        }
        if(recordController!=null){
            recordController.stop();
        }
        setRecordState(1);
    }
}
