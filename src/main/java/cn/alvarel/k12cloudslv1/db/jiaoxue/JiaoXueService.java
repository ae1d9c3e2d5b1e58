/*
 * Gives BaseService the JiaoXueModel type with String keys, passing along the DAO it is built
 * with.
 */
package cn.alvarel.k12cloudslv1.db.jiaoxue;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class JiaoXueService extends BaseService<JiaoXueModel, String> {
    /**
     * Service for JiaoXueModel rows, keyed by their String id.
     */
    public JiaoXueService(AbstractDao dao) {
        super(dao);
    }
}
