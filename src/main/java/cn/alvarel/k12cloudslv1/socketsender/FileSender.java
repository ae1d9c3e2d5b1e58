/*
 * Sends one file over the shared SocketSender connection as numbered packets, running on its own
 * thread through run(). prepareFile sizes the file, opens it, counts its 64 KiB chunks and
 * computes a CRC tag. sendHeader sends packet 1 with the file's JSON description, and sendBody
 * streams chunks as packets 2 onward. To resume, sendBody re-reads but skips every packet up to
 * fileInfo's sendIndex. Each packet ends with the same CRC text. Listener callbacks are posted to
 * SocketSender's mainHandler, and the finished flag backs isRunning().
 */
package cn.alvarel.k12cloudslv1.socketsender;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.utils.LogUtil;
import cn.alvarel.k12cloudslv1.utils.SocketSenderManager;
import cn.alvarel.k12cloudslv1.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSender extends SocketTask implements Runnable {


    private static final String LOG_TAG = FileSender.class.getSimpleName();
    private Context context;

    private FileTransferInfo fileInfo;
    private InputStream inputStream;
    private long fileSize;
    private Object lock = new Object();
    /**
     * Guards paused; sendBody waits on it while paused is true.
     */
    private final Object pauseLock = new Object();
    boolean paused = false;
    /**
     * Set on every exit from run, so isRunning turns false after success or failure alike.
     */
    boolean finished = false;
    /**
     * Hex CRC-32 of the file size written as decimal text, not of the file contents; it is
     * appended to every packet.
     */
    private String crc;
    /**
     * Number of 64 KiB body chunks, excluding the header packet.
     */
    private int packetCount;

    public interface FileSenderListener {
        void onStart();

        void onProgress(long progress, long total);

        void onFinish(FileTransferInfo fileInfo);

        void onError(Throwable error, FileTransferInfo fileInfo);
    }

    /**
     * May be null; every callback site checks it before posting.
     */
    FileSenderListener listener;

    public FileSender(Context context, FileTransferInfo fileInfo) {
        this.context = context;
        this.fileInfo = fileInfo;
    }

    public void prepareFile() throws Exception {
        File file = new File(fileInfo.getFilePath());
        this.fileSize = file.length();
        // An empty or missing file gives length 0, and it is rejected before anything is sent.
        if (this.fileSize <= 0) {
            throw (new Exception("文件已损坏,请删除后重新下载"));
        }
        this.inputStream = new FileInputStream(file);
        // The cast applies to fileSize before dividing, then the remainder adds a partial chunk.
        // For 150000 bytes: 150000/64/1024 = 2 with 18928 left over, so packetCount is 3.
        this.packetCount = (int) fileSize / 64 / 1024;
        if (this.fileSize % (64 * 1024) != 0) {
            ++this.packetCount;
        }
        // For 150000 bytes the CRC input is the UTF-8 bytes of the text "150000".
        this.crc = Utils
                .crc32Hex(String.valueOf(this.fileSize).getBytes("utf-8"));
        LogUtil.logVerbose("file sender crc32 = " + crc);

        // Only files with a UUID are registered with SocketSenderManager, and packetCount is
        // stored on fileInfo first.
        if (!TextUtils.isEmpty(fileInfo.getUuid())) {
            fileInfo.setPacketCount(packetCount);
            SocketSenderManager.getInstance().addSender(fileInfo);
        }

        Log.i(LOG_TAG, "count = " + packetCount);
    }


    public void sendHeader()
            throws UnsupportedEncodingException, JSONException {
        LogUtil.logVerbose(LOG_TAG + "FULL PATH  = " + fileInfo.getFilePath());
        // Keeps the directory with its trailing slash: "/a/b/c.txt" gives "/a/b/". It is stored in
        // the application's map under the UUID.
        String path = fileInfo.getFilePath().substring(0, fileInfo.getFilePath().lastIndexOf("/") + 1);
        LogUtil.logVerbose(LOG_TAG + ": path = " + path);
        K12Application.getInstance().getStringMap().put(fileInfo.getUuid(), path);

        JSONObject j = new JSONObject();
        j.put("FileName", fileInfo.getFileName());
        j.put("UUID", fileInfo.getUuid());
        j.put("FileSize", fileSize);
        j.put("Name", fileInfo.getDisplayName());
        LogUtil.logVerbose(LOG_TAG + "json = " + j.toString());
        byte[] bodyBytes = j.toString().getBytes("Utf-8");
        LogUtil.logVerbose(LOG_TAG + "socketHeadBytes length = " + bodyBytes.length);
        // The header counts as a packet, so 3 body chunks give a total count of 4.
        int count = this.packetCount + 1;
        int len = 8 + bodyBytes.length;
        SocketHead socketHead = new SocketHead(count, len, 1);
        byte[] socketHeadBytes = socketHead.getHeadByte();
        byte[] tempBytes = Utils.concatBytes(new byte[][]{socketHeadBytes, bodyBytes});
        // Frame layout: SocketHead bytes, then the JSON body, then the CRC text.
        byte[] realBytes = Utils.concatBytes(new byte[][]{tempBytes, crc.getBytes("utf-8")});
        SocketSender.getInstance().sendBytes(realBytes);
    }

    public void sendBody() throws IOException {
        long total = 0;
        int len = 0;
        byte buffer[] = new byte[64 * 1024];
        // Body packets are numbered from 2 because the header is packet 1.
        int packageNumber = 2;
        long timeTag = System.currentTimeMillis();
        int sendIndex = 0;
        // A sendIndex of 0 means a fresh send starting at packet 2. Otherwise sending resumes
        // after the recorded packet: with sendIndex 4, packets 2–4 are read and skipped and packet
        // 5 is sent first.
        if (fileInfo.getSendIndex() == 0) {
            sendIndex = 2;
        } else {
            sendIndex = fileInfo.getSendIndex() + 1;
        }
        LogUtil.logVerbose("start index = " + sendIndex);
        while ((len = this.inputStream.read(buffer)) != -1) {
            // Checked once per chunk after reading it; a paused sender blocks here holding that
            // chunk until its thread is interrupted, which ends the send.
            synchronized (pauseLock) {
                if (paused) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        this.inputStream.close();
                        return;
                    }
                }

                Log.i(LOG_TAG, "len = " + len + " number = " + packageNumber);
                // Skipped chunks are still read, so the stream stays aligned with packageNumber.
                if (packageNumber < sendIndex) {
                    //do nothing
                } else {
                    SocketHead head = new SocketHead(this.packetCount + 1, 8 + len, packageNumber);
                    byte[] headBytes;
                    // A short final chunk is copied to its exact length; a full 65536-byte chunk
                    // sends the buffer as is.
                    if (len < 65536) {
                        byte[] data = Utils.copyBytes(len, buffer);
                        headBytes = Utils.concatBytes(head.getHeadByte(), data, crc.getBytes("utf-8"));
                    } else {
                        headBytes = Utils.concatBytes(head.getHeadByte(), buffer, crc.getBytes("utf-8"));
                    }

                    SocketSender.getInstance().sendBytes(headBytes);

                    // Only sent bytes count, so after a resume progress excludes the skipped
                    // chunks.
                    total += len;
                    long current = System.currentTimeMillis();
                    // Progress is reported at most once per 200 ms. The last bytes may not produce
                    // a progress call; onFinish marks the end.
                    if (current - timeTag > 200) {
                        timeTag = current;
                        final long curProgress = total;
                        if (listener != null) {
                            // 将回调方法put进Handler的消息队列
                            SocketSender.getInstance().mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(curProgress, fileSize);
                                }
                            });
                        }
                    }
                }
                // Incremented for skipped chunks too, so numbering matches the chunk's position in
                // the file.
                ++packageNumber;
            }

        }
        this.inputStream.close();
        // finished is set before onFinish is posted, so a listener that checks isRunning already
        // sees false.
        this.finished = true;
        if (this.listener != null) {
            SocketSender.getInstance().mainHandler.post(new Runnable() {
                public void run() {
                    listener.onFinish(fileInfo);
                }
            });

        }
    }

    public void markFinished() {
        this.finished = true;
    }

    /**
     * A failure while preparing the file or sending the header reports one onError call and ends
     * the run.
     */
    @Override
    public void run() {
        try {
            if (this.listener != null) {
                SocketSender.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });
            }
            prepareFile();
        } catch (final Exception expection) {
            expection.printStackTrace();
            Log.i(LOG_TAG, "FileSender init() --->>> occur expection");
            if (this.listener != null) {
                SocketSender.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(expection, fileInfo);
                    }
                });
            }
            markFinished();
            return;
        }
        try {
            // The header is sent only on a fresh send; a resumed send goes straight to the body.
            if (fileInfo.getSendIndex() == 0) {
                sendHeader();
            }
        } catch (final Exception expection) {
            expection.printStackTrace();
            Log.i(LOG_TAG, "FileSender parseHeader() --->>> occur expection");
            if (this.listener != null) {
                SocketSender.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(expection, fileInfo);
                    }
                });
            }
            markFinished();
            return;
        }
        try {
            // A body failure is reported through onError, but unlike earlier stages it falls
            // through to markFinished.
            sendBody();
        } catch (final Exception expection) {
            expection.printStackTrace();
            Log.i(LOG_TAG, "FileSender parseBody() --->>> occur expection");
            if (this.listener != null) {
                SocketSender.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(expection, fileInfo);
                    }
                });
            }
        }
        try {
            markFinished();
        } catch (final Exception expection) {
            expection.printStackTrace();
            Log.i(LOG_TAG, "FileSender finish() --->>> occur expection");
            if (this.listener != null) {
                SocketSender.getInstance().mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onError(expection, fileInfo);
                    }
                });
            }
        }
    }


    public void setListener(FileSenderListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect at the next chunk boundary in sendBody; interrupting the sending thread then
     * stops the send.
     */
    public void pause() {
        synchronized (pauseLock) {
            paused = true;
            pauseLock.notifyAll();
        }
    }

    /**
     * True from construction until run ends by any path, including before run has started.
     */
    public boolean isRunning() {
        return !finished;
    }

}//end of class
