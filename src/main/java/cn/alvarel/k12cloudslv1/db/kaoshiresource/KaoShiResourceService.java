/*
 * Gives BaseService the KaoShiResourceModel type with String keys, passing along the DAO it is
 * constructed with.
 */
package cn.alvarel.k12cloudslv1.db.kaoshiresource;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class KaoShiResourceService extends BaseService<KaoShiResourceModel, String> {
    /**
     * Service for KaoShiResourceModel rows, keyed by their String primary id.
     */
    public KaoShiResourceService(AbstractDao dao) {
        super(dao);
    }
}
