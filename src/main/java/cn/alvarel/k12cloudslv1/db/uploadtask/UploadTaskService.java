/*
 * Ties BaseService to UploadTaskModel entities keyed by their Long row id, using the DAO passed
 * in.
 */
package cn.alvarel.k12cloudslv1.db.uploadtask;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class UploadTaskService extends BaseService<UploadTaskModel, Long> {
    public UploadTaskService(AbstractDao dao) {
        super(dao);
    }
}
