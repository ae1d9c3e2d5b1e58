/*
 * Keeps in-progress file transfers in one shared map keyed by each transfer's uuid, so senders can
 * be added, progressed, removed or counted from anywhere.
 */
package cn.alvarel.k12cloudslv1.utils;

import cn.alvarel.k12cloudslv1.socketsender.FileTransferInfo;

import java.util.HashMap;
import java.util.Map;

public class SocketSenderManager {
    private Map<String, FileTransferInfo> senders = new HashMap<>();

    public static SocketSenderManager instance = null;

    /**
     * The instance is created lazily without synchronisation.
     */
    public static SocketSenderManager getInstance(){
        if(instance == null){
            instance = new SocketSenderManager();
        }
        return instance;
    }

    public Map<String, FileTransferInfo> getSenders(){
        if (senders == null){
            senders = new HashMap<>();
        }
        return senders;
    }

    public void addSender(FileTransferInfo fileTransferInfo){
        // A transfer with an existing uuid replaces the earlier one.
        senders.put(fileTransferInfo.getUuid(), fileTransferInfo);
    }

    public void removeSender(String uuid){
        senders.remove(uuid);
    }

    public void updateSender(String uuid, int sendIndex){
        // Unknown uuids are ignored rather than creating an entry.
        if(senders.get(uuid) != null){
            senders.get(uuid).setSendIndex(sendIndex);
        }
    }

    public void clearSenders(){
        senders.clear();
    }

    public int getSenderCount(){
        return senders.size();
    }
}
