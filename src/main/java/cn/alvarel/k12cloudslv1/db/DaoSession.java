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

import de.greenrobot.dao.a.a;
import de.greenrobot.dao.a_2;
import de.greenrobot.dao.c;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * Session that builds and holds one DAO for each of nineteen entity types, all sharing the
 * database handle passed to the constructor. The constructor, clear() and the getters each list
 * the same nineteen entries, so a new entity needs a line in all three.
 */
public class DaoSession extends c {

    /**
     * Each config is kept as a field, not just handed to its DAO, because clear() needs it again
     * after construction.
     */
    private final a httpCacheModelDaoConfig;
    private final HttpCacheModelDao httpCacheModelDao;

    private final a studentModelDaoConfig;
    private final StudentModelDao studentModelDao;

    private final a resourceModelDaoConfig;
    private final a resourceConnectModelDaoConfig;

    private final ResourceModelDao resourceModelDao;
    private final ResourceConnectModelDao resourceConnectModelDao;

    private final a questionPackageModelDaoConfig;
    private final QuestionPackageModelDao questionPackageModelDao;

    private final a questionCollectDaoConfig;
    private final QuestionCollectModelDao questionCollectModelDao;

    private final a studentAnswerDaoConfig;
    private final StudentAnswerModelDao studentAnswerModelDao;

    private final a uploadTaskDaoConfig;
    private final UploadTaskModelDao uploadTaskModelDao;

    private final a xiTiKueModelDaoConfig;
    private final XiTiKueModelDao xiTiKueModelDao;
    private final a jiaoXueModelDaoConfig;
    private final JiaoXueModelDao jiaoXueModelDao;


    private final a lianxiResourceModelDaoConfig;
    private final LianXiResourceModelDao lianXiResourceModelDao;

    private final a kaoshiResourceModelDaoConfig;
    private final KaoShiResourceModelDao kaoShiResourceModelDao;

    private final a daoXueResourceModelDaoConfig;
    private final DaoXueResourceModelDao daoXueResourceModelDao;

    private final a daoXueResourceAttachmentModelDaoConfig;
    private final DaoXueResourceAttachmentModelDao daoXueResourceAttachmentModelDao;

    private final a resourceFolderModelDaoConfig;
    private final ResourceFolderModelDao resourceFolderModelDao;

    private final a wJDCModelDaoConfig;
    private final WJDCModelDao wJDCModelDao;

    private final a templateModelDaoConfig;
    private final TemplateModelDao templateModelDao;

    private final a yueJuanModelDaoConfig;
    private final YueJuanModelDao yueJuanModelDao;


    private final a schoolStudentModelDaoConfig;
    private final SchoolStudentDbModelDao schoolStudentDbModelDao;

