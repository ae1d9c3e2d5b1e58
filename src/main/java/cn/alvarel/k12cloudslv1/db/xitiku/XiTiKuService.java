package cn.alvarel.k12cloudslv1.db.xitiku;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.a_2;

/**
 * Keyed by the String id, the same key type as XiTiKueModelDao.
 */
public class XiTiKuService extends BaseService<XiTiKueModel, String> {

    public XiTiKuService(a_2 dao) {
        super(dao);
    }

}
