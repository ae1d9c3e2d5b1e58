/*
 * Entity for one classroom resource keyed by its text uuid, stored through ResourceModelDao. Once
 * the DAO has attached its DaoSession, getUuids lazily loads every ResourceConnectModel with the
 * same uuid and caches the list until resetUuids clears it. Changing that list changes nothing in
 * the database.
 */
package cn.alvarel.k12cloudslv1.db.recource;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * 课堂资源（按uuid保存）
 */
public class ResourceModel {

    /**
     * Primary key. It must be set before insert, because the DAO binds it without a null check and
     * the column is NOT NULL.
     */
    private String uuid;
    private String url;
    private int remote_deleted;
    private String title;
    private String path;
    private String unzippath;
    /**
     * The only nullable numeric field. A NULL TYPE column reads back as null, while the int fields
     * read back as plain values.
     */
    private Integer type;
    private int downloading;
    private String size;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * 引用该资源的连接记录（同一uuid），第一次读取时查询
     */
    private List<ResourceConnectModel> uuids;

    public ResourceModel() {
    }

    /**
     * Arguments follow column order 0 to 8, which ResourceModelDao.readEntity relies on.
     */
    public ResourceModel(String uuid, String url, int remote_deleted, String title, String path, String unzippath, Integer type, int downloading, String size) {
        this.uuid = uuid;
        this.url = url;
        this.remote_deleted = remote_deleted;
        this.title = title;
        this.path = path;
        this.unzippath = unzippath;
        this.type = type;
        this.downloading = downloading;
        this.size = size;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRemote_deleted() {
        return remote_deleted;
    }

    public void setRemote_deleted(int remote_deleted) {
        this.remote_deleted = remote_deleted;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUnzippath() {
        return unzippath;
    }

    public void setUnzippath(String unzippath) {
        this.unzippath = unzippath;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getDownloading() {
        return downloading;
    }

    public void setDownloading(int downloading) {
        this.downloading = downloading;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ResourceConnectModel> getUuids() {
        // A null list means not yet loaded or reset since. A detached entity fails here with
        // DaoException.
        if (uuids == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock. The second null check inside the lock keeps a list
            // already stored by another thread that loaded first, so all callers share one list.
            List<ResourceConnectModel> uuidsNew = daoSession.getResourceConnectModelDao()._queryResourceModel_Uuids(uuid);
            synchronized (this) {
                if(uuids == null) {
                    uuids = uuidsNew;
                }
            }
        }
        return uuids;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetUuids() {
        // Synchronized like the assignment in getUuids. The next getUuids call queries again and
        // reflects links added or removed since.
        uuids = null;
    }
}
