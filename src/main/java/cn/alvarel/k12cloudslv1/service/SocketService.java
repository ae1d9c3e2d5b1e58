/*
 * Keeps the shared SocketSender connected to the server held in the static serverAddress and
 * serverPort fields. On each connect it logs in, resends pending file transfers and retries after
 * drops. It turns incoming packets, files and picture progress into broadcasts limited to this
 * app's package. onCreate installs the callback and then calls connect. The static flags
 * connected, needsLogin and manuallyStopped are visible to other classes and decide whether a drop
 * schedules a reconnect.
 */
package cn.alvarel.k12cloudslv1.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.ActivityStackManager;
import cn.alvarel.k12cloudslv1.activity.KetangConnectActivity_;
import cn.alvarel.k12cloudslv1.activity.RightNavigationActivity_;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.socketsender.FileSender;
import cn.alvarel.k12cloudslv1.socketsender.FileTransferInfo;
import cn.alvarel.k12cloudslv1.socketsender.SerialExecutor;
import cn.alvarel.k12cloudslv1.socketsender.SocketHead;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.SocketSenderManager;
import cn.alvarel.k12cloudslv1.utils.UserAccountManager;
import cn.alvarel.k12cloudslv1.utils.Utils;

import com.vilyever.socketclient.helper.SocketPacketHelper;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketService extends Service {
    /**
     * Both this and serverPort must be non-empty, or connect() does nothing; they are read again
     * on every connect call.
     */
    public static String serverAddress;
    public static String serverPort;
    public static String pendingFolderPath;
    public static String pendingPicPath;
    /**
     * While true, onDisconnected schedules no reconnect and leaves connected unchanged.
     */
    public static boolean manuallyStopped = false;
    public static boolean connected = false;
    /**
     * Starts true and is cleared only after a login packet is sent without throwing. Until then
     * onDisconnected ignores drops, so no retries happen before a login.
     */
    public static boolean needsLogin = true;

    /**
     * Counts consecutive drops since the last successful connect; it is reset in onConnected and
     * again when it reaches 30.
     */
    private int reconnectAttempts = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logVerbose("service oncreate");
        initSocket();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder; it carries no methods beyond Binder's own.
        return new LocalBinder();
    }

    private void initSocket() {
        SocketSender.getInstance().setCallback(new SocketSender.SocketCallback() {
            @Override
            public void onConnected(SocketSender socket) {
                LogUtil.logVerbose("on connected");
                connected = true;
                reconnectAttempts = 0;
                try {
                    // needsLogin is cleared only if sendLoginPacket returns normally. A JSON or
                    // encoding failure leaves it true and jumps to the catch, which also skips
                    // resending pending files.
                    sendLoginPacket();
                    needsLogin = false;
                    //重连正传文件
                    if (SocketSenderManager.getInstance().getSenderCount() > 0) {
                        // Every pending entry from SocketSenderManager becomes a new FileSender
                        // built from its stored FileTransferInfo and is handed to one
                        // SerialExecutor. The listeners are empty, so progress and results of
                        // these resends are not reported.
                        SerialExecutor executor = new SerialExecutor();
                        for (Map.Entry<String, FileTransferInfo> e : SocketSenderManager.getInstance().getSenders().entrySet()) {
                            FileTransferInfo fileTransferInfo = e.getValue();
                            FileSender sender = new FileSender(K12Application.getInstance().getApplicationContext(), fileTransferInfo);
                            sender.setListener(new FileSender.FileSenderListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onProgress(long progress, long totalProgress) {
                                }

                                @Override
                                public void onFinish(FileTransferInfo fileTransferInfo) {
                                }

                                @Override
                                public void onError(Throwable e, FileTransferInfo fileTransferInfo) {
                                }
                            });
                            executor.execute(sender);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnected(SocketSender socket) {
                LogUtil.logVerbose("onDisconnected");
                // A drop counts only after a login and when not manually stopped.
                if (!needsLogin && !manuallyStopped) {
                    connected = false;
                    reconnectAttempts++;
                    // On the fifth consecutive drop, KetangConnectActivity_ is opened if
                    // RightNavigationActivity_ is in the activity stack. Starting an activity from
                    // a service context requires FLAG_ACTIVITY_NEW_TASK.
                    if (reconnectAttempts == 5) {
                        if (ActivityStackManager.getInstance().hasActivityNamed(RightNavigationActivity_.class.getName())) {
                            KetangConnectActivity_.intentBuilder(SocketService.this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                        }
                    }
                    // Drops 1 to 29 each schedule a startConnect 2 s later. The 30th drop resets
                    // the counter to 0 and schedules nothing, so retries stop until something
                    // calls connect or startConnect again.
                    if (reconnectAttempts == 30) {
                        reconnectAttempts = 0;
                    } else if (!manuallyStopped && reconnectAttempts < 30) {
                        // new Handler() binds to the looper of the thread running this callback,
                        // so that thread must have a Looper or the constructor throws.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SocketSender.getInstance().startConnect();
                            }
                        }, 2000);
                    }
                }
            }

            @Override
            public void onError(SocketSender socket, Throwable error) {
            }

            @Override
            public void onBytesReceived(SocketSender socket, byte[] bytes) {
            }

            @Override
            public void onMessageReceived(SocketSender socket, String message) {
                // Any text message is rebroadcast as SOCKET_CONNECT_FAIL_ACTION; its content is
                // not examined.
                sendConnectFailBroadcast();
            }

            @Override
            public void onPacketReceived(SocketSender socket, SocketHead socketHead, byte[] body, byte[] response) {
                LogUtil.logVerbose("socketservice body data = " + new String(body) + " commd = " + socketHead.getCommdType());
                // Command "99" triggers startConnect instead of a broadcast. Every other packet is
                // broadcast with its head, its body decoded as a string and the raw response
                // bytes.
                if ("99".equals(socketHead.getCommdType())) {
                    SocketSender.getInstance().startConnect();
                } else {
                    String content = new String(body);
                    broadcastResponse(socketHead, content, response);
                    // A body of exactly "Connected" also posts ResultBundle(405) on the default
                    // EventBus, after the broadcast.
                    if (content.equals("Connected")) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ResultBundle(405));
                    }
                }
            }

            @Override
            public void onFileReceived(SocketSender socket, String folderPath, String uuid) {
                LogUtil.logVerbose("socket service folderpath = " + folderPath + " uuid = " + uuid);
                broadcastFile(folderPath, uuid);
            }

            @Override
            public void onPicReceived(SocketSender socket, String picPath, String uuid, int allCount, int currentCount) {
                LogUtil.logVerbose("socket service picpath = " + picPath + " uuid = " + uuid);
                broadcastPicProgress(picPath, uuid, allCount, currentCount);
            }
        });
        connect();
    }

    /**
     * Static so other classes can connect once they have set serverAddress and serverPort. If
     * either is empty it returns before configuring the sender.
     */
    public static void connect() {
        if (TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(serverPort)) {
            return;
        }
        SocketSender.getInstance().setServerInfo(serverAddress, serverPort);
        SocketSender.getInstance().setReadStrategy(SocketPacketHelper.ReadStrategy.ByMySelf);
        SocketSender.getInstance().setCharsetName("UTF-8");
        SocketSender.getInstance().setHeartbeatInterval(-1L);
        SocketSender.getInstance().startConnect();
    }

    private void sendConnectFailBroadcast() {
        Intent broadIntent = new Intent();
        broadIntent.setAction("cn.alvarel.k12cloudslv1.SOCKET_CONNECT_FAIL_ACTION");
        // setPackage restricts delivery to receivers inside this app.
        broadIntent.setPackage(getPackageName());
        sendBroadcast(broadIntent);
    }

    /**
     * The third argument receives the response array from onPacketReceived and is stored under
     * socket_response; the decoded body goes under socket_body.
     */
    private void broadcastResponse(SocketHead socketHead, String content, byte[] body) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("socket_head", socketHead);
        bundle.putString("socket_body", content);
        bundle.putByteArray("socket_response", body);
        Intent broadIntent = new Intent();
        broadIntent.putExtras(bundle);
        broadIntent.setAction("cn.alvarel.k12cloudslv1.SOCKET_ACTION");
        broadIntent.setPackage(getPackageName());
        sendBroadcast(broadIntent);
    }

    /**
     * File arrivals reuse SOCKET_ACTION, as packets and picture progress do; only the extra keys
     * differ.
     */
    private void broadcastFile(String folderPath, String uuid) {
        Bundle bundle = new Bundle();
        bundle.putString("socket_file", folderPath);
        bundle.putString("socket_file_uuid", uuid);
        Intent broadIntent = new Intent();
        broadIntent.putExtras(bundle);
        broadIntent.setAction("cn.alvarel.k12cloudslv1.SOCKET_ACTION");
        broadIntent.setPackage(getPackageName());
        sendBroadcast(broadIntent);
    }

    private void broadcastPicProgress(String picPath, String uuid, int allCount, int currentCount) {
        Bundle bundle = new Bundle();
        bundle.putString("socket_pic", picPath);
        bundle.putString("socket_file_uuid", uuid);
        bundle.putInt("all_count", allCount);
        bundle.putInt("current_count", currentCount);
        Intent broadIntent = new Intent();
        broadIntent.putExtras(bundle);
        broadIntent.setAction("cn.alvarel.k12cloudslv1.SOCKET_ACTION");
        broadIntent.setPackage(getPackageName());
        sendBroadcast(broadIntent);
    }

    /**
     * Builds the login JSON from constant account fields, the teacher's name and
     * UpgradingFileInfo. It frames the JSON behind a command "01" SocketHead sized to the body and
     * sends head and body as one byte array.
     */
    private void sendLoginPacket() throws UnsupportedEncodingException, JSONException {
        JSONObject parent = new JSONObject();
        parent.put("UseName", "Admin");
        parent.put("Password", "YOUR_PASSWORD");
        parent.put("TeacherName", UserAccountManager.getInstance().getUserInfo(this).getName());
        LogUtil.logVerbose("UpgradingFileInfo" + SharedPrefUtils.getString(this, "pc_version", ""));
        // A stored pc_version is parsed into a nested JSON object, and a malformed value throws
        // JSONException, which aborts the login. An empty value sends an empty string instead.
        if (SharedPrefUtils.getString(this, "pc_version", "") != null
                && SharedPrefUtils.getString(this, "pc_version", "").length() > 0) {
            parent.put("UpgradingFileInfo", new JSONObject(SharedPrefUtils.getString(this, "pc_version", "")));
        } else {
            parent.put("UpgradingFileInfo", "");
        }
        LogUtil.logVerbose("socket login = " + parent.toString());
        // The head length must be counted in UTF-8 bytes, not characters: a two-character Chinese
        // teacher name adds 6 bytes to the body, not 2.
        byte[] contentBodyBytes = parent.toString().getBytes("UTF-8");

        byte[] headBytes = new SocketHead("01", 1,
                contentBodyBytes.length, 1).getHeadByte();
        byte[] sendBytes = Utils.concatBytes(new byte[][]{headBytes, contentBodyBytes});
        SocketSender.getInstance().sendBytes(sendBytes);
    }

    public class LocalBinder extends Binder {
    }
}
