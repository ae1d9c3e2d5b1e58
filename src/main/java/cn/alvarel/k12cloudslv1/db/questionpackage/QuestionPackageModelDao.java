/*
 * Maps QuestionPackageModel to the QUESTION_PACKAGE_MODEL SQLite table for greenDAO. createTable
 * and dropTable manage the schema. bindValues copies an entity into a compiled statement, while
 * readKey and both readEntity methods copy a cursor row back, all using the column order fixed in
 * Properties. After an insert, updateKeyAfterInsert stores the new row id in module_id, and getKey
 * reads it back for identity and updates.
 */
package cn.alvarel.k12cloudslv1.db.questionpackage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "QUESTION_PACKAGE_MODEL".
*/
public class QuestionPackageModelDao extends AbstractDao<QuestionPackageModel, Long> {

    public static final String TABLENAME = "QUESTION_PACKAGE_MODEL";

    /**
     * Properties of entity QuestionPackageModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. Each ordinal is a cursor position relative to offset, and
         * the statement bind index is the ordinal plus one.
         */
        public final static Property Module_id = new Property(0, Long.class, "module_id", true, "MODULE_ID");
        public final static Property Plan_id = new Property(1, int.class, "plan_id", false, "PLAN_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Path = new Property(4, String.class, "path", false, "PATH");
        public final static Property Jsonpath = new Property(5, String.class, "jsonpath", false, "JSONPATH");
        public final static Property Count = new Property(6, int.class, "count", false, "COUNT");
    };


    public QuestionPackageModelDao(DaoConfig config) {
        super(config);
    }
    
    public QuestionPackageModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MODULE_ID is INTEGER PRIMARY KEY, so it aliases the SQLite rowid, and a null key on
        // insert gets the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "'QUESTION_PACKAGE_MODEL' (" + //
                "'MODULE_ID' INTEGER PRIMARY KEY ," + // 0: module_id
                "'PLAN_ID' INTEGER NOT NULL ," + // 1: plan_id
                "'TITLE' TEXT," + // 2: title
                "'URL' TEXT," + // 3: url
                "'PATH' TEXT," + // 4: path
                "'JSONPATH' TEXT," + // 5: jsonpath
                "'COUNT' INTEGER NOT NULL );"); // 6: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QUESTION_PACKAGE_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, QuestionPackageModel entity) {
        // Compiled statements are reused, so bindings are cleared first. A null field then leaves
        // its slot unbound and is stored as NULL, rather than keeping a value bound for the
        // previous entity.
        stmt.clearBindings();
 
        Long module_id = entity.getModule_id();
        if (module_id != null) {
            stmt.bindLong(1, module_id);
        }
 
        // Primitive fields are always bound, since plan_id and count have NOT NULL columns.
        stmt.bindLong(2, entity.getPlan_id());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
 
        String jsonpath = entity.getJsonpath();
        if (jsonpath != null) {
            stmt.bindString(6, jsonpath);
        }
 
        stmt.bindLong(7, entity.getCount());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QuestionPackageModel readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. A NULL text column becomes null, while the
        // int columns are read directly.
        QuestionPackageModel entity = new QuestionPackageModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // module_id
            cursor.getInt(offset + 1), // plan_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // path
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // jsonpath
            cursor.getInt(offset + 6) // count
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuestionPackageModel entity, int offset) {
        // Refills an existing instance in place instead of allocating a new one, with the same
        // column mapping as the constructing version.
        entity.setModule_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPlan_id(cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setJsonpath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCount(cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(QuestionPackageModel entity, long rowId) {
        // Example: inserting with module_id null into an empty table gives rowId 1, which is
        // stored here and returned as the key.
        entity.setModule_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QuestionPackageModel entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getModule_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
