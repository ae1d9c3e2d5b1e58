package cn.alvarel.k12cloudslv1.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 升级数据库时保留数据：旧表改名为临时表，按新结构建表，再把两表共有的列复制回来
 */
public class MigrationHelper {

    private static MigrationHelper instance;

    public static synchronized MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    public void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) throws Exception {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            // columns returns an empty list when the table does not exist, which is how a
            // brand-new table is detected.
            if (columns(db, table).isEmpty()) {
                // 旧版本没有这个表，直接新建
                createTable(db, daoClass);
                continue;
            }
            String temp = table + "_TEMP";
            // Any existing table with the temp name would make the rename fail, so it is dropped
            // first.
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + temp + "\"");
            // The name is free after the rename, so createTable can run with ifNotExists false.
            createTable(db, daoClass);

            List<String[]> oldColumns = columns(db, temp);
            List<String> names = new ArrayList<>();
            List<String> values = new ArrayList<>();
            // Walks the new table's columns. A name also found in the old table (compared
            // case-insensitively) copies its value, and a new nullable column is left out and gets
            // NULL. Columns only in the old table are dropped.
            for (String[] column : columns(db, table)) {
                boolean found = false;
                for (String[] old : oldColumns) {
                    found |= old[0].equalsIgnoreCase(column[0]);
                }
                if (found) {
                    names.add("\"" + column[0] + "\"");
                    values.add("\"" + column[0] + "\"");
                } else if ("1".equals(column[1])) {
                    // 新增的NOT NULL列（greenDAO只用于基本类型的数值列）填0
                    names.add("\"" + column[0] + "\"");
                    values.add("0");
                }
            }
            // Example: old ID and TITLE, new ID, TITLE and NOT NULL SIZE give INSERT INTO "T"
            // ("ID","TITLE","SIZE") SELECT "ID","TITLE",0 FROM "T_TEMP".
            db.execSQL("INSERT INTO \"" + table + "\" (" + join(names) + ") SELECT " + join(values)
                    + " FROM \"" + temp + "\"");
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static void createTable(SQLiteDatabase db, Class<?> daoClass) throws Exception {
        // The target is null because createTable is static, and false means no IF NOT EXISTS.
        daoClass.getMethod("createTable", SQLiteDatabase.class, boolean.class).invoke(null, db, false);
    }

    /**
     * 表的各列：{列名, 是否NOT NULL("1"/"0")}；表不存在时为空
     */
    private static List<String[]> columns(SQLiteDatabase db, String table) {
        List<String[]> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (cursor.moveToNext()) {
                list.add(new String[]{cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("notnull"))});
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
