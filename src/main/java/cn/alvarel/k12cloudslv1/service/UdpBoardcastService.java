/*
 * Listens for UDP broadcasts on port 60001 on a background thread and turns each new sender's JSON
 * into a PcInfoModel keyed by its IP. After every received packet the whole accumulated list is
 * published to PcInfoBus. The static running flag controls the loop; setRunning(false) makes it
 * stop after the packet it is waiting for arrives. Each onStartCommand starts another listener
 * thread. The threads serialize on the class lock, so only one holds the socket at a time.
 * onDestroy resets the bus and empties both collections.
 */
package cn.alvarel.k12cloudslv1.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.response.PcInfoModel;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.PcInfoBus;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpBoardcastService extends Service {

    /**
     * Static, so it is shared by every instance and thread and survives the service. Once set
     * false it stays false until setRunning(true) is called.
     */
    private static boolean running = true;

    private DatagramSocket socket = null;
    private int port = 60001;

    /**
     * Used only as a seen-set keyed by IP, so each sender appears once in pcInfoList.
     */
    private Map<String, PcInfoModel> pcInfoByIp = new HashMap<>();
    /**
     * Kept in arrival order; this same list instance is what subscribers receive each time.
     */
    private List<PcInfoModel> pcInfoList = new ArrayList<>();


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startListening();
        return super.onStartCommand(intent, flags, startId);
    }

    public static void setRunning(boolean status) {
        running = status;
    }

    /**
     * 局域网广播监听
     * 获取绑定于PC端的服务器信息并展示
     */
    private void startListening() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // running is checked again inside the lock because setRunning may change it
                    // while another thread holds the socket.
                    while (running) {
                        // Socket监听收到的数据
                        synchronized (UdpBoardcastService.class) {
                            if (running) {
                                if (socket == null) {
                                    socket = new DatagramSocket(port);
                                }
                                if (running) {
                                    // Datagrams longer than 1024 bytes are cut to the buffer size
                                    // by receive, and the JSON parse then fails.
                                    byte[] buffer = new byte[1024];
                                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                                    // Blocks until a packet arrives, which is why clearing running
                                    // does not stop the thread immediately.
                                    socket.receive(packet);
                                    // 获取IP
                                    String ip = packet.getAddress().toString().substring(1);
                                    // 获取数据
                                    String textString = new String(packet.getData(), 0, packet.getLength());
                                    LogUtil.logVerbose("auto connect fragment udpString = " + textString);

                                    // Only the first broadcast from an IP is parsed; later ones
                                    // never update its entry. Malformed JSON is logged and
                                    // skipped.
                                    if (!TextUtils.isEmpty(textString) && !pcInfoByIp.containsKey(ip)) {
                                        try {
                                        JSONObject jsonObject = new JSONObject(textString);

                                        // 封装PC端服务器信息数据
                                        PcInfoModel pcInfoModel = new PcInfoModel();
                                        pcInfoModel.setHostName(jsonObject.optString("HostName"));
                                        pcInfoModel.setPort(jsonObject.optString("Port"));
                                        pcInfoModel.setlPort(jsonObject.optString("LPort"));
                                        pcInfoModel.setIp(ip);
                                        pcInfoByIp.put(ip, pcInfoModel);
                                        pcInfoList.add(pcInfoModel);
                                        } catch (JSONException e) {
                                            LogUtil.logVerbose("auto connect fragment invalid udpString from " + ip);
                                        }
                                    }
                                    // Published after every packet, including repeats and
                                    // malformed ones, so subscribers see the full list each time.
                                    PcInfoBus.getProcessor().onNext(pcInfoList);
                                }
                            }
                        }
                        // The socket is closed after every packet, so each pass of the loop binds
                        // port 60001 anew.
                        if (null != socket) {
                            socket.close();
                        }
                        socket = null;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // The bus is reset first; the collections are then emptied, so a later start begins with
        // no known senders.
        PcInfoBus.reset();
        if (!pcInfoByIp.isEmpty()) {
            pcInfoByIp.clear();
        }
        pcInfoList.clear();
        super.onDestroy();
    }
}
