/*
 * Maps DaoXueResourceAttachmentModel to one SQLite table of ten TEXT columns keyed by the text ID.
 * createTable defines the schema, bindValues writes an entity into a prepared statement, and the
 * two readEntity methods rebuild one from a cursor row. All of them rely on the same column order,
 * the ordinal in Properties. BaseService calls reach the table through AbstractDao, which drives
 * these hooks, and MigrationHelper calls createTable by reflection.
 */
package cn.alvarel.k12cloudslv1.db.daoxueattachment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DAO_XUE_RESOURCE_ATTACHMENT_MODEL".
*/
public class DaoXueResourceAttachmentModelDao extends AbstractDao<DaoXueResourceAttachmentModel, String> {

    /**
     * DaoConfig reads this name when MigrationHelper builds a config for the class, so it must
     * match the name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "DAO_XUE_RESOURCE_ATTACHMENT_MODEL";

    /**
     * Properties of entity DaoXueResourceAttachmentModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal 0 to 9 is the column position: bindValues binds at ordinal plus one, and
         * readEntity reads at offset plus ordinal. For example, Title is bound at 3 and read at
         * offset+2. Only Id carries the primary-key flag.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Daoxue_resource_primary_key = new Property(1, String.class, "daoxue_resource_primary_key", false, "DAOXUE_RESOURCE_PRIMARY_KEY");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Sha1 = new Property(3, String.class, "sha1", false, "SHA1");
        public final static Property File_key = new Property(4, String.class, "file_key", false, "FILE_KEY");
        public final static Property File_size = new Property(5, String.class, "file_size", false, "FILE_SIZE");
        public final static Property File_type = new Property(6, String.class, "file_type", false, "FILE_TYPE");
        public final static Property File_url = new Property(7, String.class, "file_url", false, "FILE_URL");
        public final static Property M3u8 = new Property(8, String.class, "m3u8", false, "M3U8");
        public final static Property Local_path = new Property(9, String.class, "local_path", false, "LOCAL_PATH");
    };


    public DaoXueResourceAttachmentModelDao(DaoConfig config) {
        super(config);
    }
    
    public DaoXueResourceAttachmentModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, CREATE fails on an existing table; MigrationHelper passes false
        // only after renaming the old table away.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DAO_XUE_RESOURCE_ATTACHMENT_MODEL' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'DAOXUE_RESOURCE_PRIMARY_KEY' TEXT," + // 1: daoxue_resource_primary_key
                "'TITLE' TEXT," + // 2: title
                "'SHA1' TEXT," + // 3: sha1
                "'FILE_KEY' TEXT," + // 4: file_key
                "'FILE_SIZE' TEXT," + // 5: file_size
                "'FILE_TYPE' TEXT," + // 6: file_type
                "'FILE_URL' TEXT," + // 7: file_url
                "'M3U8' TEXT," + // 8: m3u8
                "'LOCAL_PATH' TEXT);"); // 9: local_path
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true turns dropping a missing table into a no-op instead of an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DAO_XUE_RESOURCE_ATTACHMENT_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DaoXueResourceAttachmentModel entity) {
        // The statement is reused across rows, so clearing it first stops a previous entity's
        // values from lingering in slots this entity leaves unbound.
        stmt.clearBindings();
 
        // The id is bound with no null check, and Android's bindString rejects null, so an entity
        // without an id fails here rather than at the NOT NULL column.
        stmt.bindString(1, entity.getId());
 
        // Null fields are skipped, which after clearBindings leaves them as SQL NULL.
        String daoxue_resource_primary_key = entity.getDaoxue_resource_primary_key();
        if (daoxue_resource_primary_key != null) {
            stmt.bindString(2, daoxue_resource_primary_key);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String sha1 = entity.getSha1();
        if (sha1 != null) {
            stmt.bindString(4, sha1);
        }
 
        String file_key = entity.getFile_key();
        if (file_key != null) {
            stmt.bindString(5, file_key);
        }
 
        String file_size = entity.getFile_size();
        if (file_size != null) {
            stmt.bindString(6, file_size);
        }
 
        String file_type = entity.getFile_type();
        if (file_type != null) {
            stmt.bindString(7, file_type);
        }
 
        String file_url = entity.getFile_url();
        if (file_url != null) {
            stmt.bindString(8, file_url);
        }
 
        String m3u8 = entity.getM3u8();
        if (m3u8 != null) {
            stmt.bindString(9, m3u8);
        }
 
        String local_path = entity.getLocal_path();
        if (local_path != null) {
            stmt.bindString(10, local_path);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 of the row, read relative to offset so that the row can sit after
        // other columns in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DaoXueResourceAttachmentModel readEntity(Cursor cursor, int offset) {
        // The arguments follow the column order, and each null column gives a null field.
        DaoXueResourceAttachmentModel entity = new DaoXueResourceAttachmentModel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // daoxue_resource_primary_key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sha1
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // file_key
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // file_size
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // file_type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // file_url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // m3u8
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // local_path
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DaoXueResourceAttachmentModel entity, int offset) {
        // Overwrites every field of an existing instance from the row, the id and nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDaoxue_resource_primary_key(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSha1(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFile_key(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFile_size(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFile_type(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFile_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setM3u8(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocal_path(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DaoXueResourceAttachmentModel entity, long rowId) {
        // The key is the entity's own text id, not the SQLite row id, so rowId is ignored and the
        // entity is left unchanged.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DaoXueResourceAttachmentModel entity) {
        // A null entity yields a null key instead of throwing.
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
