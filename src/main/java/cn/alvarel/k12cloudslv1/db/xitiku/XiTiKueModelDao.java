/*
 * Maps XiTiKueModel objects to the XI_TI_KUE_MODEL SQLite table for greenDAO's AbstractDao. It
 * follows the same pattern as the WJDCMODEL DAO: schema helpers, bindValues for writes, and two
 * readEntity methods for reads. The column order is shared by Properties, the SQL, the bind
 * indexes and the cursor offsets. Seven primitive int fields map to NOT NULL columns and are bound
 * and read without null checks. Only the text fields and downloading can be NULL.
 */
package cn.alvarel.k12cloudslv1.db.xitiku;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 * DAO for table 'XI_TI_KUE_MODEL'.
 */
public class XiTiKueModelDao extends AbstractDao<XiTiKueModel, String> {

    /**
     * The table name is single-quoted in the SQL below, and that quoting must stay consistent
     * between createTable and dropTable.
     */
    public static final String TABLENAME = "XI_TI_KUE_MODEL";

    /**
     * Properties of entity XiTiKueModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        /**
         * int.class marks a primitive field. These columns are declared NOT NULL, and an unset
         * field is stored as 0.
         */
        public final static Property Course_id = new Property(1, int.class, "course_id", false, "COURSE_ID");
        public final static Property Grade_id = new Property(2, int.class, "grade_id", false, "GRADE_ID");
        public final static Property Semester_id = new Property(3, int.class, "semester_id", false, "SEMESTER_ID");
        public final static Property Source = new Property(4, int.class, "source", false, "SOURCE");
        public final static Property Library = new Property(5, int.class, "library", false, "LIBRARY");
        public final static Property Main_id = new Property(6, int.class, "main_id", false, "MAIN_ID");
        public final static Property Is_score = new Property(7, int.class, "is_score", false, "IS_SCORE");
        public final static Property Title = new Property(8, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(9, String.class, "url", false, "URL");
        public final static Property Path = new Property(10, String.class, "path", false, "PATH");
        /**
         * The only boxed numeric property, so downloading is the one integer column that can hold
         * NULL.
         */
        public final static Property Downloading = new Property(11, Integer.class, "downloading", false, "DOWNLOADING");
    }


    public XiTiKueModelDao(DaoConfig config) {
        super(config);
    }
    
    public XiTiKueModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns 1 to 7 carry NOT NULL to match the primitive fields. Columns 8 to 11 allow NULL.
        db.execSQL("CREATE TABLE " + constraint + "'XI_TI_KUE_MODEL' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'COURSE_ID' INTEGER NOT NULL ," + // 1: course_id
                "'GRADE_ID' INTEGER NOT NULL ," + // 2: grade_id
                "'SEMESTER_ID' INTEGER NOT NULL ," + // 3: semester_id
                "'SOURCE' INTEGER NOT NULL ," + // 4: source
                "'LIBRARY' INTEGER NOT NULL ," + // 5: library
                "'MAIN_ID' INTEGER NOT NULL ," + // 6: main_id
                "'IS_SCORE' INTEGER NOT NULL ," + // 7: is_score
                "'TITLE' TEXT," + // 8: title
                "'URL' TEXT," + // 9: url
                "'PATH' TEXT," + // 10: path
                "'DOWNLOADING' INTEGER);"); // 11: downloading
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'XI_TI_KUE_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, XiTiKueModel entity) {
        // Clears leftovers from the last entity so that skipped null fields below are written as
        // NULL.
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());
        // Primitive getters cannot return null, so no check is needed. Each value is bound at its
        // ordinal plus one, for example course_id with ordinal 1 goes to index 2.
        stmt.bindLong(2, entity.getCourse_id());
        stmt.bindLong(3, entity.getGrade_id());
        stmt.bindLong(4, entity.getSemester_id());
        stmt.bindLong(5, entity.getSource());
        stmt.bindLong(6, entity.getLibrary());
        stmt.bindLong(7, entity.getMain_id());
        stmt.bindLong(8, entity.getIs_score());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(11, path);
        }
 
        // A null downloading is skipped, so the column stays NULL after clearBindings.
        Integer downloading = entity.getDownloading();
        if (downloading != null) {
            stmt.bindLong(12, downloading);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public XiTiKueModel readEntity(Cursor cursor, int offset) {
        // The NOT NULL int columns are read straight with getInt. The nullable text columns and
        // downloading go through isNull first so that NULL comes back as null.
        XiTiKueModel entity = new XiTiKueModel( //
            cursor.getString(offset + 0), // id
            cursor.getInt(offset + 1), // course_id
            cursor.getInt(offset + 2), // grade_id
            cursor.getInt(offset + 3), // semester_id
            cursor.getInt(offset + 4), // source
            cursor.getInt(offset + 5), // library
            cursor.getInt(offset + 6), // main_id
            cursor.getInt(offset + 7), // is_score
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // title
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // url
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // path
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // downloading
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, XiTiKueModel entity, int offset) {
        // Overwrites every field of the given instance, using the same offsets as the constructing
        // readEntity.
        entity.setId(cursor.getString(offset + 0));
        entity.setCourse_id(cursor.getInt(offset + 1));
        entity.setGrade_id(cursor.getInt(offset + 2));
        entity.setSemester_id(cursor.getInt(offset + 3));
        entity.setSource(cursor.getInt(offset + 4));
        entity.setLibrary(cursor.getInt(offset + 5));
        entity.setMain_id(cursor.getInt(offset + 6));
        entity.setIs_score(cursor.getInt(offset + 7));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDownloading(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(XiTiKueModel entity, long rowId) {
        // The key is the caller-set id, and SQLite's rowId plays no part.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(XiTiKueModel entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that these entities may be changed and written back.
        return true;
    }
    
}
