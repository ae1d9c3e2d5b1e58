package cn.alvarel.k12cloudslv1.db.daoxue;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.a_2;

/**
 * Service over DaoXueResourceModel rows keyed by primary_id; adds nothing to BaseService.
 */
public class DaoXueResourceService extends BaseService<DaoXueResourceModel, String> {
    public DaoXueResourceService(a_2 dao) {
        super(dao);
    }
}
