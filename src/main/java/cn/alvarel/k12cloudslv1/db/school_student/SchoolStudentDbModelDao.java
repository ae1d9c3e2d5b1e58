/*
 * Maps SchoolStudentDbModel objects to rows of SCHOOL_STUDENT_DB_MODEL for the greenDAO
 * AbstractDao base. Properties fixes each field's ordinal and column, and createTable lays the
 * columns out in that same order. bindValues writes them into 1-based statement slots (ordinal
 * plus one), and both readEntity methods read them back at cursor offset plus ordinal. An insert
 * leaves a null id unbound so SQLite picks the row id, and updateKeyAfterInsert copies it into the
 * entity.
 */
package cn.alvarel.k12cloudslv1.db.school_student;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SCHOOL_STUDENT_DB_MODEL".
*/
public class SchoolStudentDbModelDao extends AbstractDao<SchoolStudentDbModel, Long> {

    public static final String TABLENAME = "SCHOOL_STUDENT_DB_MODEL";

    /**
     * Properties of entity SchoolStudentDbModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's ordinal must equal the column's position in createTable and in the
         * cursor reads; only Id is flagged as primary key, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Class_id = new Property(1, int.class, "class_id", false, "CLASS_ID");
        public final static Property Student_id = new Property(2, int.class, "student_id", false, "STUDENT_ID");
        public final static Property User_id = new Property(3, String.class, "user_id", false, "USER_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Sequence_no = new Property(5, String.class, "sequence_no", false, "SEQUENCE_NO");
        public final static Property Device_sn = new Property(6, String.class, "device_sn", false, "DEVICE_SN");
    };


    public SchoolStudentDbModelDao(DaoConfig config) {
        super(config);
    }
    
    public SchoolStudentDbModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling this
        // on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SCHOOL_STUDENT_DB_MODEL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CLASS_ID' INTEGER NOT NULL ," + // 1: class_id
                "'STUDENT_ID' INTEGER NOT NULL ," + // 2: student_id
                "'USER_ID' TEXT," + // 3: user_id
                "'NAME' TEXT," + // 4: name
                "'SEQUENCE_NO' TEXT," + // 5: sequence_no
                "'DEVICE_SN' TEXT);"); // 6: device_sn
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SCHOOL_STUDENT_DB_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SchoolStudentDbModel entity) {
        // Clearing first means any field left unbound below is inserted as NULL rather than
        // keeping a value bound earlier on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is not bound, so an insert lets SQLite assign the INTEGER PRIMARY KEY itself.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The int columns are always bound because the primitives can't be null, which keeps the
        // NOT NULL columns satisfied; an unset value is stored as 0.
        stmt.bindLong(2, entity.getClass_id());
 
        stmt.bindLong(3, entity.getStudent_id());
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(4, user_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String sequence_no = entity.getSequence_no();
        if (sequence_no != null) {
            stmt.bindString(6, sequence_no);
        }
 
        // Slot 7 is device_sn's ordinal 6 plus one, since statement indexes start at 1 while
        // Property ordinals start at 0.
        String device_sn = entity.getDevice_sn();
        if (device_sn != null) {
            stmt.bindString(7, device_sn);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first selected column at the given offset; a NULL there is returned
        // as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SchoolStudentDbModel readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity from columns offset through offset+6 in constructor argument
        // order; the id and text columns map SQL NULL to null, while the two NOT NULL int columns
        // are read directly.
        SchoolStudentDbModel entity = new SchoolStudentDbModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // class_id
            cursor.getInt(offset + 2), // student_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sequence_no
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // device_sn
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SchoolStudentDbModel entity, int offset) {
        // Refills an existing entity in place with the same column mapping as the other
        // readEntity; both must change together if a column is added or moved.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClass_id(cursor.getInt(offset + 1));
        entity.setStudent_id(cursor.getInt(offset + 2));
        entity.setUser_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSequence_no(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDevice_sn(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SchoolStudentDbModel entity, long rowId) {
        // Receives the row id SQLite assigned on insert and stores it on the entity so later
        // updates and deletes can find the row; an entity inserted with a null id into an empty
        // table gets 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SchoolStudentDbModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because the entity has setters, telling the base class it may refill existing
        // instances through the three-argument readEntity.
        return true;
    }
    
}
