/*
 * Maps TemplateModel objects to and from the TEMPLATE_MODEL SQLite table for greenDAO's
 * AbstractDao, with the path string as the primary key. Four places describe the same five columns
 * in the same order: the Properties ordinals, the column order in createTable, the statement
 * indexes in bindValues (ordinal + 1) and the cursor offsets in readEntity. A column that is added
 * or moved must therefore change in all four together. Writes go through bindValues, and reads
 * come back through readKey and the two readEntity variants.
 */
package cn.alvarel.k12cloudslv1.db.template;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alvarel.k12cloudslv1.db.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 * DAO for table "TEMPLATE_MODEL".
 */
public class TemplateModelDao extends AbstractDao<TemplateModel, String> {

    /**
     * Table name used by the rest of the DAO; the SQL literals in createTable and dropTable repeat
     * it, so a rename has to change those too.
     */
    public static final String TABLENAME = "TEMPLATE_MODEL";

    /**
     * Properties of entity TemplateModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        /**
         * Ordinal 0 with the primary-key flag set: path is the entity key and is read at cursor
         * offset + 0.
         */
        public final static Property Path = new Property(0, String.class, "path", true, "PATH");

        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");

        public final static Property Course_id = new Property(2, String.class, "course_id", false, "COURSE_ID");

        public final static Property Gradle_id = new Property(3, String.class, "gradle_id", false, "GRADLE_ID");

        public final static Property Template_title = new Property(4, String.class, "template_title", false, "TEMPLATE_TITLE");
    }

    public TemplateModelDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public TemplateModelDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // again on an existing table does nothing instead of failing.
        db.execSQL("CREATE TABLE " + constraint + "\"TEMPLATE_MODEL\" (" + //
                "\"PATH\" TEXT PRIMARY KEY NOT NULL ," + // 0: path
                "\"TYPE\" INTEGER," + // 1: type
                "\"COURSE_ID\" TEXT," + // 2: course_id
                "\"GRADLE_ID\" TEXT," + // 3: gradle_id
                "\"TEMPLATE_TITLE\" TEXT);"); // 4: template_title
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEMPLATE_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TemplateModel entity) {
        // Clearing first means any column skipped below because its field is null is written as
        // SQL NULL, not left holding a value from an earlier use of the statement.
        stmt.clearBindings();

        // Path has no null check because its column is NOT NULL, so an entity must have a non-null
        // path before it can be written.
        stmt.bindString(1, entity.getPath());

        Integer type = entity.getType();
        if (type != null) {
            // The Integer widens to a long for bindLong, and readEntity narrows it back with
            // getInt.
            stmt.bindLong(2, type);
        }

        String course_id = entity.getCourse_id();
        if (course_id != null) {
            stmt.bindString(3, course_id);
        }

        String gradle_id = entity.getGradle_id();
        if (gradle_id != null) {
            stmt.bindString(4, gradle_id);
        }

        String template_title = entity.getTemplate_title();
        if (template_title != null) {
            stmt.bindString(5, template_title);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Only the key column is read, at the same offset readEntity uses for path.
        return cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public TemplateModel readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, so SQL NULL becomes Java null instead
        // of 0. Path skips the check because its column is NOT NULL.
        TemplateModel entity = new TemplateModel( //
                cursor.getString(offset + 0), // path
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // course_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // gradle_id
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // template_title
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, TemplateModel entity, int offset) {
        // Fills an existing instance in place, using the same column-to-field mapping as the
        // constructor-based variant above.
        entity.setPath(cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCourse_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGradle_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTemplate_title(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(TemplateModel entity, long rowId) {
        // The key is the path the caller supplied, so the SQLite rowId is ignored and the entity
        // is left unchanged.
        return entity.getPath();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(TemplateModel entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getPath();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
