/*
 * Gives YueJuanModel entities with String keys the shared BaseService operations over the DAO
 * passed in.
 */
package cn.alvarel.k12cloudslv1.db.yuejuan;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class YueJuanService extends BaseService<YueJuanModel, String> {

    public YueJuanService(AbstractDao dao) {
        super(dao);
    }

}
