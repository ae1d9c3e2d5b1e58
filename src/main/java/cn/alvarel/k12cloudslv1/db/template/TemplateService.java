package cn.alvarel.k12cloudslv1.db.template;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.a_2;

/**
 * Service for TemplateModel rows, keyed by their path string.
 */
public class TemplateService extends BaseService<TemplateModel, String> {
    public TemplateService(a_2 dao) {
        super(dao);
    }
}
