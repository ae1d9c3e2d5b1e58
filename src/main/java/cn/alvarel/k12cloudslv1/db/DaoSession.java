/*
 * Builds one greenDAO data-access object for each of nineteen entity types on a single SQLite
 * database, then hands those objects out through getters. All state is set in the constructor. For
 * each DAO class it takes the DaoConfig from the caller's map and clones it. It then applies the
 * identity scope type passed in, builds the DAO against this session and registers it under its
 * entity class. clear() walks the same nineteen configs and empties each identity scope, while the
 * getters only return the instances built at construction.
 */
package cn.alvarel.k12cloudslv1.db;

import android.database.sqlite.SQLiteDatabase;

import cn.alvarel.k12cloudslv1.db.cache.HttpCacheModel;
import cn.alvarel.k12cloudslv1.db.cache.HttpCacheModelDao;
import cn.alvarel.k12cloudslv1.db.daoxue.DaoXueResourceModel;
import cn.alvarel.k12cloudslv1.db.daoxue.DaoXueResourceModelDao;
import cn.alvarel.k12cloudslv1.db.daoxueattachment.DaoXueResourceAttachmentModel;
import cn.alvarel.k12cloudslv1.db.daoxueattachment.DaoXueResourceAttachmentModelDao;
import cn.alvarel.k12cloudslv1.db.jiaoxue.JiaoXueModel;
import cn.alvarel.k12cloudslv1.db.jiaoxue.JiaoXueModelDao;
import cn.alvarel.k12cloudslv1.db.kaoshiresource.KaoShiResourceModel;
import cn.alvarel.k12cloudslv1.db.kaoshiresource.KaoShiResourceModelDao;
import cn.alvarel.k12cloudslv1.db.lianxiresource.LianXiResourceModel;
import cn.alvarel.k12cloudslv1.db.lianxiresource.LianXiResourceModelDao;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModel;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModelDao;
import cn.alvarel.k12cloudslv1.db.questionpackage.QuestionPackageModel;
import cn.alvarel.k12cloudslv1.db.questionpackage.QuestionPackageModelDao;
import cn.alvarel.k12cloudslv1.db.recource.ResourceConnectModel;
import cn.alvarel.k12cloudslv1.db.recource.ResourceConnectModelDao;
import cn.alvarel.k12cloudslv1.db.recource.ResourceModel;
import cn.alvarel.k12cloudslv1.db.recource.ResourceModelDao;
import cn.alvarel.k12cloudslv1.db.resourcefolider.ResourceFolderModel;
import cn.alvarel.k12cloudslv1.db.resourcefolider.ResourceFolderModelDao;
import cn.alvarel.k12cloudslv1.db.school_student.SchoolStudentDbModel;
import cn.alvarel.k12cloudslv1.db.school_student.SchoolStudentDbModelDao;
import cn.alvarel.k12cloudslv1.db.student.StudentDbModel;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModel;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModelDao;
import cn.alvarel.k12cloudslv1.db.template.TemplateModel;
import cn.alvarel.k12cloudslv1.db.template.TemplateModelDao;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModel;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModelDao;
import cn.alvarel.k12cloudslv1.db.wjdc.WJDCModel;
import cn.alvarel.k12cloudslv1.db.wjdc.WJDCModelDao;
import cn.alvarel.k12cloudslv1.db.xitiku.XiTiKueModel;
import cn.alvarel.k12cloudslv1.db.xitiku.XiTiKueModelDao;
import cn.alvarel.k12cloudslv1.db.yuejuan.YueJuanModel;
import cn.alvarel.k12cloudslv1.db.yuejuan.YueJuanModelDao;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * Each entity type uses two fields: the DaoConfig and the DAO built from it. The config is kept
 * separately because clear() reaches each identity scope through the config, never through the
 * DAO.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each DaoConfig field holds the value returned by clone() in the constructor, not the map
     * entry. It is the only route clear() uses to reach that entity's identity scope.
     */
    private final DaoConfig httpCacheModelDaoConfig;
    private final HttpCacheModelDao httpCacheModelDao;

    /**
     * This config feeds StudentModelDao, whose entity type is StudentDbModel. The field names
     * follow the DAO, not the entity.
     */
    private final DaoConfig studentModelDaoConfig;
    private final StudentModelDao studentModelDao;

    /**
     * The resource and resource-connect configs are declared, and later prepared, as a pair before
     * either DAO is built. Each DAO still receives only its own config.
     */
    private final DaoConfig resourceModelDaoConfig;
    private final DaoConfig resourceConnectModelDaoConfig;

    private final ResourceModelDao resourceModelDao;
    private final ResourceConnectModelDao resourceConnectModelDao;

    private final DaoConfig questionPackageModelDaoConfig;
    private final QuestionPackageModelDao questionPackageModelDao;

    /**
     * These config names drop the Model part (questionCollectDaoConfig, studentAnswerDaoConfig,
     * uploadTaskDaoConfig). Match configs to DAOs by type, not by name, when editing the
     * constructor or clear().
     */
    private final DaoConfig questionCollectDaoConfig;
    private final QuestionCollectModelDao questionCollectModelDao;

    private final DaoConfig studentAnswerDaoConfig;
    private final StudentAnswerModelDao studentAnswerModelDao;

    private final DaoConfig uploadTaskDaoConfig;
    private final UploadTaskModelDao uploadTaskModelDao;

    private final DaoConfig xiTiKueModelDaoConfig;
    private final XiTiKueModelDao xiTiKueModelDao;
    private final DaoConfig jiaoXueModelDaoConfig;
    private final JiaoXueModelDao jiaoXueModelDao;


    private final DaoConfig lianxiResourceModelDaoConfig;
    private final LianXiResourceModelDao lianXiResourceModelDao;

    private final DaoConfig kaoshiResourceModelDaoConfig;
    private final KaoShiResourceModelDao kaoShiResourceModelDao;

    private final DaoConfig daoXueResourceModelDaoConfig;
    private final DaoXueResourceModelDao daoXueResourceModelDao;

    private final DaoConfig daoXueResourceAttachmentModelDaoConfig;
    private final DaoXueResourceAttachmentModelDao daoXueResourceAttachmentModelDao;

    private final DaoConfig resourceFolderModelDaoConfig;
    private final ResourceFolderModelDao resourceFolderModelDao;

    private final DaoConfig wJDCModelDaoConfig;
    private final WJDCModelDao wJDCModelDao;

    private final DaoConfig templateModelDaoConfig;
    private final TemplateModelDao templateModelDao;

    private final DaoConfig yueJuanModelDaoConfig;
    private final YueJuanModelDao yueJuanModelDao;


    /**
     * Named schoolStudentModelDaoConfig, yet it drives SchoolStudentDbModelDao; pair it by type
     * when touching the constructor or clear().
     */
    private final DaoConfig schoolStudentModelDaoConfig;
    private final SchoolStudentDbModelDao schoolStudentDbModelDao;

    /**
     * The map must hold an entry for each of the nineteen DAO classes used below. A missing key
     * makes get() return null, so the following clone() throws NullPointerException and no session
     * is produced. The same type value is applied to every config, so all DAOs here share one
     * identity-scope policy.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Java requires the superclass constructor to run first. This hands the database to
        // AbstractDaoSession before any DAO is created with this session.
        super(db);

        // Every block follows the same steps: take the map entry for the DAO class, keep what its
        // clone() returns, apply the shared scope type, build the DAO with that value and this
        // session, then register it against its entity class. The DAO is built from the returned
        // value, not from the map entry itself.
        httpCacheModelDaoConfig = daoConfigMap.get(HttpCacheModelDao
                .class).clone();
        httpCacheModelDaoConfig.initIdentityScope(type);
        // Passing this links the DAO back to its session. When each DAO constructor runs, only
        // fields from earlier blocks are assigned here; those set in later blocks are still null.
        httpCacheModelDao = new HttpCacheModelDao(httpCacheModelDaoConfig, this);
        // registerDao keys the DAO by entity class inside AbstractDaoSession. This lets
        // session-level calls that take an entity or its class find the matching DAO.
        registerDao(HttpCacheModel.class, httpCacheModelDao);

        studentModelDaoConfig = daoConfigMap.get(StudentModelDao
                .class).clone();
        studentModelDaoConfig.initIdentityScope(type);
        studentModelDao = new StudentModelDao(studentModelDaoConfig, this);
        // The key is StudentDbModel, so session lookups by entity class must use StudentDbModel to
        // reach StudentModelDao.
        registerDao(StudentDbModel.class, studentModelDao);

        resourceModelDaoConfig = daoConfigMap.get(ResourceModelDao
                .class).clone();
        resourceModelDaoConfig.initIdentityScope(type);
        resourceConnectModelDaoConfig = daoConfigMap.get(ResourceConnectModelDao
                .class).clone();
        resourceConnectModelDaoConfig.initIdentityScope(type);

        // Both resource configs are already scoped at this point, so the two DAOs are built back
        // to back. Each is then registered under its own entity class.
        resourceModelDao = new ResourceModelDao(resourceModelDaoConfig, this);
        resourceConnectModelDao = new ResourceConnectModelDao(resourceConnectModelDaoConfig, this);

        registerDao(ResourceModel.class, resourceModelDao);
        registerDao(ResourceConnectModel.class, resourceConnectModelDao);

        questionPackageModelDaoConfig = daoConfigMap.get(QuestionPackageModelDao
                .class).clone();
        questionPackageModelDaoConfig.initIdentityScope(type);
        questionPackageModelDao = new QuestionPackageModelDao(questionPackageModelDaoConfig, this);
        registerDao(QuestionPackageModel.class, questionPackageModelDao);

        questionCollectDaoConfig = daoConfigMap.get(QuestionCollectModelDao
                .class).clone();
        questionCollectDaoConfig.initIdentityScope(type);
        questionCollectModelDao = new QuestionCollectModelDao(questionCollectDaoConfig, this);
        registerDao(QuestionCollectModel.class, questionCollectModelDao);

        studentAnswerDaoConfig = daoConfigMap.get(StudentAnswerModelDao
                .class).clone();
        studentAnswerDaoConfig.initIdentityScope(type);
        studentAnswerModelDao = new StudentAnswerModelDao(studentAnswerDaoConfig, this);
        registerDao(StudentAnswerModel.class, studentAnswerModelDao);

        uploadTaskDaoConfig = daoConfigMap.get(UploadTaskModelDao
                .class).clone();
        uploadTaskDaoConfig.initIdentityScope(type);
        uploadTaskModelDao = new UploadTaskModelDao(uploadTaskDaoConfig, this);
        registerDao(UploadTaskModel.class, uploadTaskModelDao);

        xiTiKueModelDaoConfig = daoConfigMap.get(XiTiKueModelDao
                .class).clone();
        xiTiKueModelDaoConfig.initIdentityScope(type);
        xiTiKueModelDao = new XiTiKueModelDao(xiTiKueModelDaoConfig, this);
        registerDao(XiTiKueModel.class, xiTiKueModelDao);

        jiaoXueModelDaoConfig = daoConfigMap.get(JiaoXueModelDao
                .class).clone();
        jiaoXueModelDaoConfig.initIdentityScope(type);
        jiaoXueModelDao = new JiaoXueModelDao(jiaoXueModelDaoConfig, this);
        registerDao(JiaoXueModel.class, jiaoXueModelDao);

        lianxiResourceModelDaoConfig = daoConfigMap.get(LianXiResourceModelDao
                .class).clone();
        lianxiResourceModelDaoConfig.initIdentityScope(type);
        lianXiResourceModelDao = new LianXiResourceModelDao(lianxiResourceModelDaoConfig, this);
        registerDao(LianXiResourceModel.class, lianXiResourceModelDao);

        kaoshiResourceModelDaoConfig = daoConfigMap.get(KaoShiResourceModelDao
                .class).clone();
        kaoshiResourceModelDaoConfig.initIdentityScope(type);
        kaoShiResourceModelDao = new KaoShiResourceModelDao(kaoshiResourceModelDaoConfig, this);
        registerDao(KaoShiResourceModel.class, kaoShiResourceModelDao);

        daoXueResourceModelDaoConfig = daoConfigMap.get(DaoXueResourceModelDao.class).clone();
        daoXueResourceModelDaoConfig.initIdentityScope(type);
        daoXueResourceModelDao = new DaoXueResourceModelDao(daoXueResourceModelDaoConfig, this);
        registerDao(DaoXueResourceModel.class, daoXueResourceModelDao);

        daoXueResourceAttachmentModelDaoConfig = daoConfigMap.get(DaoXueResourceAttachmentModelDao.class).clone();
        daoXueResourceAttachmentModelDaoConfig.initIdentityScope(type);
        daoXueResourceAttachmentModelDao = new DaoXueResourceAttachmentModelDao(daoXueResourceAttachmentModelDaoConfig, this);
        registerDao(DaoXueResourceAttachmentModel.class, daoXueResourceAttachmentModelDao);

        resourceFolderModelDaoConfig = daoConfigMap.get(ResourceFolderModelDao
                .class).clone();
        resourceFolderModelDaoConfig.initIdentityScope(type);
        resourceFolderModelDao = new ResourceFolderModelDao(resourceFolderModelDaoConfig, this);
        registerDao(ResourceFolderModel.class, resourceFolderModelDao);

        wJDCModelDaoConfig = daoConfigMap.get(WJDCModelDao
                .class).clone();
        wJDCModelDaoConfig.initIdentityScope(type);
        wJDCModelDao = new WJDCModelDao(wJDCModelDaoConfig, this);
        registerDao(WJDCModel.class, wJDCModelDao);

        templateModelDaoConfig = daoConfigMap.get(TemplateModelDao
                .class).clone();
        templateModelDaoConfig.initIdentityScope(type);
        templateModelDao = new TemplateModelDao(templateModelDaoConfig, this);
        registerDao(TemplateModel.class, templateModelDao);

        yueJuanModelDaoConfig = daoConfigMap.get(YueJuanModelDao
                .class).clone();
        yueJuanModelDaoConfig.initIdentityScope(type);
        yueJuanModelDao = new YueJuanModelDao(yueJuanModelDaoConfig, this);
        registerDao(YueJuanModel.class, yueJuanModelDao);

        schoolStudentModelDaoConfig = daoConfigMap.get(SchoolStudentDbModelDao
                .class).clone();
        schoolStudentModelDaoConfig.initIdentityScope(type);
        schoolStudentDbModelDao = new SchoolStudentDbModelDao(schoolStudentModelDaoConfig, this);
        // This is the final block. Once it returns, every final field has been assigned and the
        // session can be used through its getters.
        registerDao(SchoolStudentDbModel.class, schoolStudentDbModelDao);
    }

    /**
     * Calls getIdentityScope().clear() on every config kept by the constructor, in the same order they were built. An
     * entity whose config is not listed here is skipped by this method while the others are still
     * processed.
     */
    public void clear() {
        // These calls work only on the in-memory identity scopes held by the configs; the database
        // rows are untouched. After this, entity objects that callers still hold are no longer
        // tied to the cache that later loads use.
        httpCacheModelDaoConfig.getIdentityScope().clear();
        studentModelDaoConfig.getIdentityScope().clear();
        resourceModelDaoConfig.getIdentityScope().clear();
        resourceConnectModelDaoConfig.getIdentityScope().clear();
        questionPackageModelDaoConfig.getIdentityScope().clear();
        questionCollectDaoConfig.getIdentityScope().clear();
        studentAnswerDaoConfig.getIdentityScope().clear();
        uploadTaskDaoConfig.getIdentityScope().clear();
        xiTiKueModelDaoConfig.getIdentityScope().clear();
        jiaoXueModelDaoConfig.getIdentityScope().clear();
        lianxiResourceModelDaoConfig.getIdentityScope().clear();
        kaoshiResourceModelDaoConfig.getIdentityScope().clear();
        daoXueResourceModelDaoConfig.getIdentityScope().clear();
        daoXueResourceAttachmentModelDaoConfig.getIdentityScope().clear();
        resourceFolderModelDaoConfig.getIdentityScope().clear();
        wJDCModelDaoConfig.getIdentityScope().clear();
        templateModelDaoConfig.getIdentityScope().clear();
        yueJuanModelDaoConfig.getIdentityScope().clear();
        // Nothing iterates over the registered DAOs, so each config is listed by hand. A new DAO
        // needs a line here as well as its fields, a constructor block and a getter.
        schoolStudentModelDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the instance built once in the constructor. Repeated calls give the same
     * object, bound to this session's database and identity scope.
     */
    public JiaoXueModelDao getJiaoXueModelDao() {
        return jiaoXueModelDao;
    }

    public XiTiKueModelDao getXiTiKueModelDao() {
        return xiTiKueModelDao;
    }

    public HttpCacheModelDao getHttpCacheModelDao() {
        return httpCacheModelDao;
    }

    /**
     * Returns the DAO registered under StudentDbModel, not under a class named StudentModel.
     */
    public StudentModelDao getStudentModelDao() {
        return studentModelDao;
    }

    public ResourceModelDao getResourceModelDao() {
        return resourceModelDao;
    }

    public ResourceConnectModelDao getResourceConnectModelDao() {
        return resourceConnectModelDao;
    }

    public QuestionPackageModelDao getQuestionPackageModelDao() {
        return questionPackageModelDao;
    }

    public QuestionCollectModelDao getQuestionCollectModelDao() {
        return questionCollectModelDao;
    }

    public StudentAnswerModelDao getStudentAnswerModelDao() {
        return studentAnswerModelDao;
    }

    public UploadTaskModelDao getUploadTaskModelDao() {
        return uploadTaskModelDao;
    }

    public LianXiResourceModelDao getLianXiResourceModelDao() {
        return lianXiResourceModelDao;
    }

    public KaoShiResourceModelDao getKaoShiResourceModelDao() {
        return kaoShiResourceModelDao;
    }

    /**
     * The resource DAO and the attachment DAO below have separate configs and separate identity
     * scopes. Loading through one does not fill or change the other's cache.
     */
    public DaoXueResourceModelDao getDaoXueResourceModelDao() {
        return daoXueResourceModelDao;
    }

    public DaoXueResourceAttachmentModelDao getDaoXueResourceAttachmentModelDao() {
        return daoXueResourceAttachmentModelDao;
    }

    public ResourceFolderModelDao getResourceFolderModelDao() {
        return resourceFolderModelDao;
    }

    public WJDCModelDao getWJDCModelDao() {
        return wJDCModelDao;
    }

    public TemplateModelDao getTemplateModelDao() {
        return templateModelDao;
    }

    public YueJuanModelDao getYueJuanModelDao() {
        return yueJuanModelDao;
    }

    /**
     * Like every getter here, this never returns null after construction completes. The field is
     * final and is assigned from a constructor call that either succeeds or throws.
     */
    public SchoolStudentDbModelDao getSchoolStudentDbModelDao() {
        return schoolStudentDbModelDao;
    }
}
