/*
 * Base for activities that combine socket broadcast callbacks with a progress dialog, a shared
 * toast and membership in ActivityStackManager. onCreate pushes the activity onto that stack.
 * onDestroy cancels the toast, dismisses any dialog and then removes the activity from the stack.
 * The socket receiver is registered in onResume and unregistered in onPause, with a filter of just
 * the message and disconnect actions. A disconnect shows a toast rather than calling a hook.
 * Subclasses override the socket hooks and call showProgress, showWaitingDialog and showToast, the
 * last of which is marked for the UI thread.
 */
package cn.alvarel.k12cloudslv1;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.rxsupport.RxAppCompatActivity;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.SingleToast;

public abstract class BaseTuyaActivity extends RxAppCompatActivity {

    /**
     * Holds the most recent dialog from showProgress; dismissProgressDialog leaves the reference
     * set, so later calls dismiss the same object again.
     */
    public ProgressDialog progressDialog;

    /**
     * Unlike the other hooks, the default logs the package and local class name, so an override
     * that skips super loses that log line.
     */
    protected void onSocketMessage(SocketHead head, String body) {

        LogUtil.logVerbose("base socket activity " + getPackageName() + getLocalClassName());

    }

    protected void onSocketResponse(byte[] response) {

    }

    protected void onSocketFile(String file, String uuid) {

    }

    protected void onSocketPic(String picPath, String uuid, int totalCount, int currentCount) {

    }

    protected void onSocketLogin() {

    }

    protected void onPcDisconnect() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //向任务栈管理器添加新的activity
        ActivityStackManager.getInstance().pushActivity(this);

    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    /**
     * A field, so onPause unregisters the same instance that onResume registered.
     */
    private BroadcastReceiver socketReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            LogUtil.logVerbose("base socket activity " + action);

            if ("cn.alvarel.k12cloudslv1.SOCKET_ACTION".equals(action)) {

                Bundle bundle = intent.getExtras();
                if (bundle != null) {

                    // The file path is checked before the picture path; with both set, only
                    // onSocketFile runs.
                    if (!TextUtils.isEmpty(bundle.getString("socket_file"))) {
                        LogUtil.logVerbose("base socket activity file " + bundle.getString("socket_file"));
                        String socketFile = bundle.getString("socket_file");
                        String socketUuid = bundle.getString("socket_file_uuid");
                        onSocketFile(socketFile, socketUuid);
                    } else if (!TextUtils.isEmpty(bundle.getString("socket_pic"))) {
                        String socketPic = bundle.getString("socket_pic");
                        String uuid = bundle.getString("socket_file_uuid");
                        int totalCount = bundle.getInt("all_count");
                        int currentCount = bundle.getInt("current_count");
                        onSocketPic(socketPic, uuid, totalCount, currentCount);
                    } else {

                        LogUtil.logVerbose("base socket activity ---------");

                        // A "Connected" body here is an ordinary message; no login hook is called
                        // for it.
                        SocketHead socketHead = (SocketHead) bundle.getSerializable("socket_head");
                        String socketBody = bundle.getString("socket_body");
                        byte[] byteArray = bundle.getByteArray("socket_response");
                        LogUtil.logVerbose("base socket activity body = " + socketBody);
                        onSocketMessage(socketHead, socketBody);
                        onSocketResponse(byteArray);
                    }
                } else {
                    LogUtil.logVerbose("base socket activity " + "bundle is null");
                }
            } else if ("cn.alvarel.k12cloudslv1.SOCKET_LOGIN_ACTION".equals(action)) {
                LogUtil.logVerbose("SOCKET_LOGIN_ACTION");
                onSocketLogin();
            } else if ("cn.alvarel.k12cloudslv1.SOCKET_PC_DISCONNECT_ACTION".equals(action)) {
                LogUtil.logVerbose("SOCKET_PC_DISCONNECT_ACTION");
                onPcDisconnect();
            } else if ("cn.alvarel.k12cloudslv1.SOCKET_DISCONNECT_ACTION".equals(action)) {
                LogUtil.logVerbose("SOCKET_DISCONNECT_ACTION");
                // Handles a disconnect with a fixed toast via showToast rather than a subclass
                // hook, so subclasses cannot change this by overriding.
                showToast("与PC断开连接");
            }
        }
    };

    @Override
    protected void onResume() {

        super.onResume();

        // The filter holds only two actions; login and PC-disconnect broadcasts are not subscribed
        // here.
        IntentFilter intentFilter = new IntentFilter("cn.alvarel.k12cloudslv1.SOCKET_ACTION");
        intentFilter.addAction("cn.alvarel.k12cloudslv1.SOCKET_DISCONNECT_ACTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(socketReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(socketReceiver, intentFilter, "cn.alvarel.k12cloudslv1.permission.SOCKET_BROADCAST", null);
        }

    }


    @Override
    protected void onDestroy() {

        // The toast is cancelled and the dialog dismissed before teardown, so neither stays on
        // screen after this activity is destroyed.
        SingleToast.cancel();

        dismissProgressDialog();

        // Removal from the stack comes after super.onDestroy, mirroring the push after
        // super.onCreate.
        super.onDestroy();

        //删除需要销毁的activity
        ActivityStackManager.getInstance().removeActivity(this);

    }

    @Override
    protected void onPause() {

        super.onPause();

        // Balances the registration in onResume; each resume and pause pair adds and removes
        // exactly one registration.
        unregisterReceiver(socketReceiver);

    }

    /**
     * Any earlier dialog is dismissed first, so at most one is showing. show(..., true, false)
     * makes it indeterminate and not cancelable, and the next line then turns cancelling back on.
     */
    public void showProgress(String title, String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, title, msg, true, false);
        progressDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
        // Touches outside the dialog are ignored, so only the back key or dismissProgressDialog
        // closes it.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Passes an empty title and the waiting string resource, reusing showProgress so any earlier
     * dialog is replaced.
     */
    public void showWaitingDialog() {
        showProgress("", getString(R.string.action_waiting));
    }

    @UiThread
    public void showToast(String msg) {

        // Goes through SingleToast, whose cancel() is called in onDestroy.
        SingleToast.showMessage(msg);

    }

    public boolean isSocketConnected() {
        // Asks the SocketSender singleton directly, so the result does not depend on which
        // broadcasts this activity has received.
        return SocketSender.getInstance().isConnected();
    }
}
