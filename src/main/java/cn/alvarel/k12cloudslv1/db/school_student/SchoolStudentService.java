/*
 * Gives SchoolStudentDbModel entities, keyed by Long, the shared BaseService operations over the
 * DAO the caller supplies.
 */
package cn.alvarel.k12cloudslv1.db.school_student;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class SchoolStudentService extends BaseService<SchoolStudentDbModel, Long> {
    /**
     * Service for SchoolStudentDbModel rows, keyed by their Long row id.
     */
    public SchoolStudentService(AbstractDao dao) {
        super(dao);
    }
}
