/*
 * Binds BaseService to HttpCacheModel entities with String keys, adding nothing beyond inherited
 * operations.
 */
package cn.alvarel.k12cloudslv1.db.cache;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class HttpCacheService extends BaseService<HttpCacheModel, String> {
    public HttpCacheService(AbstractDao dao) {
        super(dao);
    }
}
