/*
 * Maps YueJuanModel entities to rows of the YUE_JUAN_MODEL table for greenDAO's AbstractDao, keyed
 * by a String id. createTable and dropTable issue the DDL, bindValues writes an entity's fields
 * into an insert or update statement, and the two readEntity methods turn a cursor row back into
 * an entity. All of them share one column order: Properties ordinals 0–10, the CREATE TABLE column
 * list, bind indexes 1–11 and cursor offsets 0–10 must stay in step, so adding or moving a column
 * means changing every one. Nullable Integer and String fields are stored as SQL NULL and read
 * back as null.
 */
package cn.alvarel.k12cloudslv1.db.yuejuan;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "YUE_JUAN_MODEL".
 */
public class YueJuanModelDao extends AbstractDao<YueJuanModel, String> {

    /**
     * The same name is also written out inside the createTable and dropTable SQL strings, so
     * renaming the table means changing those strings as well.
     */
    public static final String TABLENAME = "YUE_JUAN_MODEL";

    /**
     * Properties of entity YueJuanModel.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        /**
         * Course_id and Grade_id use primitive int to match their NOT NULL columns, while the
         * other numeric properties use Integer so that a missing value can be null.
         */
        public final static Property Course_id = new Property(1, int.class, "course_id", false, "COURSE_ID");
        public final static Property Grade_id = new Property(2, int.class, "grade_id", false, "GRADE_ID");
        public final static Property Semester_id = new Property(3, Integer.class, "semester_id", false, "SEMESTER_ID");
        public final static Property Source = new Property(4, Integer.class, "source", false, "SOURCE");
        public final static Property Library = new Property(5, Integer.class, "library", false, "LIBRARY");
        public final static Property Main_id = new Property(6, Integer.class, "main_id", false, "MAIN_ID");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(8, String.class, "url", false, "URL");
        public final static Property Path = new Property(9, String.class, "path", false, "PATH");
        public final static Property Downloading = new Property(10, Integer.class, "downloading", false, "DOWNLOADING");
    }


    public YueJuanModelDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session is handed on to AbstractDao, and nothing else in this class uses it.
     */
    public YueJuanModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'YUE_JUAN_MODEL'
        // (...), so it does nothing on a database that already has the table instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is the TEXT primary key, so a plain insert of a second row with an existing id breaks
        // the PRIMARY KEY constraint.
        db.execSQL("CREATE TABLE " + constraint + "'YUE_JUAN_MODEL' (" +
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'COURSE_ID' INTEGER NOT NULL ," + // 1: course_id
                "'GRADE_ID' INTEGER NOT NULL ," + // 2: grade_id
                "'SEMESTER_ID' INTEGER," + // 3: semester_id
                "'SOURCE' INTEGER," + // 4: source
                "'LIBRARY' INTEGER," + // 5: library
                "'MAIN_ID' INTEGER," + // 6: main_id
                "'TITLE' TEXT NOT NULL ," + // 7: title
                "'URL' TEXT," + // 8: url
                "'PATH' TEXT," + // 9: path
                "'DOWNLOADING' INTEGER);"); // 10: downloading
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'YUE_JUAN_MODEL'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, YueJuanModel entity) {
        // The statement is reused for each entity, and a null field skips its bind. Without this
        // clear, a value bound for the previous entity would be written where NULL belongs.
        stmt.clearBindings();
        // SQLiteStatement indexes are 1-based, so each index is the Property ordinal plus one;
        // title, ordinal 7, binds at 8. Id and title are bound with no null check, so both must be
        // non-null before an insert, as their NOT NULL columns require.
        stmt.bindString(1, entity.getId());
        stmt.bindLong(2, entity.getCourse_id());
        stmt.bindLong(3, entity.getGrade_id());

        // A nullable field is bound only when it is non-null; otherwise its parameter stays
        // cleared and SQLite stores NULL.
        Integer semester_id = entity.getSemester_id();
        if (semester_id != null) {
            stmt.bindLong(4, semester_id);
        }

        Integer source = entity.getSource();
        if (source != null) {
            stmt.bindLong(5, source);
        }

        Integer library = entity.getLibrary();
        if (library != null) {
            stmt.bindLong(6, library);
        }

        Integer main_id = entity.getMain_id();
        if (main_id != null) {
            stmt.bindLong(7, main_id);
        }
        stmt.bindString(8, entity.getTitle());

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(10, path);
        }

        Integer downloading = entity.getDownloading();
        if (downloading != null) {
            stmt.bindLong(11, downloading);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns. The offset lets the same code read a row
        // whose entity columns start somewhere other than column 0.
        return cursor.getString(offset + 0);
    }

    @Override
    public YueJuanModel readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 to offset+10 in Properties order. Nullable columns are tested
        // with isNull first, so a NULL column becomes null instead of a number or an empty string.
        YueJuanModel entity = new YueJuanModel(
                cursor.getString(offset + 0), // id
                cursor.getInt(offset + 1), // course_id
                cursor.getInt(offset + 2), // grade_id
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // semester_id
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // source
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // library
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // main_id
                cursor.getString(offset + 7), // title
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // url
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // path
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // downloading
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, YueJuanModel entity, int offset) {
        // Refills an existing entity in place, id included. A NULL nullable column clears its
        // field instead of leaving the old value.
        entity.setId(cursor.getString(offset + 0));
        entity.setCourse_id(cursor.getInt(offset + 1));
        entity.setGrade_id(cursor.getInt(offset + 2));
        entity.setSemester_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSource(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLibrary(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMain_id(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTitle(cursor.getString(offset + 7));
        entity.setUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDownloading(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
    }

    @Override
    protected String updateKeyAfterInsert(YueJuanModel entity, long rowId) {
        // The key is the entity's own string id, not the SQLite rowId, so the id the caller set is
        // kept and rowId is ignored.
        return entity.getId();
    }

    @Override
    public String getKey(YueJuanModel entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
