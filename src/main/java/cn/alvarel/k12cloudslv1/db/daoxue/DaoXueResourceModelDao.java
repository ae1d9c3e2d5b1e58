/*
 * Maps DaoXueResourceModel objects to the twelve-column DAO_XUE_RESOURCE_MODEL table through
 * greenDAO, keyed by the primary_id string. Properties, the CREATE statement, bindValues and both
 * readEntity methods all use the same column order, from ordinal 0 for primary_id to ordinal 11
 * for remote_deleted. Writing uses 1-based statement positions, so each position is the ordinal
 * plus one; reading uses the cursor offset plus the ordinal. Every nullable column is left unbound
 * when its field is null and is checked with isNull when read, so null values survive a save and
 * load unchanged.
 */
package cn.alvarel.k12cloudslv1.db.daoxue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 * DAO for table "DAO_XUE_RESOURCE_MODEL".
*/
public class DaoXueResourceModelDao extends AbstractDao<DaoXueResourceModel, String> {

    /**
     * Table name used by greenDAO; it must match the name in createTable and dropTable.
     */
    public static final String TABLENAME = "DAO_XUE_RESOURCE_MODEL";

    /**
     * Properties of entity DaoXueResourceModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only primary_id has the primary-key flag. Changing an ordinal means changing
         * createTable, bindValues and readEntity to match.
         */
        public final static Property Primary_id = new Property(0, String.class, "primary_id", true, "PRIMARY_ID");
        public final static Property Class_id = new Property(1, Integer.class, "class_id", false, "CLASS_ID");
        public final static Property Course_id = new Property(2, Integer.class, "course_id", false, "COURSE_ID");
        public final static Property Special_id = new Property(3, Integer.class, "special_id", false, "SPECIAL_ID");
        public final static Property Is_toa = new Property(4, Integer.class, "is_toa", false, "IS_TOA");
        public final static Property Item_id = new Property(5, Integer.class, "item_id", false, "ITEM_ID");
        public final static Property Number = new Property(6, Integer.class, "number", false, "NUMBER");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public final static Property Json_detail = new Property(9, String.class, "json_detail", false, "JSON_DETAIL");
        public final static Property Json_timu = new Property(10, String.class, "json_timu", false, "JSON_TIMU");
        public final static Property Remote_deleted = new Property(11, Integer.class, "remote_deleted", false, "REMOTE_DELETED");
    }


    public DaoXueResourceModelDao(DaoConfig config) {
        super(config);
    }
    
    public DaoXueResourceModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing if the table already exists instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only PRIMARY_ID is NOT NULL; every other column accepts NULL, which is what lets the
        // boxed fields hold null.
        db.execSQL("CREATE TABLE " + constraint + "\"DAO_XUE_RESOURCE_MODEL\" (" + //
                "\"PRIMARY_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: primary_id
                "\"CLASS_ID\" INTEGER," + // 1: class_id
                "\"COURSE_ID\" INTEGER," + // 2: course_id
                "\"SPECIAL_ID\" INTEGER," + // 3: special_id
                "\"IS_TOA\" INTEGER," + // 4: is_toa
                "\"ITEM_ID\" INTEGER," + // 5: item_id
                "\"NUMBER\" INTEGER," + // 6: number
                "\"TITLE\" TEXT," + // 7: title
                "\"STATUS\" INTEGER," + // 8: status
                "\"JSON_DETAIL\" TEXT," + // 9: json_detail
                "\"JSON_TIMU\" TEXT," + // 10: json_timu
                "\"REMOTE_DELETED\" INTEGER);"); // 11: remote_deleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAO_XUE_RESOURCE_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DaoXueResourceModel entity) {
        // Clearing the old bindings matters because the statement is reused and null fields are
        // skipped below; without it, a null field would keep the previous entity's value.
        stmt.clearBindings();
        // The key is bound unconditionally at position 1, so a null primary_id makes Android's
        // bindString throw.
        stmt.bindString(1, entity.getPrimary_id());
 
        Integer class_id = entity.getClass_id();
        if (class_id != null) {
            // Unboxing happens only after the null check, and the int is widened to long for
            // bindLong.
            stmt.bindLong(2, class_id);
        }
 
        Integer course_id = entity.getCourse_id();
        if (course_id != null) {
            stmt.bindLong(3, course_id);
        }
 
        Integer special_id = entity.getSpecial_id();
        if (special_id != null) {
            stmt.bindLong(4, special_id);
        }
 
        Integer is_toa = entity.getIs_toa();
        if (is_toa != null) {
            // Position 5 is ordinal 4 plus one, the same rule every bind in this method follows.
            stmt.bindLong(5, is_toa);
        }
 
        Integer item_id = entity.getItem_id();
        if (item_id != null) {
            stmt.bindLong(6, item_id);
        }
 
        Integer number = entity.getNumber();
        if (number != null) {
            stmt.bindLong(7, number);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            // Strings use bindString at their position, with the same skip-when-null rule as the
            // Integer fields.
            stmt.bindString(8, title);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
 
        String json_detail = entity.getJson_detail();
        if (json_detail != null) {
            stmt.bindString(10, json_detail);
        }
 
        String json_timu = entity.getJson_timu();
        if (json_timu != null) {
            stmt.bindString(11, json_timu);
        }
 
        Integer remote_deleted = entity.getRemote_deleted();
        if (remote_deleted != null) {
            // The last column: ordinal 11 gives position 12, matching the twelve columns in
            // createTable.
            stmt.bindLong(12, remote_deleted);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read as the first entity column, at the row's offset.
        return cursor.getString(offset + 0);
    }    

    @Override
    public DaoXueResourceModel readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because getInt does not return null
        // for a NULL column, so without the check NULL would read back as 0. With offset 0,
        // class_id comes from column 1 and remote_deleted from column 11.
        DaoXueResourceModel entity = new DaoXueResourceModel( //
            cursor.getString(offset + 0), // primary_id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // class_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // course_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // special_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // is_toa
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // item_id
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // number
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // json_detail
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // json_timu
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // remote_deleted
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DaoXueResourceModel entity, int offset) {
        // Fills an existing instance in place, using the same column mapping as the constructor
        // path above.
        entity.setPrimary_id(cursor.getString(offset + 0));
        entity.setClass_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCourse_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSpecial_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setIs_toa(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setItem_id(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setNumber(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setJson_detail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setJson_timu(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRemote_deleted(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    @Override
    protected String updateKeyAfterInsert(DaoXueResourceModel entity, long rowId) {
        // The SQLite rowId is ignored because the key is the primary_id string the entity already
        // holds.
        return entity.getPrimary_id();
    }
    
    @Override
    public String getKey(DaoXueResourceModel entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getPrimary_id();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base DAO write values back into existing instances, as the
        // in-place readEntity does.
        return true;
    }
    
}
