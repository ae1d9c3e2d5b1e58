/*
 * Maps JiaoXueModel objects to the JIAO_XUE_MODEL SQLite table for greenDAO's AbstractDao. The
 * static methods create or drop the table. bindValues writes an entity into an insert or update
 * statement, and readKey and the readEntity methods rebuild the key and the entity from cursor
 * columns. Column positions are shared by Properties, the CREATE TABLE text, the bind indexes and
 * the cursor offsets, so all four must change together. The key is the caller-supplied text id,
 * never a SQLite row id.
 */
package cn.alvarel.k12cloudslv1.db.jiaoxue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "JIAO_XUE_MODEL".
*/
public class JiaoXueModelDao extends AbstractDao<JiaoXueModel, String> {

    public static final String TABLENAME = "JIAO_XUE_MODEL";

    /**
     * Properties of entity JiaoXueModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key column and matches bind index 1 and cursor offset+0; Time has
         * ordinal 1, bind index 2 and is read at offset+1.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Time = new Property(1, String.class, "time", false, "TIME");
    };


    public JiaoXueModelDao(DaoConfig config) {
        super(config);
    }
    
    public JiaoXueModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Example: ifNotExists true runs CREATE TABLE IF NOT EXISTS 'JIAO_XUE_MODEL' (...), which
        // does nothing when the table already exists; with false, a second call fails because the
        // table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'JIAO_XUE_MODEL' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'TIME' TEXT);"); // 1: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'JIAO_XUE_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, JiaoXueModel entity) {
        // Clearing first makes any parameter skipped below NULL, instead of a value left over from
        // the previous entity bound to the same reused statement.
        stmt.clearBindings();
 
        // Bound without a null check, so the id must be set before an insert or update; it is the
        // NOT NULL text primary key.
        stmt.bindString(1, entity.getId());
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(2, time);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public JiaoXueModel readEntity(Cursor cursor, int offset) {
        JiaoXueModel entity = new JiaoXueModel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, JiaoXueModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(JiaoXueModel entity, long rowId) {
        // The row id is ignored because the text id is the key; the entity keeps the id it was
        // inserted with.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(JiaoXueModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because the three-argument readEntity overwrites both fields of an existing
        // instance in place.
        return true;
    }
    
}
