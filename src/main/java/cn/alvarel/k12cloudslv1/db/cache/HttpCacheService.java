package cn.alvarel.k12cloudslv1.db.cache;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.a_2;

/**
 * Service over HttpCacheModel rows keyed by URL; adds nothing to BaseService.
 */
public class HttpCacheService extends BaseService<HttpCacheModel, String> {
    public HttpCacheService(a_2 dao) {
        super(dao);
    }
}
