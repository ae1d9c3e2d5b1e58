/*
 * Maps HttpCacheModel objects to rows of the HTTP_CACHE_MODEL table through greenDAO, using the
 * url string itself as the primary key. Properties gives each column an ordinal. createTable and
 * dropTable run the schema SQL. bindValues writes an entity into a statement at position ordinal
 * plus one, and the readEntity and readKey methods read it back from a cursor at offset plus
 * ordinal. Because the key is the url, saving a second entity with the same url through
 * insertOrReplace replaces the earlier row.
 */
package cn.alvarel.k12cloudslv1.db.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

public class HttpCacheModelDao extends AbstractDao<HttpCacheModel, String> {

    /**
     * Table name used by greenDAO; it must match the name in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "HTTP_CACHE_MODEL";

    /**
     * Properties of entity HttpCacheModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set. Each ordinal must match the column order in
         * createTable and the cursor offsets in readEntity.
         */
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property Result = new Property(1, String.class, "result", false, "RESULT");
        public final static Property Extra = new Property(2, String.class, "extra", false, "EXTRA");

        public final static Property Extra2 = new Property(3, String.class, "extra2", false, "EXTRA2");
        public final static Property Md5 = new Property(4, String.class, "md5", false, "MD5");

    }

    public HttpCacheModelDao(DaoConfig config) {
        super(config);
    }

    public HttpCacheModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating the table over an existing one is a no-op instead of an
        // SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"HTTP_CACHE_MODEL\" (" +//
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"RESULT\" TEXT NOT NULL ," + // 1: result
                "\"EXTRA\" TEXT," + // 2: extra
                "\"EXTRA2\" TEXT," + // 3: extra2
                "\"MD5\" TEXT);"); // 4: md5
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HTTP_CACHE_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HttpCacheModel entity) {
        // Statements are reused, so old bindings are cleared first; otherwise a null extra, extra2
        // or md5 would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        // url and result are bound without a null check, matching their NOT NULL columns;
        // Android's bindString throws if either is null.
        stmt.bindString(1, entity.getUrl());
        stmt.bindString(2, entity.getResult());

        String extra = entity.getExtra();
        if (extra != null) {
            // Bind positions are ordinal plus one because SQLite parameters are 1-based, so extra
            // at ordinal 2 goes to position 3.
            stmt.bindString(3, extra);
        }
        String extra2 = entity.getExtra2();
        if (extra2 != null) {
            stmt.bindString(4, extra2);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(5, md5);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the url column, read at the row's offset.
        return cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public HttpCacheModel readEntity(Cursor cursor, int offset) {
        // Every index is shifted by offset; with offset 0, url comes from column 0 and md5 from
        // column 4. Nullable columns are checked with isNull so NULL stays null.
        HttpCacheModel entity = new HttpCacheModel( //
                cursor.getString(offset + 0), // url
                cursor.getString(offset + 1), // result
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // extra
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // extra2
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // md5

        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, HttpCacheModel entity, int offset) {
        // Fills an existing instance in place, with the same column mapping as the constructor
        // path above.
        entity.setUrl(cursor.getString(offset + 0));
        entity.setResult(cursor.getString(offset + 1));
        entity.setExtra(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExtra2(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMd5(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(HttpCacheModel entity, long rowId) {
        // The SQLite rowId is ignored because the key is the url the entity already holds.
        return entity.getUrl();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(HttpCacheModel entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getUrl();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base DAO write values back into existing instances, as the
        // in-place readEntity does.
        return true;
    }

}
