/*
 * Saves one image built from received socket packet bodies on a worker thread and reports the
 * result on the main thread. The creator passes the packets, name, UUID and page, sets the
 * callback, then runs the task. run checks both names, joins the packets with mergePackets, writes
 * the bytes under the folder mapped to the UUID, and posts onPicReceived or onError through
 * SocketSender's main handler.
 */
package cn.alvarel.k12cloudslv1.socketsender;

import android.content.Context;
import android.util.Log;

import cn.alvarel.k12cloudslv1.K12Application;
import cn.alvarel.k12cloudslv1.utils.Utils;
import cn.alvarel.k12cloudslv1.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicReceiver extends SocketTask implements Runnable {
    private List<byte[]> packets;
    private String fileName;
    private String uuid;
    private Integer currentPage;
    private String saveRoot;
    private PicReceiver.PicReceiveCallback callback;
    private Context context;
    
    /**
     * Copies the packet references into a new list, so a caller that later clears or refills its
     * own list does not change what this task writes.
     */
    public PicReceiver(Context context, String fileName, List<byte[]> packets, String uuid, int currentPage) {
        this.context = context;
        this.fileName = fileName;
        this.packets = packets;
        this.packets = new ArrayList<>();
        for (int i = 0; i < packets.size(); i++) {
            this.packets.add(packets.get(i));
        }
        this.uuid = uuid;
        this.currentPage = new Integer(currentPage);
    }
    
    @Override
    public void run() {
        try {
            // Rejecting separators, NUL, "." and ".." keeps the UUID and the file name as single
            // path segments. The write then stays inside the UUID folder.
            if (!isPlainName(uuid) || !isPlainName(fileName)) {
                throw new Exception("invalid file name");
            }
            // The root path comes from the application's string map for this UUID. The folder path
            // is recorded in cacheMap before anything is written.
            saveRoot = K12Application.getInstance().getStringMap().get(uuid);
            K12Application.getInstance().cacheMap.put(uuid, saveRoot + uuid);
            byte[] datas = mergePackets();
            File folder = new File(saveRoot + uuid);
            if (!folder.exists()) {
                folder.mkdir();
            } else {
                // the first page of a set replaces the folder's previous contents
                if (currentPage == 1) {
                    Utils.deleteRecursively(folder.getPath());
                    folder.mkdir();
                }
            }
    
            File file = new File(saveRoot + uuid + "/.nomedia");
            if (!file.exists()) {
                file.mkdir();
            }
            final File picFile = Utils.writeBytesToFile(datas, saveRoot + uuid + "/" + fileName);
            
            // Only an existing regular file counts as success.
            if (picFile.isFile() && picFile.exists()) {
                // The callbacks run on the main looper. setCallback must be called before the task
                // runs, or these posts fail on a null callback.
                SocketSender.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.logVerbose("PicReceiver picfile path = " + picFile.getPath());
                        PicReceiver.this.callback.onPicReceived(picFile.getPath(), uuid, currentPage);
                    }
                });
            } else {
                SocketSender.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PicReceiver.this.callback.onError(new Exception("保存文件出错"));
                    }
                });
            }
            
        } catch (Exception e) {
            // Every exception, including invalid names, is reported as the same generic save
            // error.
            e.printStackTrace();
            SocketSender.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PicReceiver.this.callback.onError(new Exception("保存文件出错"));
                }
            });
        }
    }
    
    public void setCallback(PicReceiver.PicReceiveCallback callback) {
        this.callback = callback;
    }
    
    private static boolean isPlainName(String name) {
        return name != null
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0
                && !name.equals(".")
                && !name.equals("..");
    }
    
    /**
     * Sums the lengths first, so one array of the exact size is allocated. Each packet is then
     * copied at the running offset. For example, packets of 1024, 1024 and 300 bytes give 2348
     * bytes, copied at offsets 0, 1024 and 2048.
     */
    private byte[] mergePackets() {
        int alllength = 0;
        
        for(int i = 0; i < packets.size(); ++i) {
            alllength += packets.get(i).length;
        }
        
        Log.i("PicReceiver", "alllength = " + alllength);
        byte[] desbytes = new byte[alllength];
        int srcposs = 0;
        
        for(int i = 0; i < packets.size(); ++i) {
            System.arraycopy(packets.get(i), 0, desbytes, srcposs, packets.get(i).length);
            srcposs += packets.get(i).length;
        }
        
        Log.i("PicReceiver", "desbytes length = " + desbytes.length);
        return desbytes;
    }
    
    public interface PicReceiveCallback {
        void onPicReceived(String picpath, String uuid, int currentPage);
        
        void onError(Throwable error);
    }
}
