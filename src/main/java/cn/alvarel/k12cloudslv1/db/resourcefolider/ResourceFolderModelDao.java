/*
 * Maps ResourceFolderModel to RESOURCE_FOLDER_MODEL, a table whose only column is the _id key.
 * bindValues, readKey and readEntity move that single value between entity and SQLite. After an
 * insert, updateKeyAfterInsert copies the new rowid into the entity.
 */
package cn.alvarel.k12cloudslv1.db.resourcefolider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "RESOURCE_FOLDER_MODEL".
*/
public class ResourceFolderModelDao extends AbstractDao<ResourceFolderModel, Long> {

    public static final String TABLENAME = "RESOURCE_FOLDER_MODEL";

    /**
     * Properties of entity ResourceFolderModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    };


    public ResourceFolderModelDao(DaoConfig config) {
        super(config);
    }
    
    public ResourceFolderModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, an alias of the rowid, so inserting an entity with a null id
        // creates a row with the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE_FOLDER_MODEL' (" + //
                "'_id' INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE_FOLDER_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResourceFolderModel entity) {
        // Clearing first leaves a null id unbound, so SQLite assigns the key instead of reusing
        // one bound earlier.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key and the only column both sit at offset + 0, so readKey and readEntity read the
        // same value.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ResourceFolderModel readEntity(Cursor cursor, int offset) {
        // A NULL _id becomes a null id.
        ResourceFolderModel entity = new ResourceFolderModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ResourceFolderModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ResourceFolderModel entity, long rowId) {
        // Example: rowId 3 is stored as id 3 and returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ResourceFolderModel entity) {
        // A null entity yields a null key.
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
