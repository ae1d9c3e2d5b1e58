/*
 * Gives StudentDbModel entities, keyed by Long, the shared BaseService operations over the
 * supplied DAO.
 */
package cn.alvarel.k12cloudslv1.db.student;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class StudentService extends BaseService<StudentDbModel, Long> {
    /**
     * Service for StudentDbModel rows, keyed by their Long row id.
     */
    public StudentService(AbstractDao dao) {
        super(dao);
    }
}
