/*
 * Maps WJDCModel objects to the WJDCMODEL SQLite table for greenDAO's AbstractDao. createTable and
 * dropTable manage the schema. bindValues copies an entity into a compiled statement, and the two
 * readEntity methods copy a cursor row back into an entity. One column order holds across
 * Properties, the CREATE TABLE text, the 1-based bind indexes and the 0-based cursor offsets, so
 * adding or moving a column means changing all four together. The key is the caller-supplied
 * String id, not SQLite's rowid.
 */
package cn.alvarel.k12cloudslv1.db.wjdc;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 * DAO for table WJDCMODEL.
 */
public class WJDCModelDao extends AbstractDao<WJDCModel, String> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "WJDCMODEL";

    /**
     * Properties of entity WJDCModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal used by readEntity, and bindValues uses it plus
         * one. Only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Item_id = new Property(1, String.class, "item_id", false, "ITEM_ID");
        public final static Property Incontent = new Property(2, String.class, "incontent", false, "INCONTENT");
        public final static Property Outcontent = new Property(3, String.class, "outcontent", false, "OUTCONTENT");
        public final static Property Xuekeid = new Property(4, String.class, "xuekeid", false, "XUEKEID");
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property Mine = new Property(6, Boolean.class, "mine", false, "MINE");
        public final static Property Is_xiafa = new Property(7, Boolean.class, "is_xiafa", false, "IS_XIAFA");
        public final static Property Class_id = new Property(8, String.class, "class_id", false, "CLASS_ID");
        public final static Property Update_time = new Property(9, String.class, "update_time", false, "UPDATE_TIME");
    }


    public WJDCModelDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The DaoSession variant is passed to AbstractDao so the DAO can belong to a session.
     */
    public WJDCModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on a database that already has the
        // table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The two Boolean fields are stored as INTEGER columns holding 1 or 0, because SQLite has
        // no boolean type.
        db.execSQL("CREATE TABLE " + constraint + "\"WJDCMODEL\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ITEM_ID\" TEXT," + // 1: item_id
                "\"INCONTENT\" TEXT," + // 2: incontent
                "\"OUTCONTENT\" TEXT," + // 3: outcontent
                "\"XUEKEID\" TEXT," + // 4: xuekeid
                "\"TYPE\" INTEGER," + // 5: type
                "\"MINE\" INTEGER," + // 6: mine
                "\"IS_XIAFA\" INTEGER," + // 7: is_xiafa
                "\"CLASS_ID\" TEXT," + // 8: class_id
                "\"UPDATE_TIME\" TEXT);"); // 9: update_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WJDCMODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WJDCModel entity) {
        // A compiled statement may be reused for many entities. Clearing first makes any field
        // skipped below for being null go in as NULL, instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
        // Bound with no null check. Android's bindString rejects a null value, so an entity with a
        // null id cannot be saved.
        stmt.bindString(1, entity.getId());
 
        String item_id = entity.getItem_id();
        if (item_id != null) {
            // Bind indexes start at 1, so item_id, which has ordinal 1, goes to index 2. Each
            // later field follows the same ordinal-plus-one rule.
            stmt.bindString(2, item_id);
        }
 
        String incontent = entity.getIncontent();
        if (incontent != null) {
            stmt.bindString(3, incontent);
        }
 
        String outcontent = entity.getOutcontent();
        if (outcontent != null) {
            stmt.bindString(4, outcontent);
        }
 
        String xuekeid = entity.getXuekeid();
        if (xuekeid != null) {
            stmt.bindString(5, xuekeid);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // The Integer is unboxed and widened to long, which is what bindLong takes.
            stmt.bindLong(6, type);
        }
 
        Boolean mine = entity.getMine();
        if (mine != null) {
            // For example, true binds 1 and false binds 0. A null Boolean is skipped and stays
            // NULL.
            stmt.bindLong(7, mine ? 1L: 0L);
        }
 
        Boolean is_xiafa = entity.getIs_xiafa();
        if (is_xiafa != null) {
            stmt.bindLong(8, is_xiafa ? 1L: 0L);
        }
 
        String class_id = entity.getClass_id();
        if (class_id != null) {
            stmt.bindString(9, class_id);
        }
 
        String update_time = entity.getUpdate_time();
        if (update_time != null) {
            stmt.bindString(10, update_time);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor. It lets the same code
        // read rows whose columns do not start at 0.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WJDCModel readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because getString, getInt or getShort
        // on a NULL value would not give back a null field. Booleans are read as short and
        // compared with 0, so a stored 1 gives true and 0 gives false.
        WJDCModel entity = new WJDCModel( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // item_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // incontent
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // outcontent
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // xuekeid
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // mine
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // is_xiafa
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // class_id
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // update_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WJDCModel entity, int offset) {
        // Refills an existing instance in place, using the same offsets and null handling as the
        // constructing readEntity.
        entity.setId(cursor.getString(offset + 0));
        entity.setItem_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIncontent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOutcontent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setXuekeid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMine(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIs_xiafa(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setClass_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUpdate_time(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(WJDCModel entity, long rowId) {
        // The key is the id the caller already set, so the rowId that SQLite assigns on insert is
        // ignored.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(WJDCModel entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that loaded entities of this type may be changed and
        // written back.
        return true;
    }
    
}
