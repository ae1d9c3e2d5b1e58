/*
 * Turns in-app socket broadcasts into callbacks that activity subclasses can override. The
 * receiver is registered in onCreate and removed in onDestroy, so it keeps delivering while the
 * activity is paused or stopped. Each SOCKET_ACTION intent is routed by its extras. A file path is
 * checked first, then a picture path, and otherwise the intent is treated as a head, body and
 * raw-bytes message. The login, disconnect, PC-disconnect and connect-fail actions each call one
 * no-argument hook. Every default hook does nothing, so subclasses override only what they use.
 */
package cn.alvarel.k12cloudslv1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.utils.LogUtil;

public abstract class BaseSocketActivity extends BaseActivity {

    /**
     * head comes from the serialized socket_head extra and body from socket_body; either is null
     * when the sender left that extra out.
     */
    protected void onSocketMessage(SocketHead head, String body) {

    }

    /**
     * Gets the socket_response bytes from the same intent and runs right after onSocketMessage for
     * each plain message.
     */
    protected void onSocketResponse(byte[] response) {

    }

    protected void onSocketFile(String file, String uuid) {

    }

    /**
     * totalCount and currentCount come from all_count and current_count, which read as 0 when the
     * extra is absent.
     */
    protected void onSocketPic(String picPath, String uuid, int totalCount, int currentCount) {

    }

    /**
     * Runs on a SOCKET_LOGIN_ACTION broadcast and also when a plain message body is exactly
     * "Connected".
     */
    protected void onSocketLogin() {

    }

    protected void onPcDisconnect() {

    }

    protected void onConnectFail() {

    }

    protected void onSocketDisconnect() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Five actions are subscribed here, and each has a matching branch in the receiver; an
        // action added here without a branch would arrive and be ignored.
        IntentFilter intentFilter = new IntentFilter("cn.alvarel.k12cloudslv1.SOCKET_ACTION");
        intentFilter.addAction("cn.alvarel.k12cloudslv1.SOCKET_LOGIN_ACTION");
        intentFilter.addAction("cn.alvarel.k12cloudslv1.SOCKET_DISCONNECT_ACTION");
        intentFilter.addAction("cn.alvarel.k12cloudslv1.SOCKET_PC_DISCONNECT_ACTION");
        intentFilter.addAction("cn.alvarel.k12cloudslv1.SOCKET_CONNECT_FAIL_ACTION");
        // From Android 13, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; on
        // earlier versions, only senders holding the socket broadcast permission are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(socketReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(socketReceiver, intentFilter, "cn.alvarel.k12cloudslv1.permission.SOCKET_BROADCAST", null);
        }

    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    /**
     * Kept in a field so that onDestroy unregisters the same instance that onCreate registered;
     * unregistering a different instance would throw.
     */
    private BroadcastReceiver socketReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            LogUtil.logVerbose("base socket activity " + action);

            if ("cn.alvarel.k12cloudslv1.SOCKET_ACTION".equals(action)) {

                Bundle bundle = intent.getExtras();
                if (bundle != null) {

                    // TextUtils.isEmpty treats null and "" alike, and the file path wins: an
                    // intent with both socket_file and socket_pic set reaches only onSocketFile.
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

                        // Reached only when neither path extra has text. For example, a body of
                        // "Connected" gives onSocketLogin, then onSocketMessage, then
                        // onSocketResponse, in that order.
                        SocketHead socketHead = (SocketHead) bundle.getSerializable("socket_head");
                        String socketBody = bundle.getString("socket_body");
                        byte[] byteArray = bundle.getByteArray("socket_response");
                        LogUtil.logVerbose("base socket activity body = " + socketBody);

                        // 连接成功时同样按登录处理
                        if (socketBody.equals("Connected")) {
                            onSocketLogin();
                        }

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
                onSocketDisconnect();
            } else if ("cn.alvarel.k12cloudslv1.SOCKET_CONNECT_FAIL_ACTION".equals(action)) {
                onConnectFail();
            }
        }
    };

    @Override
    protected void onResume() {

        super.onResume();

    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Balances the registration in onCreate, so the receiver is not left registered after the
        // activity is gone.
        unregisterReceiver(socketReceiver);

    }

    @Override
    protected void onPause() {

        super.onPause();

    }

}
