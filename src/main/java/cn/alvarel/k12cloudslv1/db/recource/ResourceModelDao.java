/*
 * Maps ResourceModel to the RESOURCE_MODEL table, keyed by the text uuid rather than by rowid.
 * bindValues writes an entity into a reused statement, and readKey plus the two readEntity methods
 * read a cursor row back, using the column order in Properties. Because the key is the uuid,
 * updateKeyAfterInsert ignores the rowid. attachEntity gives each attached entity the DaoSession
 * so ResourceModel.getUuids can query ResourceConnectModelDao.
 */
package cn.alvarel.k12cloudslv1.db.recource;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "RESOURCE_MODEL".
*/
public class ResourceModelDao extends AbstractDao<ResourceModel, String> {

    public static final String TABLENAME = "RESOURCE_MODEL";

    /**
     * Properties of entity ResourceModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key. Each ordinal is a cursor position relative to offset and is one
         * less than the statement bind index.
         */
        public final static Property Uuid = new Property(0, String.class, "uuid", true, "UUID");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Remote_deleted = new Property(2, int.class, "remote_deleted", false, "REMOTE_DELETED");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Path = new Property(4, String.class, "path", false, "PATH");
        public final static Property Unzippath = new Property(5, String.class, "unzippath", false, "UNZIPPATH");
        public final static Property Type = new Property(6, Integer.class, "type", false, "TYPE");
        public final static Property Downloading = new Property(7, int.class, "downloading", false, "DOWNLOADING");
        public final static Property Size = new Property(8, String.class, "size", false, "SIZE");
    };

    /**
     * Null when the one-argument constructor is used. Entities attached by such a DAO get no
     * session, and their getUuids throws DaoException.
     */
    private DaoSession daoSession;


    public ResourceModelDao(DaoConfig config) {
        super(config);
    }
    
    public ResourceModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes repeated creation a no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UUID is TEXT PRIMARY KEY NOT NULL, so unlike an INTEGER key it is not a rowid alias, and
        // a second row with the same uuid violates the key.
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE_MODEL' (" + //
                "'UUID' TEXT PRIMARY KEY NOT NULL ," + // 0: uuid
                "'URL' TEXT," + // 1: url
                "'REMOTE_DELETED' INTEGER NOT NULL ," + // 2: remote_deleted
                "'TITLE' TEXT," + // 3: title
                "'PATH' TEXT," + // 4: path
                "'UNZIPPATH' TEXT," + // 5: unzippath
                "'TYPE' INTEGER," + // 6: type
                "'DOWNLOADING' INTEGER NOT NULL ," + // 7: downloading
                "'SIZE' TEXT);"); // 8: size
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResourceModel entity) {
        // Clearing the reused statement first makes every skipped null field store NULL instead of
        // a value bound for the previous entity.
        stmt.clearBindings();
 
        // Bound unconditionally, because the uuid is the key and must not be null.
        stmt.bindString(1, entity.getUuid());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        stmt.bindLong(3, entity.getRemote_deleted());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
 
        String unzippath = entity.getUnzippath();
        if (unzippath != null) {
            stmt.bindString(6, unzippath);
        }
 
        // type is an Integer, so unlike the int fields it is only bound when set and may be stored
        // as NULL.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, type);
        }
 
        // downloading and remote_deleted are ints and are always bound, into NOT NULL columns.
        stmt.bindLong(8, entity.getDownloading());
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(9, size);
        }
    }

    @Override
    protected void attachEntity(ResourceModel entity) {
        super.attachEntity(entity);
        // Runs after the base attach so the entity holds this DAO's session for its to-many
        // lookup.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is text, read from the first column of this entity at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ResourceModel readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. TEXT and TYPE columns that are NULL become null; for
        // example, a row with TYPE NULL gives getType() == null.
        ResourceModel entity = new ResourceModel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uuid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.getInt(offset + 2), // remote_deleted
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // path
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // unzippath
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // type
            cursor.getInt(offset + 7), // downloading
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // size
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ResourceModel entity, int offset) {
        // Refills an existing instance with the same mapping as the constructing version.
        entity.setUuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemote_deleted(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUnzippath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDownloading(cursor.getInt(offset + 7));
        entity.setSize(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ResourceModel entity, long rowId) {
        // rowId is ignored because the key is the uuid the caller already set, and the entity is
        // left unchanged.
        return entity.getUuid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ResourceModel entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getUuid();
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
