/*
 * Maps ResourceConnectModel to the RESOURCE_CONNECT_MODEL table. bindValues writes rows, and
 * readKey and readEntity read them, in the column order fixed by Properties, with the _id key
 * taken from the rowid after insert. attachEntity hands the stored DaoSession to each entity so
 * its lazy ResourceModel lookup works. _queryResourceModel_Uuids serves the reverse lookup for
 * ResourceModel.getUuids.
 */
package cn.alvarel.k12cloudslv1.db.recource;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "RESOURCE_CONNECT_MODEL".
*/
public class ResourceConnectModelDao extends AbstractDao<ResourceConnectModel, Long> {

    public static final String TABLENAME = "RESOURCE_CONNECT_MODEL";

    /**
     * Properties of entity ResourceConnectModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column is _id while the Java field is id, and queries written in SQL must use
         * the column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Course_id = new Property(1, int.class, "course_id", false, "COURSE_ID");
        public final static Property Book_id = new Property(2, int.class, "book_id", false, "BOOK_ID");
        public final static Property Module_id = new Property(3, int.class, "module_id", false, "MODULE_ID");
        public final static Property Uuid = new Property(4, String.class, "uuid", false, "UUID");
    };

    /**
     * Stays null when the one-argument constructor is used, so entities attached by such a DAO
     * throw DaoException from getResourceModel.
     */
    private DaoSession daoSession;


    public ResourceConnectModelDao(DaoConfig config) {
        super(config);
    }
    
    public ResourceConnectModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY and so aliases the rowid. UUID has no foreign-key constraint,
        // so it is not checked against RESOURCE_MODEL.
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE_CONNECT_MODEL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'COURSE_ID' INTEGER NOT NULL ," + // 1: course_id
                "'BOOK_ID' INTEGER NOT NULL ," + // 2: book_id
                "'MODULE_ID' INTEGER NOT NULL ," + // 3: module_id
                "'UUID' TEXT);"); // 4: uuid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE_CONNECT_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResourceConnectModel entity) {
        // Clearing first means a null id or uuid is stored as NULL instead of a value left bound
        // for the previous entity. An unbound id lets SQLite assign the rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Int fields map to NOT NULL columns and are always bound, at index ordinal plus one; for
        // example, book_id with ordinal 2 is bound at index 3.
        stmt.bindLong(2, entity.getCourse_id());
 
        stmt.bindLong(3, entity.getBook_id());
 
        stmt.bindLong(4, entity.getModule_id());
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(5, uuid);
        }
    }

    @Override
    protected void attachEntity(ResourceConnectModel entity) {
        // The base call runs first, and then the session is set so the entity can resolve its
        // to-one relation.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the start of this entity's columns, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ResourceConnectModel readEntity(Cursor cursor, int offset) {
        ResourceConnectModel entity = new ResourceConnectModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // course_id
            cursor.getInt(offset + 2), // book_id
            cursor.getInt(offset + 3), // module_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // uuid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ResourceConnectModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourse_id(cursor.getInt(offset + 1));
        entity.setBook_id(cursor.getInt(offset + 2));
        entity.setModule_id(cursor.getInt(offset + 3));
        entity.setUuid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ResourceConnectModel entity, long rowId) {
        // Writes the new rowid into id; for example, rowId 5 makes getId return 5.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ResourceConnectModel entity) {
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
    
    /** Internal query to resolve the "uuids" to-many relationship of ResourceModel. */
    public List<ResourceConnectModel> _queryResourceModel_Uuids(String uuid) {
        // Returns every link whose UUID column equals the given uuid, or an empty list when none
        // match.
        return queryBuilder().where(Properties.Uuid.eq(uuid)).list();
    }

}
