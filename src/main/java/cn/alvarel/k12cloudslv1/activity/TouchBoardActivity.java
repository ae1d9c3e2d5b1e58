/*
 * Turns the screen into a touchpad for a remote computer. Each board movement, tap and press of
 * the two button images becomes a JSON message under command "40", sent with SocketChunkSender.
 * When the intent carries "from", the screen may first push a file with FileSender on its own
 * thread behind a progress dialog. In that case it binds the touch listeners only after a socket
 * message with command "25" arrives. If the extras say the file already passed, it reports its
 * state and binds at once. Leaving in that mode reports a closing state and pauses the sender, and
 * onDestroy repeats this.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.alvarel.k12cloudslv1.BaseSocketActivity;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.socketsender.FileSender;
import cn.alvarel.k12cloudslv1.socketsender.FileTransferInfo;
import cn.alvarel.k12cloudslv1.socketsender.SocketChunkSender;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.SendingFileManager;
import cn.alvarel.k12cloudslv1.widget.TouchBoardView;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * Layout inflation, view lookup and the close click are wired by the generated TouchBoardActivity_
 * subclass, which also makes readExtras run before initViews.
 */
@EActivity(R.layout.activity_touch_board)
public class TouchBoardActivity extends BaseSocketActivity {

    @ViewById(R.id.touch_board_view)
    TouchBoardView boardView;

    @ViewById(R.id.touch_board_left_btn)
    ImageView leftButton;

    @ViewById(R.id.touch_board_right_btn)
    ImageView rightButton;

    /**
     * Set only from the intent's "from" boolean; it gates the whole transfer path, including the
     * cleanup in onDestroy.
     */
    private boolean fromExtras;
    private String folderPath;
    private String fileUuid;

    private FileSender fileSender;

    private Thread senderThread;

    private AlertDialog exitDialog;
    /**
     * When true the file does not need sending again, so initViews reports state and binds
     * listeners instead of starting FileSender.
     */
    private boolean isPassed;
    private String fileName;      //正在传输的文件名称

