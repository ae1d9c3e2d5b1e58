/*
 * Maps QuestionCollectModel objects to the QUESTION_COLLECT_MODEL SQLite table for greenDAO's
 * AbstractDao. Unlike the text-keyed tables in this package, the key is the Long _id column,
 * declared INTEGER PRIMARY KEY and so used as the SQLite row id. An entity inserted with a null id
 * gets a fresh row id, which updateKeyAfterInsert copies back into the entity. Properties, the
 * CREATE TABLE text, bindValues and both readEntity methods share the same thirteen positions, so
 * adding or moving a column means changing each of them together.
 */
package cn.alvarel.k12cloudslv1.db.questioncollect;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "QUESTION_COLLECT_MODEL".
*/
public class QuestionCollectModelDao extends AbstractDao<QuestionCollectModel, Long> {

    public static final String TABLENAME = "QUESTION_COLLECT_MODEL";

    /**
     * Properties of entity QuestionCollectModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column is named _id, not ID, and has ordinal 0; the other twelve follow in field
         * order, each bound at its ordinal plus one, so Right_rate has ordinal 12, bind index 13
         * and is read at offset+12.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Ketang_uuid = new Property(2, String.class, "ketang_uuid", false, "KETANG_UUID");
        public final static Property Class_id = new Property(3, int.class, "class_id", false, "CLASS_ID");
        public final static Property Module_id = new Property(4, int.class, "module_id", false, "MODULE_ID");
        public final static Property Course_id = new Property(5, int.class, "course_id", false, "COURSE_ID");
        public final static Property Book_id = new Property(6, int.class, "book_id", false, "BOOK_ID");
        public final static Property Press_id = new Property(7, int.class, "press_id", false, "PRESS_ID");
        public final static Property Create_time = new Property(8, String.class, "create_time", false, "CREATE_TIME");
        public final static Property Number = new Property(9, int.class, "number", false, "NUMBER");
        public final static Property Type = new Property(10, Integer.class, "type", false, "TYPE");
        public final static Property Answer = new Property(11, String.class, "answer", false, "ANSWER");
        public final static Property Right_rate = new Property(12, String.class, "right_rate", false, "RIGHT_RATE");
    };


    public QuestionCollectModelDao(DaoConfig config) {
        super(config);
    }
    
    public QuestionCollectModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Example: ifNotExists true runs CREATE TABLE IF NOT EXISTS 'QUESTION_COLLECT_MODEL'
        // (...), which does nothing when the table exists; with false, a second call fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id has no NOT NULL, so an insert with no key bound is accepted and SQLite picks a new
        // row id, normally one more than the largest existing one.
        db.execSQL("CREATE TABLE " + constraint + "'QUESTION_COLLECT_MODEL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'KETANG_UUID' TEXT," + // 2: ketang_uuid
                "'CLASS_ID' INTEGER NOT NULL ," + // 3: class_id
                "'MODULE_ID' INTEGER NOT NULL ," + // 4: module_id
                "'COURSE_ID' INTEGER NOT NULL ," + // 5: course_id
                "'BOOK_ID' INTEGER NOT NULL ," + // 6: book_id
                "'PRESS_ID' INTEGER NOT NULL ," + // 7: press_id
                "'CREATE_TIME' TEXT," + // 8: create_time
                "'NUMBER' INTEGER NOT NULL ," + // 9: number
                "'TYPE' INTEGER," + // 10: type
                "'ANSWER' TEXT," + // 11: answer
                "'RIGHT_RATE' TEXT);"); // 12: right_rate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QUESTION_COLLECT_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, QuestionCollectModel entity) {
        // Clearing first makes every parameter skipped by a null check NULL, rather than a value
        // kept from the previous entity on this reused statement; this matters most for parameter
        // 1.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, which is how a new record gets an assigned row id; a
        // set id inserts or updates that exact row.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String ketang_uuid = entity.getKetang_uuid();
        if (ketang_uuid != null) {
            stmt.bindString(3, ketang_uuid);
        }
 
        // The five ids and the number are bound without checks because they are primitives and
        // their columns are NOT NULL.
        stmt.bindLong(4, entity.getClass_id());
 
        stmt.bindLong(5, entity.getModule_id());
 
        stmt.bindLong(6, entity.getCourse_id());
 
        stmt.bindLong(7, entity.getBook_id());
 
        stmt.bindLong(8, entity.getPress_id());
 
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(9, create_time);
        }
 
        stmt.bindLong(10, entity.getNumber());
 
        // type is the only numeric field checked for null, because it is an Integer in a nullable
        // column.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(11, type);
        }
 
        String answer = entity.getAnswer();
        if (answer != null) {
            stmt.bindString(12, answer);
        }
 
        String right_rate = entity.getRight_rate();
        if (right_rate != null) {
            stmt.bindString(13, right_rate);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read as a long and is null only when the cursor holds NULL at this entity's
        // first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QuestionCollectModel readEntity(Cursor cursor, int offset) {
        // Nullable columns, including the Integer TYPE, go through isNull so that NULL becomes
        // null; the NOT NULL int columns are read directly with getInt.
        QuestionCollectModel entity = new QuestionCollectModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ketang_uuid
            cursor.getInt(offset + 3), // class_id
            cursor.getInt(offset + 4), // module_id
            cursor.getInt(offset + 5), // course_id
            cursor.getInt(offset + 6), // book_id
            cursor.getInt(offset + 7), // press_id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // create_time
            cursor.getInt(offset + 9), // number
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // type
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // answer
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // right_rate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuestionCollectModel entity, int offset) {
        // Overwrites all thirteen fields of an existing instance in place, in the same column
        // order as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKetang_uuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setClass_id(cursor.getInt(offset + 3));
        entity.setModule_id(cursor.getInt(offset + 4));
        entity.setCourse_id(cursor.getInt(offset + 5));
        entity.setBook_id(cursor.getInt(offset + 6));
        entity.setPress_id(cursor.getInt(offset + 7));
        entity.setCreate_time(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNumber(cursor.getInt(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setAnswer(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRight_rate(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(QuestionCollectModel entity, long rowId) {
        // Example: an entity with a null id that SQLite stores as row 7 gets id 7 here, and 7 is
        // returned, so a later update or delete of that object targets row 7. If the id was
        // already set, rowId equals it and the assignment changes nothing.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QuestionCollectModel entity) {
        // A null entity and an entity that has not been inserted yet both give a null key.
        if(entity != null) {
            return entity.getId();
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
