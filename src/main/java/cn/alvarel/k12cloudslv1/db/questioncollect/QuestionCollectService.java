/*
 * Gives QuestionCollectModel rows, keyed by Long ids, to the shared BaseService logic through the
 * greenDAO AbstractDao it receives.
 */
package cn.alvarel.k12cloudslv1.db.questioncollect;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class QuestionCollectService extends BaseService<QuestionCollectModel, Long> {
    /**
     * Service for QuestionCollectModel rows, keyed by their Long row id.
     */
    public QuestionCollectService(AbstractDao dao) {
        super(dao);
    }
}
