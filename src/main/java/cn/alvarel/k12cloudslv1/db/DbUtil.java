/*
 * Hands out one shared instance of each database service, building it on first request by wrapping
 * the matching DAO taken from DbCore.getDaoSession(). Every getter runs the same check-then-create
 * step inside a block locked on DbUtil.class. Concurrent first calls therefore produce one
 * instance per service, and all getters contend on that single lock. The instances stay in static
 * fields until clear() sets them back to null. The next getter call after that builds a new
 * service from whatever session DbCore returns at that moment. HttpCacheManager and
 * ResourceConnectManager reach their tables through these getters.
 */
package cn.alvarel.k12cloudslv1.db;

import cn.alvarel.k12cloudslv1.db.cache.HttpCacheService;
import cn.alvarel.k12cloudslv1.db.daoxue.DaoXueResourceService;
import cn.alvarel.k12cloudslv1.db.daoxueattachment.DaoXueAttachmentService;
import cn.alvarel.k12cloudslv1.db.jiaoxue.JiaoXueService;
import cn.alvarel.k12cloudslv1.db.kaoshiresource.KaoShiResourceService;
import cn.alvarel.k12cloudslv1.db.lianxiresource.LianXiResourceService;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectService;
import cn.alvarel.k12cloudslv1.db.questionpackage.QuestionPackageService;
import cn.alvarel.k12cloudslv1.db.recource.ResourceConnectService;
import cn.alvarel.k12cloudslv1.db.recource.ResourceService;
import cn.alvarel.k12cloudslv1.db.resourcefolider.ResourceFolderService;
import cn.alvarel.k12cloudslv1.db.school_student.SchoolStudentService;
import cn.alvarel.k12cloudslv1.db.student.StudentService;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerService;
import cn.alvarel.k12cloudslv1.db.template.TemplateService;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskService;
import cn.alvarel.k12cloudslv1.db.wjdc.WJDCService;
import cn.alvarel.k12cloudslv1.db.xitiku.XiTiKuService;
import cn.alvarel.k12cloudslv1.db.yuejuan.YueJuanService;

/**
 * Pure static holder: the getters take no arguments, so every caller in the process shares the
 * same cached service objects.
 */
public class DbUtil {

    /**
     * Cached services, one per DAO; each stays null until its getter first runs and becomes null
     * again after clear().
     */
    private static HttpCacheService httpCacheService;
    private static ResourceService sResourceService;
    private static ResourceConnectService sResourceConnectService;
    private static QuestionPackageService sQuestionPackageService;
    private static StudentService sStudentService;
    private static QuestionCollectService sQuestionCollectService;
    private static StudentAnswerService sStudentAnswerService;
    private static UploadTaskService sUploadTaskService;
    private static XiTiKuService xiTiKuService;
    private static JiaoXueService jiaoxueService;
    private static LianXiResourceService lianXiResourceService;
    private static KaoShiResourceService kaoShiResourceService;
    private static DaoXueResourceService daoXueResourceService;
    private static DaoXueAttachmentService daoXueResourceAttachmentService;
    private static ResourceFolderService resourceFolderService;
    private static WJDCService sWJDCService;
    private static TemplateService sTemplateService;
    private static YueJuanService yueJuanService;
    private static SchoolStudentService schoolStudentService;

    public static HttpCacheService getHttpCacheService() {
        // The lock is on the whole class, not the field, so the null test and the assignment
        // cannot interleave between threads; the cost is that building any one service briefly
        // blocks callers of every other getter.
        synchronized (DbUtil.class) {
            if (httpCacheService == null) {
                // HttpCacheManager's count, query and saveOrUpdate calls all land on this
                // instance, so it exists at the latest after the first cache read or write.
                httpCacheService = new HttpCacheService(DbCore.getDaoSession().getHttpCacheModelDao());
            }
        }
        // The field is read after the lock is released and returns the instance this call or an
        // earlier one stored.
        return httpCacheService;
    }

    public static XiTiKuService getXiTiKuService() {
        synchronized (DbUtil.class) {
            if (xiTiKuService == null) {
                // The session accessor is spelled getXiTiKueModelDao, which differs from the
                // service and field names.
                xiTiKuService = new XiTiKuService(DbCore.getDaoSession().getXiTiKueModelDao());
            }
        }
        return xiTiKuService;
    }

    public static ResourceService getResourceService() {
        synchronized (DbUtil.class) {
            if (sResourceService == null) {
                // The DAO is fetched from the session only when the service is first created, not
                // on every call, so later session lookups are skipped until clear().
                sResourceService = new ResourceService(DbCore.getDaoSession().getResourceModelDao());
            }
        }
        return sResourceService;
    }

    public static ResourceConnectService getResourceConnectService() {
        synchronized (DbUtil.class) {
            if (sResourceConnectService == null) {
                // ResourceConnectManager runs its queries, saves, deletes and counts through this
                // instance.
                sResourceConnectService = new ResourceConnectService(DbCore.getDaoSession().getResourceConnectModelDao());
            }
        }
        return sResourceConnectService;
    }

    public static QuestionPackageService getQuestionPackageService() {
        synchronized (DbUtil.class) {
            if (sQuestionPackageService == null) {
                sQuestionPackageService = new QuestionPackageService(DbCore.getDaoSession().getQuestionPackageModelDao());
            }
        }
        return sQuestionPackageService;
    }