    /**
     * Time of the last move event whose type was not 1; onPointMove compares against it with a
     * fixed 500 ms window.
     */
    private long lastMoveTime = 0L;
    private Handler handler = new Handler();
    /**
     * The left button uses a tighter window of doubleClickInterval - 200, that is 300 ms.
     */
    private int doubleClickInterval = 500;   //双击间隔时间
    /**
     * 单击事件
     * 双击事件的时间间隔内若有第二次单击，则移除单击事件
     */
    Runnable singleClickRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted with a delay by onPointClick, so types 1 then 2 at (0,0) reach the computer
            // only when no second tap removed it within the window.
            sendTouchEvent(0, 0, 1);
            sendTouchEvent(0, 0, 2);
            LogUtil.logVerbose("point---  runnableonClick single");
        }
    };

    /**
     * Shared by board taps and the left button, which also writes it on both down and up, so a tap
     * on one can pair with a press on the other as a double.
     */
    private long lastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterExtras
    void readExtras() {
        Intent intent = getIntent();
        fromExtras = intent.getBooleanExtra("from", false);

        if (fromExtras) {
            fileName = intent.getStringExtra("name");
            fileUuid = intent.getStringExtra("uuid");
            folderPath = intent.getStringExtra("folderPath");
            isPassed = intent.getBooleanExtra("isPassed", false);
        }
    }


    @AfterViews
    void initViews() {
        // Three paths: without extras, bind at once; with a passed file, send a Type 1 state and
        // bind; otherwise start the upload and wait for "25" in onSocketMessage.
        if (fromExtras) {
            if (isPassed) {
                sendTransferState(false);
                bindTouchListeners();
            } else {
                startFileTransfer();
            }
        } else {
            bindTouchListeners();
        }
    }

    /**
     * 开始文件传输
     */
    private void startFileTransfer() {
        showProgress("", "文件传输中...");
        // Returning false leaves the back key unconsumed, so the dialog's own key handling still
        // runs after the confirm dialog is shown.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    // Built once on the first back press and reused on later presses.
                    if (exitDialog == null) {
                        exitDialog = new AlertDialog.Builder(TouchBoardActivity.this)
                                .setTitle("退出").setMessage("文件正在传输中,确定要退出吗?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Closes both dialogs, sends the closing state and pauses
                                        // the sender before finishing; onDestroy will call
                                        // stopFileTransfer a second time.
                                        dialog.dismiss();
                                        dismissProgressDialog();
                                        stopFileTransfer();
                                        finish();
                                    }
                                }).setNegativeButton("取消", null).create();
                        exitDialog.setCanceledOnTouchOutside(true);
                    }
                    exitDialog.show();
                }
                return false;
            }
        });

        FileTransferInfo info = new FileTransferInfo(fileName, folderPath, fileUuid, fileName);
        fileSender = new FileSender(this, info);
        fileSender.setListener(new FileSender.FileSenderListener() {
            @Override
            public void onStart() {
                // The uuid is handed to addSuccessFile as soon as sending starts, not when it
                // completes.
                SendingFileManager.getInstance().addSuccessFile(fileUuid);
            }

            @Override
            public void onProgress(long bytesSent, long total) {

            }

            // Completion is not acted on here; the progress dialog closes only when the socket
            // reply "25" arrives.
            @Override
            public void onFinish(FileTransferInfo info) {

            }

            @Override
            public void onError(Throwable throwable, FileTransferInfo info) {
                // On failure the dialog closes and a toast shows, but the touch listeners stay
                // unbound.
                dismissProgressDialog();
                showToast("传输文件失败");
            }
        });
        // The thread is kept so stopFileTransfer can interrupt it after pausing the sender.
        senderThread = new Thread(fileSender);
        senderThread.start();
    }

    /**
     * 停止文件传输
     */
    private void stopFileTransfer() {
        // fileSender is set only by startFileTransfer, which also sets senderThread, so the null
        // check covers both. The closing state is sent even when the sender has already stopped.
        if (fromExtras) {
            sendTransferState(true);
            if (fileSender != null && fileSender.isRunning()) {
                fileSender.pause();
                senderThread.interrupt();
            }
        }
    }


    @Override
    protected void onSocketMessage(SocketHead head, String body) {
        String commdType = head.getCommdType();
        // Any other command is ignored; "25" ends the wait, reports Type 1 and enables touch
        // input.
        if (commdType.equals("25")) {
            dismissProgressDialog();
            sendTransferState(false);
            bindTouchListeners();
        }
    }

    /**
     * 向电脑端发送传输文件的状态
     */
    private void sendTransferState(boolean isClosing) {
        try {
            // Body is {"Type": 1 or 2, "FileName": ...}; the header length is the UTF-8 byte
            // count, so each Chinese character in the name counts as 3 bytes.
            JSONObject postObj = new JSONObject();
            postObj.put("Type", isClosing ? 2 : 1);
            postObj.put("FileName", fileName);
            SocketHead head = new SocketHead("21", 1,
                    postObj.toString().getBytes("UTF-8").length, 1);
            SocketChunkSender sender = new SocketChunkSender(this, head, postObj.toString());
            sender.send();
            if (isClosing) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // For Type 1 the uuid to folder mapping is cached even if building or sending the
            // message threw.
            if (!isClosing)
                K12Application.getInstance().cacheMap.put(fileUuid, folderPath);
        }
    }


    private void bindTouchListeners() {
        boardView.setPointMoveListener(new TouchBoardView.PointMoveListener() {
            @Override
            public void onPointMove(float x, float y, int type) {
                LogUtil.logVerbose("point---" + x + "  " + y + "  " + type);
                // A type 1 event within 500 ms of the last other-type event is sent as (0,0);
                // otherwise the real coordinates go out with type 0. Every other type records its
                // time and is sent as type 6.
                if (type == 1) {
                    if ((System.currentTimeMillis() - lastMoveTime) < 500) {
                        sendTouchEvent(0, 0, 0);
                    } else {
                        sendTouchEvent(x, y, 0);
                    }
                } else {
                    lastMoveTime = System.currentTimeMillis();
                    sendTouchEvent(x, y, 6);
                }
            }

            @Override
            public void onPointClick(float x, float y) {
                // lastClickTime is not refreshed on a double, so taps at 0, 300 and 450 ms count
                // as one single followed by two doubles, since 450 - 0 < 500.
                if (System.currentTimeMillis() - lastClickTime < doubleClickInterval) {
                    // 双击事件
                    handler.removeCallbacks(singleClickRunnable);
                    sendTouchEvent(0, 0, 5);
                    LogUtil.logVerbose("point---onClick double");
                } else {
                    // 单击事件在双击事件时间间隔后支持
                    handler.postDelayed(singleClickRunnable, doubleClickInterval);
                    lastClickTime = System.currentTimeMillis();
                    LogUtil.logVerbose("point---onClick single  " + lastClickTime);
                }
            }

            @Override
            public void onTouchUp() {
                LogUtil.logVerbose("point---complete");
            }
        });

        leftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Unlike the board, a single press is sent at once. Example: release at 100 ms
                // sets lastClickTime=100, and a press at 350 ms gives 250 < 300, so type 5 is sent
                // instead of 1. The following up still sends 2.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setLeftPressed(true);
                        if ((System.currentTimeMillis() - lastClickTime) < doubleClickInterval - 200) {
                            // 双击事件
                            sendTouchEvent(0, 0, 5);
                            LogUtil.logVerbose("point---onClick double ");
                        } else {
                            // 单击事件立即支持
                            sendTouchEvent(0, 0, 1);
                            LogUtil.logVerbose("point---onClick single");
                        }
                        lastClickTime = System.currentTimeMillis();
                        break;

                    case MotionEvent.ACTION_UP:
                        setLeftPressed(false);
                        LogUtil.logVerbose("point---onClick up");
                        lastClickTime = System.currentTimeMillis();
                        sendTouchEvent(0, 0, 2);
                        break;

                }
                // Returning true claims the gesture so ACTION_UP is delivered here; every other
                // action is ignored.
                return true;
            }
        });

        rightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The right button has no timing logic: down sends 3 and up sends 4.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setRightPressed(true);
                        sendTouchEvent(0, 0, 3);
                        break;

                    case MotionEvent.ACTION_UP:
                        setRightPressed(false);
                        sendTouchEvent(0, 0, 4);
                        break;

                }
                return true;
            }
        });
    }

    private void setLeftPressed(boolean pressed) {
        // The translucent highlight shows only while the button is held.
        if (pressed) {
            leftButton.setBackgroundColor(ContextCompat.getColor(this, R.color._66ffffff));
        } else {
            leftButton.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        }
    }

    private void setRightPressed(boolean pressed) {
        if (pressed) {
            rightButton.setBackgroundColor(ContextCompat.getColor(this, R.color._66ffffff));
        } else {
            rightButton.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        }
    }

    /**
     * 向电脑端发送触屏事件
     *
     * @param x    触屏的x坐标
     * @param y    触屏的y坐标
     * @param type 触屏的事件类型
     */
    private void sendTouchEvent(float x, float y, int type) {
        try {
            JSONObject postObj = new JSONObject();
            // DWData carries y cut to an int, e.g. y=12.7 gives 12. Exceptions are printed and
            // dropped so a failed send does not break touch handling.
            postObj.put("X", x);
            postObj.put("Y", y);
            postObj.put("DWData", (int) y);
            postObj.put("MouseEventType", type);
            SocketHead head = new SocketHead("40", 1,
                    postObj.toString().getBytes("UTF-8").length, 1);
            SocketChunkSender sender = new SocketChunkSender(this, head, postObj.toString());
            sender.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.touch_board_close)
    void onCloseClick(View v) {
        switch (v.getId()) {
            case R.id.touch_board_close:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only in transfer mode: stops the transfer and resets this uuid's countMap entry to 0
        // before the base teardown.
        if (fromExtras) {
            stopFileTransfer();
            K12Application.getInstance().countMap.put(fileUuid, 0);
        }
        super.onDestroy();
    }
}
