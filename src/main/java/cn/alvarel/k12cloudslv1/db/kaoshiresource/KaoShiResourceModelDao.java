/*
 * Maps KaoShiResourceModel objects to the KAO_SHI_RESOURCE_MODEL SQLite table for greenDAO's
 * AbstractDao. The static methods create or drop the table. bindValues copies the seven persisted
 * fields into an insert or update statement, and readKey and the two readEntity methods rebuild
 * the key or a whole entity from cursor columns. Properties, the CREATE TABLE text, the bind
 * indexes and the cursor offsets all rely on the same seven positions, so adding or moving a
 * column means changing each of them. The key is the caller-supplied text primary id, and the
 * in-memory explainModel is never read or written here.
 */
package cn.alvarel.k12cloudslv1.db.kaoshiresource;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "KAO_SHI_RESOURCE_MODEL".
*/
public class KaoShiResourceModelDao extends AbstractDao<KaoShiResourceModel, String> {

    public static final String TABLENAME = "KAO_SHI_RESOURCE_MODEL";

    /**
     * Properties of entity KaoShiResourceModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals must equal the column order in createTable and the cursor offsets in
         * readEntity, and the bind index is the ordinal plus one; for example, Json has ordinal 5,
         * is bound at index 6 and is read at offset+5.
         */
        public final static Property Primary_id = new Property(0, String.class, "primary_id", true, "PRIMARY_ID");
        public final static Property Class_id = new Property(1, String.class, "class_id", false, "CLASS_ID");
        public final static Property Course_id = new Property(2, String.class, "course_id", false, "COURSE_ID");
        public final static Property Exam_paper_id = new Property(3, int.class, "exam_paper_id", false, "EXAM_PAPER_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Json = new Property(5, String.class, "json", false, "JSON");
        public final static Property Remote_deleted = new Property(6, int.class, "remote_deleted", false, "REMOTE_DELETED");
    };


    public KaoShiResourceModelDao(DaoConfig config) {
        super(config);
    }
    
    public KaoShiResourceModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Example: ifNotExists true runs CREATE TABLE IF NOT EXISTS 'KAO_SHI_RESOURCE_MODEL'
        // (...), which does nothing when the table exists; with false, a second call fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'KAO_SHI_RESOURCE_MODEL' (" + //
                "'PRIMARY_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: primary_id
                "'CLASS_ID' TEXT," + // 1: class_id
                "'COURSE_ID' TEXT," + // 2: course_id
                "'EXAM_PAPER_ID' INTEGER NOT NULL ," + // 3: exam_paper_id
                "'NAME' TEXT," + // 4: name
                "'JSON' TEXT," + // 5: json
                "'REMOTE_DELETED' INTEGER NOT NULL );"); // 6: remote_deleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'KAO_SHI_RESOURCE_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, KaoShiResourceModel entity) {
        // Clearing first turns each parameter skipped by a null check below into NULL, rather than
        // a value kept from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        // Bound without a null check, so the primary id must be set before an insert or update; it
        // is the NOT NULL text key.
        stmt.bindString(1, entity.getPrimary_id());
 
        String class_id = entity.getClass_id();
        if (class_id != null) {
            stmt.bindString(2, class_id);
        }
 
        String course_id = entity.getCourse_id();
        if (course_id != null) {
            stmt.bindString(3, course_id);
        }
 
        // Int fields are always bound because they are primitives in NOT NULL columns; an exam
        // paper id that was never set is stored as 0.
        stmt.bindLong(4, entity.getExam_paper_id());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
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
        // offset is where this entity's columns start in the cursor row; the key is always the
        // first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public KaoShiResourceModel readEntity(Cursor cursor, int offset) {
        // Nullable text columns go through isNull so that SQL NULL becomes Java null, while the
        // NOT NULL int columns are read directly with getInt. explainModel stays null on the new
        // instance.
        KaoShiResourceModel entity = new KaoShiResourceModel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // primary_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // class_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // course_id
            cursor.getInt(offset + 3), // exam_paper_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // json
            cursor.getInt(offset + 6) // remote_deleted
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, KaoShiResourceModel entity, int offset) {
        // Overwrites every persisted field of an existing instance in place and leaves its
        // explainModel as it was.
        entity.setPrimary_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setClass_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCourse_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExam_paper_id(cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemote_deleted(cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(KaoShiResourceModel entity, long rowId) {
        // The row id is ignored because the text primary id is the key; the entity keeps the id it
        // was inserted with.
        return entity.getPrimary_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(KaoShiResourceModel entity) {
        // A null entity gives a null key instead of throwing.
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
