/*
 * Reconciles the server's resource list for one course with the local connection and resource
 * tables, and returns what the database holds afterwards. Connections missing from the server list
 * are first deleted if never downloaded, or flagged remote-deleted if a local path exists. Each
 * server entry then becomes a ResourceModel, reusing the stored path, unzip path and download
 * state when a connection already exists. New connections are added for unseen uuids. Both lists
 * are saved and the result is re-read from the connection table.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.text.TextUtils;

import cn.alvarel.k12cloudslv1.db.DbUtil;
import cn.alvarel.k12cloudslv1.db.ResourceConnectManager;
import cn.alvarel.k12cloudslv1.db.ResourceManager;
import cn.alvarel.k12cloudslv1.db.recource.ResourceConnectModel;
import cn.alvarel.k12cloudslv1.db.recource.ResourceModel;
import cn.alvarel.k12cloudslv1.response.ResourceListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类用于新老资源进行服务器直接比较
 */
public class ResourceSyncHelper {
    private int userId;
    private int courseId;
    private int bookId;

    /**
     * The argument order is user, book, course; courseId is the key for every connection query
     * here.
     */
    public ResourceSyncHelper(int user_id, int book_id, int course_id) {
        userId = user_id;
        courseId = course_id;
        bookId = book_id;
    }


    public List<ResourceModel> syncResources(ResourceListModel resourceList){
        List<ResourceModel> syncFinalModelList = new ArrayList<>();
        List<ResourceConnectModel> connectList = new ArrayList<>();

        //删除过期的资源连接表，如果是无资源，则直接删除，否则标识云端删除
        removeStaleConnections(resourceList != null ? resourceList.getList() : null);

        //查询待同步数据
        List<ResourceConnectModel> cmodels = ResourceConnectManager.getInstance().queryFinal(courseId);

        if (resourceList != null && resourceList.getList() != null && resourceList.getList().size() > 0) {
            ResourceListModel.ListEntity itemEntity;

            for (int i = 0; i < resourceList.getList().size(); i++) {
                itemEntity = resourceList.getList().get(i);
                //说明老数据不存在该项
                if (!containsConnection(itemEntity.getUuid(), cmodels)) {
                    connectList.add(new ResourceConnectModel(userId, bookId, courseId, itemEntity.getUuid()));
                }

                // These are the defaults for an entry with no stored connection: empty paths and
                // download state 0.
                String path = "", unzip = "";
                int downloading = 0;

                //查询是否已存在本地文件
                if(containsConnection(itemEntity.getUuid(), cmodels)){
                    ResourceModel rmodel= ResourceManager.getInstance().queryFinal(itemEntity.getUuid());
                    if(cmodels != null ){
                        path = rmodel.getPath();
                        unzip = rmodel.getUnzippath();
                        downloading = rmodel.getDownloading();
                    }
                }
                // Size is stored as text, e.g. a size of 2048 becomes "2048".
                syncFinalModelList.add(new ResourceModel(itemEntity.getUuid(), itemEntity.getKey(), 0,
                        itemEntity.getTitle(), path, unzip, itemEntity.getType(),
                        downloading, ""+itemEntity.getSize()));
            }
            int total = 0;

            //最后处理老数据被删除的情况
            for (int k = 0; k < cmodels.size(); k++) {
                for (int p = 0; p < resourceList.getList().size(); p++) {
                    if(!cmodels.get(k).getUuid().equals(resourceList.getList().get(p).getUuid())){
                        total++;
                    }
                }

                //说明新数据中没有该项
                if(total == resourceList.getList().size()){
                    for (int l = 0; l < syncFinalModelList.size(); l++) {
                        if(cmodels.get(k).getUuid().equals(syncFinalModelList.get(l).getUuid())){
                            syncFinalModelList.get(l).setRemote_deleted(1);
                        }
                    }
                }

                total = 0;
            }

            // Saving happens only when the server list is non-empty; with an empty list, only the
            // stale pass touches the database.
            ResourceManager.getInstance().SaveOrUpdate(syncFinalModelList);
            ResourceConnectManager.getInstance().SaveOrUpdate(connectList);
        }

        // The returned models come from a fresh query, not from the list built above, which is
        // reused and cleared.
        cmodels = ResourceConnectManager.getInstance().queryFinal(courseId);

        syncFinalModelList.clear();

        for (int j = 0; j < cmodels.size(); j++) {
            syncFinalModelList.add(cmodels.get(j).getResourceModel());
        }

        return syncFinalModelList;
    }

    /**
     * 移除连接表内过期的数据项
     */
    private void removeStaleConnections(List<ResourceListModel.ListEntity> entities){
        List<ResourceConnectModel> connections = ResourceConnectManager.getInstance().queryFinal(courseId);
        for (int i = 0; i < connections.size(); i++) {
            //说明老数据在新数据中已经不存在，此时删除
            if(!containsUuid(connections.get(i).getUuid(), entities)){
                //如果本地未下载，则直接删除
                if(TextUtils.isEmpty(connections.get(i).getResourceModel().getPath())){
                    DbUtil.getResourceConnectService().delete(connections.get(i));
                    connections.remove(i);
                    // Decrementing after a removal re-checks the index the next connection has
                    // moved into.
                    i--;
                }
                //本地已下载，云端删除标记
                else {
                    connections.get(i).getResourceModel().setRemote_deleted(1);
                    DbUtil.getResourceConnectService().update(connections.get(i));
                }
            }
        }
    }

    /**
     * 判断连接表中的uuid是否在新资源列表中存在
     */
    private boolean containsUuid(String uuid, List<ResourceListModel.ListEntity> list){
        boolean isContains = false;
        // A null or empty list contains nothing; uuid is dereferenced only when the list has
        // entries.
        if((list == null || list.size() ==0)){
            return isContains;
        }
        for (int i = 0; i < list.size(); i++) {
            if(uuid.equals(list.get(i).getUuid())){
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    /**
     * 判断连接表列表中是否拥有uuid
     */
    private boolean containsConnection(String uuid, List<ResourceConnectModel> list){
        boolean isContains = false;
        // An empty or null uuid never matches, so a server entry without one always gets a new
        // connection.
        if((list == null || list.size() ==0) || TextUtils.isEmpty(uuid)){
            return isContains;
        }
        for (int i = 0; i < list.size(); i++) {
            if(uuid.equals(list.get(i).getUuid())){
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    /**
     * 根据courseid获取资源列表
     */
    public List<ResourceModel> getResources(){
        List<ResourceConnectModel> cmodels = ResourceConnectManager.getInstance().queryFinal(courseId);
        List<ResourceModel> resourceModels = new ArrayList<ResourceModel>();
        // Same final step as syncResources without syncing; returns an empty list when the course
        // has no connections.
        if(cmodels != null && cmodels.size() > 0){
            for (int i = 0; i < cmodels.size(); i++) {
                resourceModels.add(cmodels.get(i).getResourceModel());
            }
        }
        return resourceModels;
    }
}
