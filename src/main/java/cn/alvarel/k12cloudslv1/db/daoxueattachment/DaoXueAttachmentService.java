/*
 * Binds BaseService to attachment rows with String keys, so all reads and writes come from the
 * base class, over whatever DAO is passed in.
 */
package cn.alvarel.k12cloudslv1.db.daoxueattachment;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class DaoXueAttachmentService extends BaseService<DaoXueResourceAttachmentModel, String> {
    /**
     * Service for DaoXueResourceAttachmentModel rows, keyed by their String id.
     */
    public DaoXueAttachmentService(AbstractDao dao) {
        super(dao);
    }
}
