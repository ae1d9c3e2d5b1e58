/*
 * Gives StudentAnswerModel entities, keyed by Long, the shared BaseService operations over the DAO
 * passed to the constructor.
 */
package cn.alvarel.k12cloudslv1.db.studentanswer;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class StudentAnswerService extends BaseService<StudentAnswerModel, Long> {
    /**
     * Service for StudentAnswerModel rows, keyed by their Long row id.
     */
    public StudentAnswerService(AbstractDao dao) {
        super(dao);
    }
}
