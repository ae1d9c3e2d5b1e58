/*
 * Gives BaseService a typed version for WJDCModel rows keyed by String ids.
 */
package cn.alvarel.k12cloudslv1.db.wjdc;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class WJDCService extends BaseService<WJDCModel, String> {

    public WJDCService(AbstractDao dao) {
        super(dao);
    }

}
