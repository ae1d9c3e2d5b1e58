/*
 * Stores StudentAnswerModel objects as rows of STUDENT_ANSWER_MODEL through the greenDAO
 * AbstractDao base. The Properties ordinals 0 to 14 define one column order that createTable,
 * bindValues and both readEntity methods must all follow: statements bind at ordinal plus one and
 * cursors read at offset plus ordinal. Five integer columns are NOT NULL and always written, while
 * the id, the text columns and RIGHT can be NULL and round-trip as Java null. After an insert, the
 * row id SQLite chose is copied into the entity.
 */
package cn.alvarel.k12cloudslv1.db.studentanswer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "STUDENT_ANSWER_MODEL".
*/
public class StudentAnswerModelDao extends AbstractDao<StudentAnswerModel, Long> {

    public static final String TABLENAME = "STUDENT_ANSWER_MODEL";

    /**
     * Properties of entity StudentAnswerModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * Right is typed Integer.class, not int.class, because its column allows NULL.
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
        public final static Property Sequence_no = new Property(9, String.class, "sequence_no", false, "SEQUENCE_NO");
        public final static Property Student_id = new Property(10, String.class, "student_id", false, "STUDENT_ID");
        public final static Property User_id = new Property(11, String.class, "user_id", false, "USER_ID");
        public final static Property Stu_answer = new Property(12, String.class, "stu_answer", false, "STU_ANSWER");
        public final static Property Right = new Property(13, Integer.class, "right", false, "RIGHT");
        public final static Property Score = new Property(14, String.class, "score", false, "SCORE");
    };


    public StudentAnswerModelDao(DaoConfig config) {
        super(config);
    }
    
    public StudentAnswerModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true makes the statement CREATE TABLE IF NOT EXISTS, so calling this against a
        // database that already holds the table leaves it untouched instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'STUDENT_ANSWER_MODEL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'KETANG_UUID' TEXT," + // 2: ketang_uuid
                "'CLASS_ID' INTEGER NOT NULL ," + // 3: class_id
                "'MODULE_ID' INTEGER NOT NULL ," + // 4: module_id
                "'COURSE_ID' INTEGER NOT NULL ," + // 5: course_id
                "'BOOK_ID' INTEGER NOT NULL ," + // 6: book_id
                "'PRESS_ID' INTEGER NOT NULL ," + // 7: press_id
                "'CREATE_TIME' TEXT," + // 8: create_time
                "'SEQUENCE_NO' TEXT," + // 9: sequence_no
                "'STUDENT_ID' TEXT," + // 10: student_id
                "'USER_ID' TEXT," + // 11: user_id
                "'STU_ANSWER' TEXT," + // 12: stu_answer
                "'RIGHT' INTEGER," + // 13: right
                "'SCORE' TEXT);"); // 14: score
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // The table name is quoted as in createTable; with ifExists false, a missing table makes
        // execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STUDENT_ANSWER_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StudentAnswerModel entity) {
        // The base class reuses the statement, so bindings are cleared first; every nullable field
        // skipped below is then inserted as NULL instead of a value from a previous row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving slot 1 unbound for a new entity lets SQLite assign the INTEGER PRIMARY KEY.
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
 
        // The five int ids are bound without a null check because primitives always have a value;
        // an unset one is written as 0.
        stmt.bindLong(4, entity.getClass_id());
 
        stmt.bindLong(5, entity.getModule_id());
 
        stmt.bindLong(6, entity.getCourse_id());
 
        stmt.bindLong(7, entity.getBook_id());
 
        stmt.bindLong(8, entity.getPress_id());
 
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(9, create_time);
        }
 
        String sequence_no = entity.getSequence_no();
        if (sequence_no != null) {
            stmt.bindString(10, sequence_no);
        }
 
        // student_id goes into a TEXT column here, unlike the INTEGER student_id of the roster
        // tables.
        String student_id = entity.getStudent_id();
        if (student_id != null) {
            stmt.bindString(11, student_id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(12, user_id);
        }
 
        String stu_answer = entity.getStu_answer();
        if (stu_answer != null) {
            stmt.bindString(13, stu_answer);
        }
 
        Integer right = entity.getRight();
        // right is auto-unboxed into bindLong; a null right leaves slot 14 unbound and the RIGHT
        // column NULL.
        if (right != null) {
            stmt.bindLong(14, right);
        }
 
        String score = entity.getScore();
        // Slot 15 is score's ordinal 14 plus one, the last of the fifteen columns.
        if (score != null) {
            stmt.bindString(15, score);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row at the given offset; a NULL value comes back as
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StudentAnswerModel readEntity(Cursor cursor, int offset) {
        // Creates a new entity from columns offset through offset+14 in constructor order; with
        // offset 0, stu_answer comes from column 12 and score from column 14, and a NULL RIGHT
        // column keeps right null instead of being read as an int.
        StudentAnswerModel entity = new StudentAnswerModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ketang_uuid
            cursor.getInt(offset + 3), // class_id
            cursor.getInt(offset + 4), // module_id
            cursor.getInt(offset + 5), // course_id
            cursor.getInt(offset + 6), // book_id
            cursor.getInt(offset + 7), // press_id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // create_time
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sequence_no
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // student_id
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // user_id
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // stu_answer
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // right
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // score
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StudentAnswerModel entity, int offset) {
        // Same column mapping as the constructor form, written through setters into an existing
        // entity; any change to the column order must be made here, in the other readEntity and in
        // bindValues.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKetang_uuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setClass_id(cursor.getInt(offset + 3));
        entity.setModule_id(cursor.getInt(offset + 4));
        entity.setCourse_id(cursor.getInt(offset + 5));
        entity.setBook_id(cursor.getInt(offset + 6));
        entity.setPress_id(cursor.getInt(offset + 7));
        entity.setCreate_time(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSequence_no(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStudent_id(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUser_id(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStu_answer(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // A NULL RIGHT column sets right to null; otherwise the int is boxed.
        entity.setRight(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setScore(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(StudentAnswerModel entity, long rowId) {
        // Stores the row id SQLite assigned on insert so the entity can later be updated or
        // deleted by key; the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StudentAnswerModel entity) {
        // A null entity yields a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because StudentAnswerModel has setters, which allows the base class to refill
        // existing instances with the three-argument readEntity.
        return true;
    }
    
}
