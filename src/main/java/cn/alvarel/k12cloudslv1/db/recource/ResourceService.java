/*
 * Gives ResourceModel rows, keyed by their String uuid, to the shared BaseService logic via the
 * greenDAO AbstractDao given.
 */
package cn.alvarel.k12cloudslv1.db.recource;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class ResourceService extends BaseService<ResourceModel, String> {
    /**
     * Service for ResourceModel rows, keyed by their String uuid.
     */
    public ResourceService(AbstractDao dao) {
        super(dao);
    }
}
