/*
 * Gives BaseService the LianXiResourceModel type with String keys, passing along the DAO it is
 * constructed with.
 */
package cn.alvarel.k12cloudslv1.db.lianxiresource;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class LianXiResourceService extends BaseService<LianXiResourceModel, String> {
    /**
     * Service for LianXiResourceModel rows, keyed by their String primary id.
     */
    public LianXiResourceService(AbstractDao dao) {
        super(dao);
    }
}
