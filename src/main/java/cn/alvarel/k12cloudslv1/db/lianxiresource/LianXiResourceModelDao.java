/*
 * Maps LianXiResourceModel objects to the LIAN_XI_RESOURCE_MODEL SQLite table for greenDAO's
 * AbstractDao. The static methods create or drop the table. bindValues copies the seven persisted
 * fields into an insert or update statement, and readKey and both readEntity methods rebuild the
 * key or an entity from cursor columns. Properties, the CREATE TABLE text, the bind indexes and
 * the cursor offsets share one column order, so any column change must touch all four. The key is
 * the caller-supplied text primary id, and explainModel never passes through this class.
 */
package cn.alvarel.k12cloudslv1.db.lianxiresource;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LIAN_XI_RESOURCE_MODEL".
*/
public class LianXiResourceModelDao extends AbstractDao<LianXiResourceModel, String> {

    public static final String TABLENAME = "LIAN_XI_RESOURCE_MODEL";

    /**
     * Properties of entity LianXiResourceModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals follow the CREATE TABLE column order and the cursor offsets, and each bind
         * index is the ordinal plus one; for example, Content has ordinal 4, is bound at index 5
         * and is read at offset+4.
         */
        public final static Property Primary_id = new Property(0, String.class, "primary_id", true, "PRIMARY_ID");
        public final static Property Class_id = new Property(1, String.class, "class_id", false, "CLASS_ID");
        public final static Property Course_id = new Property(2, String.class, "course_id", false, "COURSE_ID");
        public final static Property Exercise_id = new Property(3, int.class, "exercise_id", false, "EXERCISE_ID");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Json = new Property(5, String.class, "json", false, "JSON");
        public final static Property Remote_deleted = new Property(6, int.class, "remote_deleted", false, "REMOTE_DELETED");
    };


    public LianXiResourceModelDao(DaoConfig config) {
        super(config);
    }
    
    public LianXiResourceModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Example: ifNotExists true runs CREATE TABLE IF NOT EXISTS 'LIAN_XI_RESOURCE_MODEL'
        // (...), which does nothing when the table is already present; with false, a second call
        // fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'LIAN_XI_RESOURCE_MODEL' (" + //
                "'PRIMARY_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: primary_id
                "'CLASS_ID' TEXT," + // 1: class_id
                "'COURSE_ID' TEXT," + // 2: course_id
                "'EXERCISE_ID' INTEGER NOT NULL ," + // 3: exercise_id
                "'CONTENT' TEXT," + // 4: content
                "'JSON' TEXT," + // 5: json
                "'REMOTE_DELETED' INTEGER NOT NULL );"); // 6: remote_deleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LIAN_XI_RESOURCE_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LianXiResourceModel entity) {
        // Clearing first makes each parameter skipped below NULL, so a null field is never written
        // with the value bound for the previous entity on this reused statement.
        stmt.clearBindings();
 
        // Bound without a null check; the primary id must be set before saving because it is the
        // NOT NULL text key.
        stmt.bindString(1, entity.getPrimary_id());
 
        String class_id = entity.getClass_id();
        if (class_id != null) {
            stmt.bindString(2, class_id);
        }
 
        String course_id = entity.getCourse_id();
        if (course_id != null) {
            stmt.bindString(3, course_id);
        }
 
        // The two int fields are bound unconditionally because they are primitives in NOT NULL
        // columns; an unset exercise id is stored as 0.
        stmt.bindLong(4, entity.getExercise_id());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(6, json);
        }
 
        stmt.bindLong(7, entity.getRemote_deleted());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor row, with the key first.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LianXiResourceModel readEntity(Cursor cursor, int offset) {
        // Nullable text columns are checked with isNull so that NULL becomes null; the NOT NULL
        // int columns are read directly. explainModel is left null on the new instance.
        LianXiResourceModel entity = new LianXiResourceModel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // primary_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // class_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // course_id
            cursor.getInt(offset + 3), // exercise_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // json
            cursor.getInt(offset + 6) // remote_deleted
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LianXiResourceModel entity, int offset) {
        // Overwrites each persisted field of an existing instance in place; explainModel is not
        // touched.
        entity.setPrimary_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setClass_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCourse_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExercise_id(cursor.getInt(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemote_deleted(cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LianXiResourceModel entity, long rowId) {
        // The row id is ignored because the text primary id is the key and was already set before
        // the insert.
        return entity.getPrimary_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LianXiResourceModel entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getPrimary_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because the three-argument readEntity can refresh an existing instance in place.
        return true;
    }
    
}
