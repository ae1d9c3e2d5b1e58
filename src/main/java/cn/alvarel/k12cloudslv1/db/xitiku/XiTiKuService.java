/*
 * Gives BaseService a typed version for XiTiKueModel rows keyed by String ids.
 */
package cn.alvarel.k12cloudslv1.db.xitiku;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class XiTiKuService extends BaseService<XiTiKueModel, String> {

    public XiTiKuService(AbstractDao dao) {
        super(dao);
    }

}
