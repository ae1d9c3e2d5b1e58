/*
 * Entity linking a course, book and module to a resource by uuid, stored through
 * ResourceConnectModelDao. The DAO hands over its DaoSession when it attaches the entity.
 * getResourceModel then uses that session to load the matching ResourceModel lazily, caching it
 * together with the uuid it was resolved for.
 */
package cn.alvarel.k12cloudslv1.db.recource;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.DaoException;

/**
 * 资源与课程/教材/章节的连接记录
 */
public class ResourceConnectModel {

    private Long id;
    private int course_id;
    private int book_id;
    private int module_id;
    private String uuid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private ResourceModel resourceModel;
    /**
     * The uuid that the cached resourceModel was loaded for. It is compared with the current uuid
     * to decide whether to reload.
     */
    private String resourceModel__resolvedKey;

    public ResourceConnectModel() {
    }

    /**
     * Leaves id null so that an insert assigns a new row id.
     */
    public ResourceConnectModel(int course_id, int book_id, int module_id, String uuid) {
        this.course_id = course_id;
        this.book_id = book_id;
        this.module_id = module_id;
        this.uuid = uuid;
    }

    public ResourceConnectModel(Long id, int course_id, int book_id, int module_id, String uuid) {
        this.id = id;
        this.course_id = course_id;
        this.book_id = book_id;
        this.module_id = module_id;
        this.uuid = uuid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public int getModule_id() {
        return module_id;
    }

    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** To-one relationship, resolved on first access. */
    public ResourceModel getResourceModel() {
        String __key = this.uuid;
        // The comparison is by reference. A reload therefore happens when nothing was resolved
        // yet, when uuid is null, or when uuid is a different String object from the resolved one.
        if (resourceModel__resolvedKey == null || resourceModel__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock, and only the paired update of value and key is
            // synchronized, so the two fields are written together.
            ResourceModel resourceModelNew = daoSession.getResourceModelDao().load(__key);
            synchronized (this) {
                resourceModel = resourceModelNew;
                resourceModel__resolvedKey = __key;
            }
        }
        return resourceModel;
    }
}