    public static StudentService getStudentService() {
        synchronized (DbUtil.class) {
            if (sStudentService == null) {
                // The DAO comes from getStudentModelDao; the school-level student service further
                // down wraps a different DAO.
                sStudentService = new StudentService(DbCore.getDaoSession().getStudentModelDao());
            }
        }
        return sStudentService;
    }

    public static QuestionCollectService getQuestionCollectService() {
        synchronized (DbUtil.class) {
            if (sQuestionCollectService == null) {
                sQuestionCollectService = new QuestionCollectService(DbCore.getDaoSession().getQuestionCollectModelDao());
            }
        }
        return sQuestionCollectService;
    }

    public static StudentAnswerService getStudentAnswerService() {
        synchronized (DbUtil.class) {
            if (sStudentAnswerService == null) {
                sStudentAnswerService = new StudentAnswerService(DbCore.getDaoSession().getStudentAnswerModelDao());
            }
        }
        return sStudentAnswerService;
    }

    public static UploadTaskService getUploadTaskService() {
        synchronized (DbUtil.class) {
            if (sUploadTaskService == null) {
                sUploadTaskService = new UploadTaskService(DbCore.getDaoSession().getUploadTaskModelDao());
            }
        }
        // Same lazy pattern; the returned object is shared by every caller until clear() runs.
        return sUploadTaskService;
    }

    public static JiaoXueService getJiaoXueService() {
        synchronized (DbUtil.class) {
            if (jiaoxueService == null) {
                jiaoxueService = new JiaoXueService(DbCore.getDaoSession().getJiaoXueModelDao());
            }
        }
        return jiaoxueService;
    }

    /**
     * The getter spells the name Lianxi with a lowercase x, while the service class and field use
     * LianXi; callers must use this spelling.
     */
    public static LianXiResourceService getLianxiResourceService() {
        synchronized (DbUtil.class) {
            if (lianXiResourceService == null) {
                lianXiResourceService = new LianXiResourceService(DbCore.getDaoSession().getLianXiResourceModelDao());
            }
        }
        return lianXiResourceService;
    }

    public static KaoShiResourceService getKaoShiResourceService() {
        synchronized (DbUtil.class) {
            if (kaoShiResourceService == null) {
                kaoShiResourceService = new KaoShiResourceService(DbCore.getDaoSession().getKaoShiResourceModelDao());
            }
        }
        return kaoShiResourceService;
    }

    public static DaoXueResourceService getDaoXueResourceService() {
        synchronized (DbUtil.class) {
            if (daoXueResourceService == null) {
                daoXueResourceService = new DaoXueResourceService(DbCore.getDaoSession().getDaoXueResourceModelDao());
            }
        }
        return daoXueResourceService;
    }

    /**
     * The getter and field say ResourceAttachment while the class is DaoXueAttachmentService; the
     * wrapped DAO comes from getDaoXueResourceAttachmentModelDao.
     */
    public static DaoXueAttachmentService getDaoXueResourceAttachmentService() {
        synchronized (DbUtil.class) {
            if (daoXueResourceAttachmentService == null) {
                daoXueResourceAttachmentService = new DaoXueAttachmentService(DbCore.getDaoSession().getDaoXueResourceAttachmentModelDao());
            }
        }
        return daoXueResourceAttachmentService;
    }

    public static ResourceFolderService getResourceFolderService() {
        synchronized (DbUtil.class) {
            if (resourceFolderService == null) {
                resourceFolderService = new ResourceFolderService(DbCore.getDaoSession().getResourceFolderModelDao());
            }
        }
        return resourceFolderService;
    }

    public static TemplateService getTemplateService() {
        synchronized (DbUtil.class) {
            if (sTemplateService == null) {
                sTemplateService = new TemplateService(DbCore.getDaoSession().getTemplateModelDao());
            }
        }
        return sTemplateService;
    }

    public static WJDCService getWJDCService() {
        synchronized (DbUtil.class) {
            if (sWJDCService == null) {
                sWJDCService = new WJDCService(DbCore.getDaoSession().getWJDCModelDao());
            }
        }
        return sWJDCService;
    }

    public static YueJuanService getYueJuanService() {
        synchronized (DbUtil.class) {
            if (yueJuanService == null) {
                yueJuanService = new YueJuanService(DbCore.getDaoSession().getYueJuanModelDao());
            }
        }
        return yueJuanService;
    }

    public static SchoolStudentService getSchoolStudentService() {
        synchronized (DbUtil.class) {
            if (schoolStudentService == null) {
                // Unlike the other accessors used here, this DAO accessor ends in DbModelDao.
                schoolStudentService = new SchoolStudentService(DbCore.getDaoSession().getSchoolStudentDbModelDao());
            }
        }
        return schoolStudentService;
    }


    /**
     * Sets all cached service fields to null without taking the DbUtil.class lock and without
     * calling anything on the services themselves. Each getter then rebuilds its service on its
     * next call. If the session behind DbCore has changed, the rebuilt services wrap DAOs from the
     * new session instead of keeping the old ones.
     */
    public static void clear() {
        httpCacheService = null;
        sResourceService = null;
        sResourceConnectService = null;
        sQuestionPackageService = null;
        sStudentService = null;
        sQuestionCollectService = null;
        sStudentAnswerService = null;
        sUploadTaskService = null;
        xiTiKuService = null;
        jiaoxueService = null;
        lianXiResourceService = null;
        kaoShiResourceService = null;
        daoXueResourceService = null;
        daoXueResourceAttachmentService = null;
        resourceFolderService = null;
        sWJDCService = null;
        sTemplateService = null;
        yueJuanService = null;
        schoolStudentService = null;
    }
}
