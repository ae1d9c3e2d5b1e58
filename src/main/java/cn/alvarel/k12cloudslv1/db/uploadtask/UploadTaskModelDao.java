/*
 * Maps UploadTaskModel objects to and from the UPLOAD_TASK_MODEL SQLite table for greenDAO's
 * AbstractDao, keyed by a Long held in the _id column. The Properties ordinals, the createTable
 * column order, the bindValues indexes (ordinal + 1) and the readEntity offsets all follow the
 * same eleven columns, so any schema change must touch each of them. On insert, a null id lets
 * SQLite choose the row id, and updateKeyAfterInsert copies it back into the entity. The Boolean
 * flag is stored as an integer, 1 or 0.
 */
package cn.alvarel.k12cloudslv1.db.uploadtask;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 * DAO for table "UPLOAD_TASK_MODEL".
*/
public class UploadTaskModelDao extends AbstractDao<UploadTaskModel, Long> {

    public static final String TABLENAME = "UPLOAD_TASK_MODEL";

    /**
     * Properties of entity UploadTaskModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The column is named _id rather than ID; ordinal 0 with the key flag set means it is read
         * at cursor offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Task_name = new Property(1, String.class, "task_name", false, "TASK_NAME");
        public final static Property Class_id = new Property(2, Integer.class, "class_id", false, "CLASS_ID");
        public final static Property Course_id = new Property(3, Integer.class, "course_id", false, "COURSE_ID");
        public final static Property Module_id = new Property(4, Integer.class, "module_id", false, "MODULE_ID");
        public final static Property Book_id = new Property(5, Integer.class, "book_id", false, "BOOK_ID");
        public final static Property Press_id = new Property(6, Integer.class, "press_id", false, "PRESS_ID");
        public final static Property Plan_id = new Property(7, String.class, "plan_id", false, "PLAN_ID");
        public final static Property Ketang_uuid = new Property(8, String.class, "ketang_uuid", false, "KETANG_UUID");
        /**
         * Declared Boolean but held in an INTEGER column; bindValues and readEntity convert
         * between the two.
         */
        public final static Property Have_upload = new Property(9, Boolean.class, "have_upload", false, "HAVE_UPLOAD");
        public final static Property Create_time = new Property(10, String.class, "create_time", false, "CREATE_TIME");
    };


    public UploadTaskModelDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }
    
    public UploadTaskModelDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid, so inserting it as NULL
        // makes SQLite assign an id, usually one above the largest existing id (for example 8
        // after 7).
        db.execSQL("CREATE TABLE " + constraint + "'UPLOAD_TASK_MODEL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TASK_NAME' TEXT," + // 1: task_name
                "'CLASS_ID' INTEGER," + // 2: class_id
                "'COURSE_ID' INTEGER," + // 3: course_id
                "'MODULE_ID' INTEGER," + // 4: module_id
                "'BOOK_ID' INTEGER," + // 5: book_id
                "'PRESS_ID' INTEGER," + // 6: press_id
                "'PLAN_ID' TEXT," + // 7: plan_id
                "'KETANG_UUID' TEXT," + // 8: ketang_uuid
                "'HAVE_UPLOAD' INTEGER," + // 9: have_upload
                "'CREATE_TIME' TEXT);"); // 10: create_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UPLOAD_TASK_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UploadTaskModel entity) {
        // Resetting first sends every field skipped below as SQL NULL, including a null id, which
        // leaves the choice of key to SQLite.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String task_name = entity.getTask_name();
        if (task_name != null) {
            stmt.bindString(2, task_name);
        }
 
        Integer class_id = entity.getClass_id();
        if (class_id != null) {
            stmt.bindLong(3, class_id);
        }
 
        Integer course_id = entity.getCourse_id();
        if (course_id != null) {
            stmt.bindLong(4, course_id);
        }
 
        Integer module_id = entity.getModule_id();
        if (module_id != null) {
            stmt.bindLong(5, module_id);
        }
 
        Integer book_id = entity.getBook_id();
        if (book_id != null) {
            stmt.bindLong(6, book_id);
        }
 
        Integer press_id = entity.getPress_id();
        if (press_id != null) {
            stmt.bindLong(7, press_id);
        }
 
        String plan_id = entity.getPlan_id();
        if (plan_id != null) {
            stmt.bindString(8, plan_id);
        }
 
        String ketang_uuid = entity.getKetang_uuid();
        if (ketang_uuid != null) {
            stmt.bindString(9, ketang_uuid);
        }
 
        Boolean have_upload = entity.getHave_upload();
        if (have_upload != null) {
            // Boolean.TRUE is written as 1L and FALSE as 0L; readEntity maps 1 back to true
            // because 1 != 0.
            stmt.bindLong(10, have_upload ? 1L: 0L);
        }
 
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(11, create_time);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike the template DAO's key, this key column can be NULL, so it is checked before
        // getLong.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UploadTaskModel readEntity(Cursor cursor, int offset) {
        // Builds the entity through the full constructor in column order, checking every column
        // (id included) so SQL NULL maps to Java null. have_upload is read as a short and compared
        // with 0, so any non-zero stored value counts as true.
        UploadTaskModel entity = new UploadTaskModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // task_name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // class_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // course_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // module_id
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // book_id
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // press_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // plan_id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ketang_uuid
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // have_upload
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // create_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UploadTaskModel entity, int offset) {
        // Same mapping as the constructor-based readEntity, but it overwrites the fields of an
        // existing instance, id included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTask_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setClass_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCourse_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setModule_id(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setBook_id(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setPress_id(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPlan_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setKetang_uuid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // A stored 1 yields true, 0 yields false and NULL yields null.
        entity.setHave_upload(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setCreate_time(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UploadTaskModel entity, long rowId) {
        // Copies the rowId SQLite used into the entity, so the object carries its row's id. For an
        // entity inserted with a null id, getId() now equals rowId. When an id was supplied it
        // equals that id, since _id is the rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UploadTaskModel entity) {
        // Returns null both for a null entity and for one not yet inserted whose id is still null.
        if(entity != null) {
            return entity.getId();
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
