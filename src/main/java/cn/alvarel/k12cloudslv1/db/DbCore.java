/*
 * Holds one open database and its session in static fields shared by the whole process. init opens
 * the database or switches to another one, and getDaoSession hands out the current session. Both
 * are synchronized on the class, so a caller never sees the helper of one database with the
 * session of another. getDaoSession returns null until init has run once.
 */
package cn.alvarel.k12cloudslv1.db;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * 打开当前账号的数据库（每个账号一个数据库文件），并提供其DaoSession
 */
public class DbCore {

    private static DaoMaster.OpenHelper helper;
    private static DaoSession daoSession;
    private static String dbName;

    /**
     * 打开名为name的数据库；换了账号（name不同）时关闭上一个数据库，并让DbUtil重新建立各服务
     */
    public static synchronized void init(Context context, String name) {
        if (daoSession != null && name.equals(dbName)) {
            return;
        }
        if (helper != null) {
            helper.close();
        }
        // The application context keeps the static helper from holding an Activity.
        helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), name, null);
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        dbName = name;
        DbUtil.clear();
    }

    public static synchronized DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * 在日志中输出QueryBuilder生成的SQL和参数
     */
    public static void enableQueryBuilderLog() {
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }
}
