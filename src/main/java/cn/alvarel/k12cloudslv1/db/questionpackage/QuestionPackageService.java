/*
 * Gives QuestionPackageModel rows, keyed by their Long module_id, to the shared BaseService logic
 * through the greenDAO AbstractDao passed in.
 */
package cn.alvarel.k12cloudslv1.db.questionpackage;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class QuestionPackageService extends BaseService<QuestionPackageModel, Long> {
    /**
     * Service for QuestionPackageModel rows, keyed by their Long module id.
     */
    public QuestionPackageService(AbstractDao dao) {
        super(dao);
    }
}
