/*
 * Keeps one process-wide TCP link to the PC through SocketClient and turns its responses into app
 * actions. Callers set the callback, which builds the single SocketEventListener, then set the
 * host and port, then call startConnect. On connect two timers start: one sends a heartbeat head
 * every 3 s, the other counts 15 s intervals without a response. Each response's head is parsed
 * and dispatched by command code. Multi-packet transfers collect bodies in shared fields across
 * calls, and JSON commands update K12Application state and preferences. Results go to the
 * SocketCallback, to EventBus as ResultBundle codes, or to open activities.
 */
package cn.alvarel.k12cloudslv1.socketsender;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.ActivityStackManager;
import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.activity.CollectAnswerActivity;
import cn.alvarel.k12cloudslv1.activity.RecordPCScreenActivity;
import cn.alvarel.k12cloudslv1.activity.RecordPCScreenActivity_;
import cn.alvarel.k12cloudslv1.activity.RightNavigationActivity;
import cn.alvarel.k12cloudslv1.activity.RightNavigationActivity_;
import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.event.ResultBundle;
import cn.alvarel.k12cloudslv1.service.SocketService;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.IntStore;
import cn.alvarel.k12cloudslv1.utils.SocketSenderManager;
import cn.alvarel.k12cloudslv1.utils.RecordFileWriter;
import cn.alvarel.k12cloudslv1.utils.SendingFileManager;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.LogUtil;

