/*
 * Gives ResourceConnectModel rows, keyed by Long id, to the shared BaseService logic through the
 * greenDAO AbstractDao passed in.
 */
package cn.alvarel.k12cloudslv1.db.recource;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class ResourceConnectService extends BaseService<ResourceConnectModel, Long> {
    /**
     * Service for ResourceConnectModel rows, keyed by their Long row id.
     */
    public ResourceConnectService(AbstractDao dao) {
        super(dao);
    }
}
