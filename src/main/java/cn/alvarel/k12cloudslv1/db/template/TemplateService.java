/*
 * Ties BaseService to TemplateModel entities keyed by their String path, using the DAO passed in.
 */
package cn.alvarel.k12cloudslv1.db.template;

import cn.alvarel.k12cloudslv1.db.BaseService;

import de.greenrobot.dao.AbstractDao;

public class TemplateService extends BaseService<TemplateModel, String> {
    public TemplateService(AbstractDao dao) {
        super(dao);
    }
}