import com.vilyever.socketclient.SocketClient;
import com.vilyever.socketclient.helper.SocketPacketHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketSender {
    public SocketClient socketClient;
    private SocketEventListener eventListener;
    
    // Counts 15 s ticks since the last response; disconnects after more than three while not connected
    private CountDownTimer connectWatchdog = new CountDownTimer(Long.MAX_VALUE, 15000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Any response, heartbeat response or disconnect resets this count. So four ticks,
            // about 60 s, of silence are needed before it exceeds 3.
            heartbeatMissCount++;
    
            if (heartbeatMissCount > 3) {
                if (!connected) {
                    reconnect();
                }
            }
        }
    
        @Override
        public void onFinish() {
    
        }
    };
    
    /**
     * Sends the prebuilt heartbeat head every 3 s; it is started on connect and cancelled on
     * disconnect. Its total duration is Long.MAX_VALUE, so onFinish is in practice not reached. If
     * it is reached, the timer restarts only while still connected.
     */
    private CountDownTimer sendTimer = new CountDownTimer(Long.MAX_VALUE, 3000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendBytes(heartbeatBytes);
        }
    
        @Override
        public void onFinish() {
            if (isConnected()) {
                start();
            }
        }
    };
    
    private byte[] heartbeatBytes;
    public static SocketSender instance;
    /**
     * Subtracted from the head's packageLength to get the payload length. Payloads are copied from
     * byte 14 of the received data.
     */
    private int headLength = 9;
    private FileReceiveTask recordTask;
    /**
     * UUID of the file or image set being received, set by packet 1 of command 02 or 08.
     */
    String fileUuid = "";
    /**
     * Counts body packets since the last packet 1. A transfer is complete when this reaches
     * packageCount - 1, because packet 1 carries only metadata.
     */
    private int receivedPackageCount = 0;
    private int packageCount;
    private int packageNumber;
    /**
     * Collects the JSON text of command 39 across packets until the last one arrives.
     */
    private StringBuffer collectAnswerBuffer;
    private String serverHost;
    private String serverPort;
    /**
     * Writer for the current command 37 recording; each packet 1 closes it and replaces it.
     */
    private RecordFileWriter screenDataReceiver;
    private String recordPayload;
    /**
     * At most one reminder dialog is kept; a new notice dismisses the previous one.
     */
    private AlertDialog recordReminderDialog;
    
    /**
     * Runs callbacks and dialog display on the main thread, including posts from PicReceiver's
     * worker thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Builds a head-only command 04 packet with payload length 0. On failure it returns null, and
     * startConnect stores that as the heartbeat bytes.
     */
    private byte[] buildHeartbeat() {
        try {
            return new SocketHead("04", 1, 0, 1).getHeadByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        return null;
    }
    
    /**
     * Creates the instance lazily under a class lock. It checks again inside the lock, so
     * concurrent first calls create only one instance.
     */
    public static SocketSender getInstance() {
        if (instance == null) {
            synchronized (SocketSender.class) {
                if (instance == null) {
                    instance = new SocketSender();
                }
            }
        }
        return instance;
    }
    
    /**
     * Created on first use. startConnect and setHeartbeatInterval read the field directly and rely
     * on this having run.
     */
    public SocketClient getSocketClient() {
        if (socketClient == null) {
            socketClient = new SocketClient();
        }
        
        return socketClient;
    }
    
    private ArrayBlockingQueue<byte[]> sendQueue;
    /**
     * Created lazily with capacity 1000, and cleared when command 32 or 98 arrives.
     */
    public ArrayBlockingQueue<byte[]> getSendQueue(){
        if (sendQueue == null) {
            sendQueue = new ArrayBlockingQueue<>(1000);
        }
        
        return sendQueue;
    }
    
    public void setServerInfo(String host, String port) {
        this.serverHost = host;
        this.serverPort = port;
        // Setting the address does not connect; startConnect must be called afterwards.
        getSocketClient().getAddress().setRemoteIP(host); // 连接的服务器名或IP
        getSocketClient().getAddress().setRemotePort(port); //连接的服务器端口
    }
    
    /**
     * Requires setCallback first, so that eventListener exists. The listener is registered only
     * when the client has no delegates, which is the case after reconnect removed it. Repeated
     * calls therefore do not register it twice.
     */
    public void startConnect() {
        if (getSocketClient().getSocketClientDelegates().size() == 0) {
            getSocketClient().registerSocketClientDelegate(eventListener);
        }
        socketClient.getAddress().setConnectionTimeout(10000);// 连接超时，单位毫秒
        // The heartbeat bytes are rebuilt on each connect attempt, before sendTimer can use them.
        heartbeatBytes = buildHeartbeat();
        getSocketClient().connect();
    }
    
    /**
     * Marks the link down, disconnects and unregisters the listener. It does not connect again by
     * itself; the next startConnect re-registers the listener.
     */
    public void reconnect() {
        connected = false;
        getSocketClient().disconnect();
        getSocketClient().removeSocketClientDelegate(eventListener);
    }
    
    public void sendString(String string) {
        getSocketClient().sendString(string);
    }
    
    /**
     * A negative duration turns off the library's own heartbeat. Zero or more turns it on with
     * that interval and a 30 s read timeout. This reads socketClient directly, so getSocketClient
     * must have run first.
     */
    public void setHeartbeatInterval(long duration) {
        
        if (duration < 0) {
            socketClient.getHeartBeatHelper().setSendHeartBeatEnabled(false);
        } else {
            socketClient.getHeartBeatHelper().setSendHeartBeatEnabled(true);
            socketClient.getHeartBeatHelper().setHeartBeatInterval(duration);
        
            socketClient
                    .getSocketPacketHelper()
                    .setReadTimeoutEnabled(true);
        
            socketClient
                    .getSocketPacketHelper()
                    .setReadTimeout(30000L);
        }
    }
    
    /**
     * Acts on the Type field of command 36. Type 3 flags a sound-card error, then resumes saving
     * if the recording screen is on top, or else opens it. Other types show a non-cancelable
     * reminder whose positive button does the same.
     */
    private void handleRecordNotice(int videoOnce) {
        if (recordReminderDialog != null && recordReminderDialog.isShowing()) {
            recordReminderDialog.dismiss();
            recordReminderDialog = null;
        }
        if (videoOnce == 3) {
            RecordPCScreenActivity.soundCardError = true;
            if (ActivityStackManager.getInstance().getTopActivity().getLocalClassName()
                    .equals("activity.RecordPCScreenActivity_")) {
                if (RecordPCScreenActivity.getInstance() != null) {
                    RecordPCScreenActivity.getInstance().resumeSave();
                }
            } else {
                RecordPCScreenActivity_.getIntentBuilder(ActivityStackManager.getInstance().getCurrentActivity())
                        .flags(67108864).start();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStackManager.getInstance().getCurrentActivity());
            builder.setCancelable(false);
            builder.setTitle("录屏提醒");
            // Type 1 is the 5-minute warning and has a cancel option. Type 2 is the 60-minute
            // limit: it has no cancel button and sends a Flag 2 notice back to the PC. Any other
            // value, such as 0, still shows a dialog with only the title and the save button.
            if (videoOnce == 1) {
                RightNavigationActivity.isClassRunning = false;
                builder.setMessage("录屏时间还剩5分钟，是否去保存？");
                builder.setNegativeButton("取消", null);
            } else if (videoOnce == 2) {
                RightNavigationActivity.isClassRunning = true;
                builder.setMessage("录屏时间已达到60分钟，请到录屏界面保存。");
                sendRecordWarning();
            }
        
            builder.setPositiveButton("去保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (ActivityStackManager.getInstance().getTopActivity().getLocalClassName()
                            .equals("activity.RecordPCScreenActivity_")) {
                        if (RecordPCScreenActivity.getInstance() != null) {
                            RecordPCScreenActivity.getInstance().resumeSave();
                        }
                    } else {
                        RecordPCScreenActivity_.getIntentBuilder(ActivityStackManager.getInstance().getCurrentActivity())
                                .flags(67108864).start();
                    }
                }
            });
            recordReminderDialog = builder.create();
        
            // The dialog is built on the calling thread but shown through the main handler.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    recordReminderDialog.show();
                }
            });
        }
    }
    
    /**
     * Sends command 36 with the JSON {"Flag":2}; the head carries the UTF-8 byte length of that
     * JSON. Errors are only printed.
     */
    private void sendRecordWarning() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Flag", 2);
        
            byte[] datas = jsonObject.toString().getBytes("utf-8");
            SocketHead head = new SocketHead("36", 1, datas.length, 1);
            getInstance().sendBytes(Utils.concatBytes(new byte[][]{head.getHeadByte(), jsonObject.toString().getBytes("utf-8")}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * SocketEventListener calls these methods. onPacketReceived gets the extracted payload plus
     * the full received bytes.
     */
    public interface SocketCallback {
        void onConnected(SocketSender sender);
        void onPacketReceived(SocketSender sender, SocketHead head, byte[] payload, byte[] allBytes);
        void onMessageReceived(SocketSender sender, String message);
        void onFileReceived(SocketSender sender, String filePath, String uuid);
        void onPicReceived(SocketSender sender, String path, String uuid, int totalCount, int currentPage);
        void onError(SocketSender sender, Throwable error);
        void onBytesReceived(SocketSender sender, byte[] bytes);
        void onDisconnected(SocketSender sender);
    }
    
    /**
     * Only the first callback is used; once eventListener exists, later calls are ignored.
     */
    public void setCallback(SocketCallback callback) {
        if (eventListener == null) {
            eventListener = new SocketEventListener(callback);
        }
    }
    
    public void setReadStrategy(SocketPacketHelper.ReadStrategy readStrategy) {
        getSocketClient().getSocketPacketHelper().setReadStrategy(readStrategy);
    }

    /**
     * 字符串收发所用的编码
     */
    public void setCharsetName(String charsetName) {
        getSocketClient().setCharsetName(charsetName);
    }
    
    /**
     * Heartbeats, replies and the student list all leave through the library's sendData here.
     */
    public void sendBytes(byte[] bytes) {
        getSocketClient().sendData(bytes);
    }
    
    public boolean isConnected() {
        return connected;
    }
    
    /**
     * Passes SocketClient events to the SocketCallback. It keeps connected, the two timers and the
     * miss counter in step with the link.
     */
    private class SocketEventListener implements com.vilyever.socketclient.helper.SocketClientDelegate {
        SocketCallback callback;
        
        public SocketEventListener(SocketCallback callback) {
            this.callback = callback;
        }
    
        @Override
        public void onConnected(SocketClient client) {
            // connected is set before the callback, so callers already see isConnected() as true.
            // The timers start only after a successful connect.
            connected = true;
            callback.onConnected(instance);
            connectWatchdog.start();
            sendTimer.start();
        }
    
        @Override
        public void onDisconnected(SocketClient client) {
            // Cancels both timers and resets the miss count, so a later connect starts fresh. Then
            // ResultBundle 406 is posted on EventBus.
            connected = false;
            callback.onDisconnected(instance);
            connectWatchdog.cancel();
            sendTimer.cancel();
            heartbeatMissCount = 0;
            org.greenrobot.eventbus.EventBus.getDefault().post(new ResultBundle(406));
        }
        
        @Override
        public void onResponse(SocketClient client, @NonNull com.vilyever.socketclient.helper.SocketResponsePacket packet) {
            // Any response counts as a sign of life, so the watchdog count only grows during
            // silence.
            heartbeatMissCount = 0;
            byte[] receivedBytes = packet.getData();
            callback.onBytesReceived(instance, receivedBytes);
            // The raw bytes are forwarded first. The parsed head then gives the command code, the
            // total length, and this packet's number and count, which the cases below use.
            SocketHead head = Utils.parseSocketHead(receivedBytes);
            int allLength = head.getPackageLength();
            packageCount = head.getPackageCount();
            packageNumber = head.getPackageNumber();
            LogUtil.logVerbose("receive package :" + " commd = " + head.getCommdType() + " packageLength = " + allLength + " packageCount = " + packageCount + " packageNumber = " + packageNumber);
            // Single-packet JSON commands take allLength - headLength bytes from offset 14; a
            // packageLength of 59 yields 50 bytes. The chunked commands 02, 08 and 37 drop 8 more
            // bytes, so 59 yields 42.
            switch (head.getCommdType()) {
                // Heartbeat echo: only the miss-count reset above applies.
                case "04":
                    break;
                    
                // Resets the per-session state in K12Application, the sending-file lists and the
                // send queue. It then sends the class roster if the right navigation activity is
                // in the stack.
                case "32":
                    K12Application.getInstance().extraMap.clear();
                    K12Application.getInstance().countMap.clear();
                    K12Application.getInstance().cacheMap.clear();
                    K12Application.getInstance().questionTypeMap.clear();
                    K12Application.getInstance().selectedIndex = -1;
                    K12Application.getInstance().sessionId = "";
                    K12Application.getInstance().mediaId = "";
                    K12Application.getInstance().mediaName = "";
                    K12Application.getInstance().mediaTaskKey = "";
                    K12Application.getInstance().pendingKeys.clear();
                    K12Application.getInstance().lastUrl = "";
                    K12Application.getInstance().taskMap.clear();
                    
                    SendingFileManager.getInstance().clearSuccessFiles();
                    SendingFileManager.getInstance().getPendingFiles().clear();
                    getSendQueue().clear();
                    try {
                        if (ActivityStackManager.getInstance().hasActivityNamed(RightNavigationActivity_.class.getName())) {
                            sendStudentList();
                        }
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
    
                    break;
                    
                // The PC announces a file. FileName and UUID are read from the JSON and stay empty
                // if parsing fails.
                case "25":
                    byte[] json = new byte[allLength - headLength];
                    System.arraycopy(receivedBytes, 14, json, 0, allLength - headLength);
                    String pcFileName = SharedPrefUtils.getString(K12Application.getInstance().getApplicationContext(), "pcexe_name", "");
                    long pcFileSize = SharedPrefUtils.getLong(K12Application.getInstance().getApplicationContext(), "pcexe_size", 0L);
                    
                    String receivedFileName = "";
                    String receivedUuid = "";
                    try {
                        JSONObject jsonObject = new JSONObject(new String(json));
                        receivedFileName = jsonObject.optString("FileName");
                        receivedUuid = jsonObject.optString("UUID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    // A command 35 reply with the stored name and size, followed by ResultBundle
                    // 300, is sent only when the name equals the non-empty stored pcexe_name. The
                    // UUID is added to the pending files either way.
                    if (receivedFileName.equals(pcFileName) && !TextUtils.isEmpty(receivedFileName)) {
                        try {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("FileName", pcFileName);
                            jsonObj.put("FileSize", pcFileSize);
                            LogUtil.logVerbose(" pcexe jsonObj " + jsonObj.toString());
                            SocketHead pcexeHead = new SocketHead("35", 1, jsonObj.toString().getBytes("utf-8").length, 1);
                            SocketSender.getInstance().sendBytes(Utils.concatBytes(new byte[][]{pcexeHead.getHeadByte(), jsonObj.toString().getBytes("utf-8")}));
                            ResultBundle bundle = new ResultBundle(300);
                            org.greenrobot.eventbus.EventBus.getDefault().post(bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    try {
                        LogUtil.logVerbose("file is receive" +
                                " filename = " + receivedFileName +
                                " uuid = " + receivedUuid);
                        SendingFileManager.getInstance().addPendingFile(receivedUuid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                
                    callback.onPacketReceived(instance, head, json, receivedBytes);
                    break;
                
                // The payload is forwarded before the session state is wiped, so the callback
                // still sees it. Afterwards the service is marked as manually stopped, the link is
                // dropped through reconnect, and ResultBundle 406 is posted.
                case "98":
                    byte[] json98 = new byte[allLength - headLength];
                    System.arraycopy(receivedBytes, 14, json98, 0, allLength - headLength);
                    callback.onPacketReceived(instance, head, json98, receivedBytes);
    
                    K12Application.getInstance().extraMap.clear();
                    K12Application.getInstance().countMap.clear();
                    K12Application.getInstance().cacheMap.clear();
                    K12Application.getInstance().questionTypeMap.clear();
                    K12Application.getInstance().selectedIndex = -1;
                    K12Application.getInstance().sessionId = "";
                    K12Application.getInstance().mediaId = "";
                    K12Application.getInstance().mediaName = "";
                    K12Application.getInstance().mediaTaskKey = "";
                    K12Application.getInstance().pendingKeys.clear();
                    K12Application.getInstance().lastUrl = "";
                    K12Application.getInstance().taskMap.clear();
                    
                    SocketSenderManager.getInstance().clearSenders();
                    IntStore.getInstance().clear();
                    SendingFileManager.getInstance().clearSuccessFiles();
                    SendingFileManager.getInstance().getPendingFiles().clear();
                    SocketService.manuallyStopped = true;
                    reconnect();
                    getSendQueue().clear();
                    ResultBundle readActivityBundle = new ResultBundle(406);
                    org.greenrobot.eventbus.EventBus.getDefault().post(readActivityBundle);
    
                    break;
                
                // Screen recording: packet 1 holds the recording name, clears the shared packet
                // state and opens a new RecordFileWriter. Each later packet is written with its
                // number and the total count.
                case "37":
                    if (packageNumber == 1) {
                        recordTask = null;
                        byte[] screenName = new byte[allLength - 8 - headLength];
                        System.arraycopy(receivedBytes, 14, screenName, 0, allLength - 8 - headLength);
                        recordPayload = new String(screenName);
                        packets.clear();
                        receivedPackageCount = 0;
    
                        if (RecordPCScreenActivity.getInstance() != null) {
                            RecordPCScreenActivity.getInstance().updateProgress(packageNumber, packageCount, recordPayload);
                        }
    
                        if (screenDataReceiver != null) {
                            screenDataReceiver.close();
                            screenDataReceiver = null;
                        }
                        screenDataReceiver = new RecordFileWriter(K12Application.getInstance().getApplicationContext(), recordPayload);
                        
                    } else if (packageNumber > 1) {
                        receivedPackageCount++;
                        byte[] fileData = new byte[allLength - 8 - headLength];
                        System.arraycopy(receivedBytes, 14, fileData, 0, allLength - 8 - headLength);
                        // Relies on packet 1 having created screenDataReceiver.
                        screenDataReceiver.write(fileData, packageNumber, packageCount);
                        
                    }
                    
                    break;
                    
                // Answer JSON split over several packets is joined as text. Packet 1 starts a new
                // buffer and later packets append to it.
                case "39":
                    if (packageNumber == 1) {
                        byte[] recordAnswerJson = new byte[allLength - headLength];
                        System.arraycopy(receivedBytes, 14, recordAnswerJson, 0, allLength - headLength);
                        collectAnswerBuffer = new StringBuffer(new String(recordAnswerJson));
                        
                    } else if (packageNumber > 1) {
                        byte[] recordAnswerJson = new byte[allLength - headLength];
                        System.arraycopy(receivedBytes, 14, recordAnswerJson, 0, allLength - headLength);
                        collectAnswerBuffer.append(new String(recordAnswerJson));
                    }
                    
                    // On the last packet the whole text goes to CollectAnswerActivity. If no
                    // instance exists, the buffer is kept until the next packet 1 replaces it.
                    if (packageNumber == packageCount) {
                        if (CollectAnswerActivity.getInstance() != null) {
                            CollectAnswerActivity.getInstance().handleBatchAnswers(collectAnswerBuffer.toString());
                            collectAnswerBuffer = null;
                        }
                    }
                    
                    break;
                    
                // Type is 0 when the field is absent. A JSON error instead sets isClassRunning to
                // false and shows no notice.
                case "36":
                    byte[] videoOnceJson = new byte[allLength - headLength];
                    System.arraycopy(receivedBytes, 14, videoOnceJson, 0, allLength - headLength);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(videoOnceJson));
                        int videoOnce = jsonObject.optInt("Type");
                        handleRecordNotice(videoOnce);
                        LogUtil.logVerbose("video_once " + videoOnce);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        RightNavigationActivity.isClassRunning = false;
                    }
                    break;
                    
                // File transfer: packet 1 carries FileName and UUID and resets the shared packet
                // list, and each later packet adds one body.
                case "02":
                    if (packageNumber == 1) {
                        byte[] fileInfoBytes = new byte[allLength - 8 - headLength];
                        System.arraycopy(receivedBytes, 14, fileInfoBytes, 0, allLength - 8 - headLength);
                        String jsonData = new String(fileInfoBytes);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            fileName = jsonObject.optString("FileName");
                            fileUuid = jsonObject.optString("UUID");
    
                            LogUtil.logVerbose("filename = " + fileName + " uuid = " + fileUuid);
                            SendingFileManager.getInstance().removeSuccessFile(fileUuid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
    
                        packets.clear();
                        receivedPackageCount = 0;
                        
                    } else if (packageNumber > 1) {
                        receivedPackageCount++;
                        byte[] body = new byte[allLength - 8 - headLength];
                        System.arraycopy(receivedBytes, 14, body, 0, allLength - 8 - headLength);
                        packets.add(body);
                        // With packageCount 5, packets 2 to 5 raise receivedPackageCount to 4,
                        // which equals 5 - 1, so the file is saved. The outgoing sender for that
                        // UUID is removed, and SocketFileReceiver runs on its own thread and
                        // reports through the callback.
                        if (packageCount - 1 == receivedPackageCount) {
                            SocketSenderManager.getInstance().removeSender(fileUuid);
                            SocketFileReceiver socketFileReceiver = new SocketFileReceiver(K12Application.getInstance().getApplicationContext(), fileName, packets, fileUuid);
                            socketFileReceiver.setCallback(new SocketFileReceiver.SaveCallback() {
                                @Override
                                public void onError(Throwable error) {
                                    callback.onError(instance, error);
                                }
    
                                @Override
                                public void onSuccess(String filePath, String uuid) {
                                    LogUtil.logVerbose("mysocketclient folderpath = " + filePath + " uuid = " + uuid);
                                    callback.onFileReceived(instance, filePath, uuid);
                                }
                            });
                            new Thread(socketFileReceiver).start();
                        }
                        
                    }
                    break;
                    
                // Image transfer for slide sets: packet 1 carries the image name, UUID, total
                // pages and current page, and the total is also stored in IntStore under the UUID.
                // The bodies then follow as for command 02.
                case "08":
                    if (packageNumber == 1) {
                        byte[] picInfoBytes = new byte[allLength - 8 - headLength];
                        System.arraycopy(receivedBytes, 14, picInfoBytes, 0, allLength - 8 - headLength);
                        String picInfo = new String(picInfoBytes);
                        try {
                            JSONObject jsonObject = new JSONObject(picInfo);
                            imageName = jsonObject.optString("ImageName");
                            fileUuid = jsonObject.optString("UUID");
                            pptTotalCount = jsonObject.optInt("PPTTotalCount");
                            pptCurrentPage = jsonObject.optInt("PPTCurrentPage");
                            guidName = jsonObject.optString("GuidName");
                            IntStore.getInstance().put(fileUuid, pptTotalCount);
                            SendingFileManager.getInstance().removeSuccessFile(fileUuid);
                            LogUtil.logVerbose("imageName = " + imageName + " uuid = " + fileUuid + " pptAllCount = " + pptTotalCount + " pptCurrentCount = " + pptCurrentPage + " guidName = " + guidName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        packets.clear();
                        receivedPackageCount = 0;
    
                    } else if (packageNumber > 1) {
                        receivedPackageCount++;
                        byte[] body = new byte[allLength - 8 - headLength];
                        System.arraycopy(receivedBytes, 14, body, 0, allLength - 8 - headLength);
                        packets.add(body);
    
                        if (packageCount - 1 == receivedPackageCount) {
                            // PicReceiver copies the packet list, so a later packet 1 that clears
                            // packets does not affect a save already running. pptTotalCount is
                            // read from the field only when the callback fires.
                            PicReceiver picReceiver = new PicReceiver(K12Application.getInstance().getApplicationContext(), imageName, packets, fileUuid, pptCurrentPage);
                            picReceiver.setCallback(new PicReceiver.PicReceiveCallback() {
                                @Override
                                public void onError(Throwable error) {
                                    callback.onError(instance, error);
                                }
    
                                @Override
                                public void onPicReceived(String path, String uuid, int currentPage) {
                                    LogUtil.logVerbose("mysocketclient picPath = " + path + " uuid = " + uuid);
                                    callback.onPicReceived(instance, path, uuid, pptTotalCount, currentPage);
                                }
                            });
                            
                            new Thread(picReceiver).start();
                        }
                    }
                    break;
                    
                // The PC acknowledges CurrentPackageNo (0 if absent) for an outgoing transfer, and
                // the sender registered under that UUID is updated.
                case "09":
                    byte[] packageInfo = new byte[allLength - headLength];
                    System.arraycopy(receivedBytes, 14, packageInfo, 0, allLength - headLength);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(packageInfo));
                        String uuid = jsonObject.optString("UUID");
                        int currentPackageNo = jsonObject.optInt("CurrentPackageNo", 0);
                        LogUtil.logVerbose("TYPE_PC_RECEIVE_PACKAGE uuid = " + uuid + " currentPackageNo = " + currentPackageNo);
                        SocketSenderManager.getInstance().updateSender(uuid, currentPackageNo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    break;
                    
                // Screen width and height default to 0 when missing and are saved to shared
                // preferences.
                case "01":
                    byte[] screenSize = new byte[allLength - headLength];
                    System.arraycopy(receivedBytes, 14, screenSize, 0, allLength - headLength);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(screenSize));
                        int screenWidth = jsonObject.optInt("ScreenWidth", 0);
                        int screenHeight = jsonObject.optInt("ScreenHeight", 0);
    
                        SharedPrefUtils.putInt(K12Application.getInstance().getApplicationContext(), "screen_width", screenWidth);
                        SharedPrefUtils.putInt(K12Application.getInstance().getApplicationContext(), "screen_height", screenHeight);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
    
                    break;
                    
                // Saved as pc_os_version_type, or 0 if the field is absent.
                case "13":
                    byte[] osVersion = new byte[allLength - headLength];
                    System.arraycopy(receivedBytes, 14, osVersion, 0, allLength - headLength);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(osVersion));
                        int versionType = jsonObject.optInt("VersionType", 0);
                        SharedPrefUtils.putInt(K12Application.getInstance().getApplicationContext(), "pc_os_version_type", versionType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    break;
                    
                // Other commands are passed on with their payload unchanged.
                default:
                    byte[] others = new byte[allLength - headLength];
                    System.arraycopy(receivedBytes, 14, others, 0, allLength - headLength);
                    callback.onPacketReceived(instance, head, others, receivedBytes);
                    break;
            }
        }
        
        @Override
        public void onConnectFailed(SocketClient client, String message) {
            callback.onMessageReceived(instance, message);
            ResultBundle bundle = new ResultBundle(407);
            org.greenrobot.eventbus.EventBus.getDefault().post(bundle);
        }
    
        @Override
        public void onHeartBeatResponse(SocketClient client, @NonNull com.vilyever.socketclient.helper.SocketResponsePacket packet) {
            heartbeatMissCount = 0;
            LogUtil.logVerbose("onHeartResponse");
        }
    }
    
    /**
     * Sends the current class as command 03 JSON: cName plus a students array of name, sNumber and
     * sn. Sequence numbers containing "empty" are sent as blank strings. Nothing is sent when the
     * class has no students.
     */
    private void sendStudentList() throws UnsupportedEncodingException, JSONException {
        List<StudentDbModel> students = DbUtil.getStudentService().query(" Where class_id=? ", String.valueOf(RightNavigationActivity.currentClassId));
        JSONObject object = new JSONObject();
        if (!students.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < students.size(); i++) {
                JSONObject json = new JSONObject();
                json.put("name", students.get(i).getName());
                json.put("sNumber", students.get(i).getSequence_no().contains("empty") ? "" : students.get(i).getSequence_no());
                json.put("sn", students.get(i).getDevice_sn());
                jsonArray.put(json);
            }
            object.put("cName", RightNavigationActivity.currentClassName);
            object.put("students", jsonArray);
            byte[] datas = object.toString().getBytes("UTF-8");
            SocketHead head = new SocketHead("03", 1, datas.length, 1);
            byte[] result = Utils.concatBytes(new byte[][]{head.getHeadByte(), object.toString().getBytes("UTF-8")});
            LogUtil.logDebug("result = " + new String(result));
            getInstance().sendBytes(result);
        }
    }
    
    /**
     * Shared body buffer for the chunked commands; packet 1 of 02, 08 or 37 clears it.
     */
    List<byte[]> packets = new ArrayList<>();
    /**
     * Image-set metadata from the last command 08 packet 1, used when that set's bodies are
     * complete.
     */
    private String imageName;
    private int pptTotalCount;
    private int pptCurrentPage;
    private String guidName;
    /**
     * connectWatchdog increments this; every response and every disconnect resets it.
     */
    private int heartbeatMissCount = 0;
    /**
     * Written by reconnect and by the listener's connect and disconnect handlers. Read by the
     * watchdog and by isConnected.
     */
    private boolean connected = false;
    /**
     * File name taken from the last command 02 packet 1.
     */
    private String fileName;
}
