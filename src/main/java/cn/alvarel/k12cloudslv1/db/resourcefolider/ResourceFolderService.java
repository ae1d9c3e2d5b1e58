/*
 * Gives ResourceFolderModel entities, keyed by Long, the shared BaseService operations, working
 * through whatever DAO the caller passes in.
 */
package cn.alvarel.k12cloudslv1.db.resourcefolider;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class ResourceFolderService extends BaseService<ResourceFolderModel, Long> {
    /**
     * Service for ResourceFolderModel rows, keyed by their Long row id.
     */
    public ResourceFolderService(AbstractDao dao) {
        super(dao);
    }
}
