/*
 * Central greenDAO entry point for the app's SQLite schema: it creates or drops the tables of
 * every entity DAO, opens the database at schema version 23 through the nested helpers, and hands
 * out sessions. OpenHelper builds all tables on first creation, and DevOpenHelper adds an upgrade
 * path that migrates the existing tables. The DaoMaster constructor registers each DAO class so
 * that newSession can build a DaoSession from the collected configurations. The same nineteen DAO
 * classes appear in the create, drop, migrate and register lists, so a new entity has to be added
 * to all four.
 */
package cn.alvarel.k12cloudslv1.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.alvarel.k12cloudslv1.db.cache.HttpCacheModelDao;
import cn.alvarel.k12cloudslv1.db.daoxue.DaoXueResourceModelDao;
import cn.alvarel.k12cloudslv1.db.daoxueattachment.DaoXueResourceAttachmentModelDao;
import cn.alvarel.k12cloudslv1.db.jiaoxue.JiaoXueModelDao;
import cn.alvarel.k12cloudslv1.db.kaoshiresource.KaoShiResourceModelDao;
import cn.alvarel.k12cloudslv1.db.lianxiresource.LianXiResourceModelDao;
import cn.alvarel.k12cloudslv1.db.questioncollect.QuestionCollectModelDao;
import cn.alvarel.k12cloudslv1.db.questionpackage.QuestionPackageModelDao;
import cn.alvarel.k12cloudslv1.db.recource.ResourceConnectModelDao;
import cn.alvarel.k12cloudslv1.db.recource.ResourceModelDao;
import cn.alvarel.k12cloudslv1.db.resourcefolider.ResourceFolderModelDao;
import cn.alvarel.k12cloudslv1.db.school_student.SchoolStudentDbModelDao;
import cn.alvarel.k12cloudslv1.db.student.StudentModelDao;
import cn.alvarel.k12cloudslv1.db.studentanswer.StudentAnswerModelDao;
import cn.alvarel.k12cloudslv1.db.template.TemplateModelDao;
import cn.alvarel.k12cloudslv1.db.uploadtask.UploadTaskModelDao;
import cn.alvarel.k12cloudslv1.db.wjdc.WJDCModelDao;
import cn.alvarel.k12cloudslv1.db.xitiku.XiTiKueModelDao;
import cn.alvarel.k12cloudslv1.db.yuejuan.YueJuanModelDao;
import cn.alvarel.k12cloudslv1.utils.LogUtil;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper stores this as the database version. Raising it, for example from 23 to 24,
     * makes the next open of an existing database call onUpgrade(db, 23, 24), while a fresh
     * database goes through onCreate.
     */
    public static final int SCHEMA_VERSION = 23;

    /**
     * Runs each DAO's CREATE TABLE statement in list order. With ifNotExists true an existing
     * table is left alone; with false an existing table makes SQLite raise an error.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        HttpCacheModelDao.createTable(db, ifNotExists);
        StudentModelDao.createTable(db, ifNotExists);
        ResourceModelDao.createTable(db, ifNotExists);
        ResourceConnectModelDao.createTable(db, ifNotExists);
        QuestionPackageModelDao.createTable(db, ifNotExists);
        QuestionCollectModelDao.createTable(db, ifNotExists);
        StudentAnswerModelDao.createTable(db, ifNotExists);
        UploadTaskModelDao.createTable(db, ifNotExists);
        XiTiKueModelDao.createTable(db, ifNotExists);
        JiaoXueModelDao.createTable(db, ifNotExists);
        LianXiResourceModelDao.createTable(db, ifNotExists);
        KaoShiResourceModelDao.createTable(db, ifNotExists);
        DaoXueResourceModelDao.createTable(db, ifNotExists);
        DaoXueResourceAttachmentModelDao.createTable(db, ifNotExists);
        ResourceFolderModelDao.createTable(db, ifNotExists);
        WJDCModelDao.createTable(db, ifNotExists);
        TemplateModelDao.createTable(db, ifNotExists);
        YueJuanModelDao.createTable(db, ifNotExists);
        SchoolStudentDbModelDao.createTable(db, ifNotExists);
    }

    /**
     * Drops every entity table, mirroring createAllTables. With ifExists true, absent tables are
     * skipped instead of causing a failure.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        HttpCacheModelDao.dropTable(db, ifExists);
        StudentModelDao.dropTable(db, ifExists);
        ResourceModelDao.dropTable(db, ifExists);
        ResourceConnectModelDao.dropTable(db, ifExists);
        QuestionPackageModelDao.dropTable(db, ifExists);
        QuestionCollectModelDao.dropTable(db, ifExists);
        StudentAnswerModelDao.dropTable(db, ifExists);
        UploadTaskModelDao.dropTable(db, ifExists);
        XiTiKueModelDao.dropTable(db, ifExists);
        JiaoXueModelDao.dropTable(db, ifExists);
        LianXiResourceModelDao.dropTable(db, ifExists);
        KaoShiResourceModelDao.dropTable(db, ifExists);
        DaoXueResourceModelDao.dropTable(db, ifExists);
        DaoXueResourceAttachmentModelDao.dropTable(db, ifExists);
        ResourceFolderModelDao.dropTable(db, ifExists);
        WJDCModelDao.dropTable(db, ifExists);
        TemplateModelDao.dropTable(db, ifExists);
        YueJuanModelDao.dropTable(db, ifExists);
        SchoolStudentDbModelDao.dropTable(db, ifExists);
    }

    /**
     * Adds an upgrade path to OpenHelper by handing every DAO class to MigrationHelper in one
     * call.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Migrates the existing tables instead of dropping them
            try {
                // All nineteen DAO classes are passed in the same order as in createAllTables.
                MigrationHelper.getInstance().migrate(db,
                        HttpCacheModelDao.class,
                        StudentModelDao.class,
                        ResourceModelDao.class,
                        ResourceConnectModelDao.class,
                        QuestionPackageModelDao.class,
                        QuestionCollectModelDao.class,
                        StudentAnswerModelDao.class,
                        UploadTaskModelDao.class,
                        XiTiKueModelDao.class,
                        JiaoXueModelDao.class,
                        LianXiResourceModelDao.class,
                        KaoShiResourceModelDao.class,
                        DaoXueResourceModelDao.class,
                        DaoXueResourceAttachmentModelDao.class,
                        ResourceFolderModelDao.class,
                        WJDCModelDao.class,
                        TemplateModelDao.class,
                        YueJuanModelDao.class,
                        SchoolStudentDbModelDao.class);
            } catch (Exception e) {
                // A failure anywhere in the migration is only logged. onUpgrade still returns
                // normally, so SQLiteOpenHelper records SCHEMA_VERSION and does not call onUpgrade
                // again for this database.
                LogUtil.logInfo("error in update db:"+e.getMessage());
            }

        }
    }

    /**
     * Fixes the database version to SCHEMA_VERSION. Subclasses must supply onUpgrade because
     * SQLiteOpenHelper leaves it abstract.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // SQLiteOpenHelper calls this only for a database whose stored version is 0, so the
            // tables are created without IF NOT EXISTS.
            createAllTables(db, false);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // Keeps the default open behaviour; nothing extra runs after the database is opened.
            super.onOpen(db);

        }
    }

    /**
     * Takes an already opened database and registers every DAO so that its configuration lands in
     * daoConfigMap. A DAO not registered here gets no entry in the sessions created later.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(HttpCacheModelDao.class);
        registerDaoClass(StudentModelDao.class);
        registerDaoClass(ResourceModelDao.class);
        registerDaoClass(ResourceConnectModelDao.class);
        registerDaoClass(QuestionPackageModelDao.class);
        registerDaoClass(QuestionCollectModelDao.class);
        registerDaoClass(StudentAnswerModelDao.class);
        registerDaoClass(UploadTaskModelDao.class);
        registerDaoClass(XiTiKueModelDao.class);
        registerDaoClass(JiaoXueModelDao.class);
        registerDaoClass(LianXiResourceModelDao.class);
        registerDaoClass(KaoShiResourceModelDao.class);
        registerDaoClass(DaoXueResourceModelDao.class);
        registerDaoClass(DaoXueResourceAttachmentModelDao.class);
        registerDaoClass(ResourceFolderModelDao.class);
        registerDaoClass(WJDCModelDao.class);
        registerDaoClass(TemplateModelDao.class);
        registerDaoClass(YueJuanModelDao.class);
        registerDaoClass(SchoolStudentDbModelDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Uses the Session identity scope, so within one DaoSession, loading the same key returns
        // the same cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the scope, for example IdentityScopeType.None to skip entity
        // caching.
        return new DaoSession(db, type, daoConfigMap);
    }

}
