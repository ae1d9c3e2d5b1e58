package cn.alvarel.k12cloudslv1.db.wjdc;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.a_2;

/**
 * Keyed by the String id, the same key type as WJDCModelDao.
 */
public class WJDCService extends BaseService<WJDCModel, String> {

    public WJDCService(a_2 dao) {
        super(dao);
    }

}
