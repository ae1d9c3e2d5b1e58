package cn.alvarel.k12cloudslv1.db.daoxue;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

/**
 * Binds BaseService to DaoXueResourceModel entities with String keys, adding nothing beyond
 * inherited operations.
 */
public class DaoXueResourceService extends BaseService<DaoXueResourceModel, String> {
    public DaoXueResourceService(AbstractDao dao) {
        super(dao);
    }
}