    /**
     * daoConfigMap must hold an entry keyed by each of the nineteen DAO classes used below; a
     * missing key makes get return null and the chained call throws NullPointerException, so no
     * session is built. Entries for other classes are never read.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends a_2<?, ?>>, a>
            daoConfigMap) {
        // The database goes to the base class; this class keeps no field of its own for it.
        super(db);

        // Every block follows the same steps: take the map entry for the DAO class, keep what its
        // a() returns, apply the shared scope type, build the DAO with that value and this
        // session, then register it against its entity class. The DAO is built from the returned
        // value, not from the map entry itself.
        httpCacheModelDaoConfig = daoConfigMap.get(HttpCacheModelDao
                .class).a();
        httpCacheModelDaoConfig.a(type);
        // The DAO receives this session before the constructor has finished. Fields for DAOs built
        // further down are still null at this point, so a DAO constructor must not reach them
        // through the getters.
        httpCacheModelDao = new HttpCacheModelDao(httpCacheModelDaoConfig, this);
        registerDao(HttpCacheModel.class, httpCacheModelDao);

        studentModelDaoConfig = daoConfigMap.get(StudentModelDao
                .class).a();
        studentModelDaoConfig.a(type);
        studentModelDao = new StudentModelDao(studentModelDaoConfig, this);
        // The pairing comes from this call, not from the names: StudentDbModel is registered with
        // StudentModelDao.
        registerDao(StudentDbModel.class, studentModelDao);

        // Both resource configs are prepared before either DAO is built, and both DAOs are built
        // before either is registered. Neither DAO constructor can see the other DAO's field set
        // at that point.
        resourceModelDaoConfig = daoConfigMap.get(ResourceModelDao
                .class).a();
        resourceModelDaoConfig.a(type);
        resourceConnectModelDaoConfig = daoConfigMap.get(ResourceConnectModelDao
                .class).a();
        resourceConnectModelDaoConfig.a(type);

        resourceModelDao = new ResourceModelDao(resourceModelDaoConfig, this);
        resourceConnectModelDao = new ResourceConnectModelDao(resourceConnectModelDaoConfig, this);

        registerDao(ResourceModel.class, resourceModelDao);
        registerDao(ResourceConnectModel.class, resourceConnectModelDao);

        questionPackageModelDaoConfig = daoConfigMap.get(QuestionPackageModelDao
                .class).a();
        questionPackageModelDaoConfig.a(type);
        questionPackageModelDao = new QuestionPackageModelDao(questionPackageModelDaoConfig, this);
        registerDao(QuestionPackageModel.class, questionPackageModelDao);

        questionCollectDaoConfig = daoConfigMap.get(QuestionCollectModelDao
                .class).a();
        questionCollectDaoConfig.a(type);
        questionCollectModelDao = new QuestionCollectModelDao(questionCollectDaoConfig, this);
        registerDao(QuestionCollectModel.class, questionCollectModelDao);

        studentAnswerDaoConfig = daoConfigMap.get(StudentAnswerModelDao
                .class).a();
        studentAnswerDaoConfig.a(type);
        studentAnswerModelDao = new StudentAnswerModelDao(studentAnswerDaoConfig, this);
        registerDao(StudentAnswerModel.class, studentAnswerModelDao);

        uploadTaskDaoConfig = daoConfigMap.get(UploadTaskModelDao
                .class).a();
        uploadTaskDaoConfig.a(type);
        uploadTaskModelDao = new UploadTaskModelDao(uploadTaskDaoConfig, this);
        registerDao(UploadTaskModel.class, uploadTaskModelDao);

        xiTiKueModelDaoConfig = daoConfigMap.get(XiTiKueModelDao
                .class).a();
        xiTiKueModelDaoConfig.a(type);
        xiTiKueModelDao = new XiTiKueModelDao(xiTiKueModelDaoConfig, this);
        registerDao(XiTiKueModel.class, xiTiKueModelDao);

        jiaoXueModelDaoConfig = daoConfigMap.get(JiaoXueModelDao
                .class).a();
        jiaoXueModelDaoConfig.a(type);
        jiaoXueModelDao = new JiaoXueModelDao(jiaoXueModelDaoConfig, this);
        registerDao(JiaoXueModel.class, jiaoXueModelDao);

        lianxiResourceModelDaoConfig = daoConfigMap.get(LianXiResourceModelDao
                .class).a();
        lianxiResourceModelDaoConfig.a(type);
        lianXiResourceModelDao = new LianXiResourceModelDao(lianxiResourceModelDaoConfig, this);
        registerDao(LianXiResourceModel.class, lianXiResourceModelDao);

        kaoshiResourceModelDaoConfig = daoConfigMap.get(KaoShiResourceModelDao
                .class).a();
        kaoshiResourceModelDaoConfig.a(type);
        kaoShiResourceModelDao = new KaoShiResourceModelDao(kaoshiResourceModelDaoConfig, this);
        registerDao(KaoShiResourceModel.class, kaoShiResourceModelDao);

        // Same steps as the blocks above, written on one line per call.
        daoXueResourceModelDaoConfig = daoConfigMap.get(DaoXueResourceModelDao.class).a();
        daoXueResourceModelDaoConfig.a(type);
        daoXueResourceModelDao = new DaoXueResourceModelDao(daoXueResourceModelDaoConfig, this);
        registerDao(DaoXueResourceModel.class, daoXueResourceModelDao);

        daoXueResourceAttachmentModelDaoConfig = daoConfigMap.get(DaoXueResourceAttachmentModelDao.class).a();
        daoXueResourceAttachmentModelDaoConfig.a(type);
        daoXueResourceAttachmentModelDao = new DaoXueResourceAttachmentModelDao(daoXueResourceAttachmentModelDaoConfig, this);
        registerDao(DaoXueResourceAttachmentModel.class, daoXueResourceAttachmentModelDao);

        resourceFolderModelDaoConfig = daoConfigMap.get(ResourceFolderModelDao
                .class).a();
        resourceFolderModelDaoConfig.a(type);
        resourceFolderModelDao = new ResourceFolderModelDao(resourceFolderModelDaoConfig, this);
        registerDao(ResourceFolderModel.class, resourceFolderModelDao);

        wJDCModelDaoConfig = daoConfigMap.get(WJDCModelDao
                .class).a();
        wJDCModelDaoConfig.a(type);
        wJDCModelDao = new WJDCModelDao(wJDCModelDaoConfig, this);
        registerDao(WJDCModel.class, wJDCModelDao);

        templateModelDaoConfig = daoConfigMap.get(TemplateModelDao
                .class).a();
        templateModelDaoConfig.a(type);
        templateModelDao = new TemplateModelDao(templateModelDaoConfig, this);
        registerDao(TemplateModel.class, templateModelDao);

        yueJuanModelDaoConfig = daoConfigMap.get(YueJuanModelDao
                .class).a();
        yueJuanModelDaoConfig.a(type);
        yueJuanModelDao = new YueJuanModelDao(yueJuanModelDaoConfig, this);
        registerDao(YueJuanModel.class, yueJuanModelDao);

        // Last block; any entity added later needs its own block here, a matching line in clear()
        // and a getter.
        schoolStudentModelDaoConfig = daoConfigMap.get(SchoolStudentDbModelDao
                .class).a();
        schoolStudentModelDaoConfig.a(type);
        schoolStudentDbModelDao = new SchoolStudentDbModelDao(schoolStudentModelDaoConfig, this);
        registerDao(SchoolStudentDbModel.class, schoolStudentDbModelDao);
    }

    /**
     * Calls b().a() on every config kept by the constructor, in the same order they were built. An
     * entity whose config is not listed here is skipped by this method while the others are still
     * processed.
     */
    public void clear() {
        httpCacheModelDaoConfig.b().a();
        studentModelDaoConfig.b().a();
        resourceModelDaoConfig.b().a();
        resourceConnectModelDaoConfig.b().a();
        questionPackageModelDaoConfig.b().a();
        questionCollectDaoConfig.b().a();
        studentAnswerDaoConfig.b().a();
        uploadTaskDaoConfig.b().a();
        xiTiKueModelDaoConfig.b().a();
        jiaoXueModelDaoConfig.b().a();
        lianxiResourceModelDaoConfig.b().a();
        kaoshiResourceModelDaoConfig.b().a();
        daoXueResourceModelDaoConfig.b().a();
        daoXueResourceAttachmentModelDaoConfig.b().a();
        resourceFolderModelDaoConfig.b().a();
        wJDCModelDaoConfig.b().a();
        templateModelDaoConfig.b().a();
        yueJuanModelDaoConfig.b().a();
        schoolStudentModelDaoConfig.b().a();
    }

    /**
     * The getters return the DAOs built in the constructor. Every field is final and assigned
     * without condition, so once a session exists each getter returns the same non-null instance
     * on every call.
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
     * Returns the DAO registered for StudentDbModel; the getter follows the DAO name, not the
     * entity name.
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
     * Returns the DAO registered for SchoolStudentDbModel, built last in the constructor.
     */
    public SchoolStudentDbModelDao getSchoolStudentDbModelDao() {
        return schoolStudentDbModelDao;
    }
}
