/*
 * Maps LogEntity to the LOG_ENTITY table for greenDAO. createTable defines the four columns, the
 * bindValues pair writes an entity into a statement, and readKey and the readEntity pair read a
 * cursor row back. Both directions pass the message through one LogMsgConverter, so MSG holds the
 * LogMsg as JSON text. After an insert, updateKeyAfterInsert copies the new row id into the
 * entity, where hasKey then sees it.
 */
package com.telletro.log.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telletro.log.data.LogEntity;
import com.telletro.log.data.LogMsg;
import com.telletro.log.data.LogMsgConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOG_ENTITY", in the form greenDAO expects of a generated DAO.
 */
public class LogEntityDao extends AbstractDao<LogEntity, Long> {

    public static final String TABLENAME = "LOG_ENTITY";

    /**
     * Properties of entity LogEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Level = new Property(1, int.class, "level", false, "LEVEL");
        public final static Property Tag = new Property(2, String.class, "tag", false, "TAG");
        /**
         * The property type is String because MSG stores the converter's JSON, not the LogMsg
         * object.
         */
        public final static Property Msg = new Property(3, String.class, "msg", false, "MSG");
    }

    private final LogMsgConverter msgConverter = new LogMsgConverter();

    public LogEntityDao(DaoConfig config) {
        super(config);
    }

    public LogEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists an existing table is left as it is; without it, creating over an
        // existing table fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOG_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LEVEL\" INTEGER NOT NULL ," + // 1: level
                "\"TAG\" TEXT," + // 2: tag
                "\"MSG\" TEXT);"); // 3: msg
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LogEntity entity) {
        // Bindings are cleared first so that a reused statement does not keep the previous
        // entity's values in slots skipped below for null fields, such as an old TAG for an entity
        // without a tag.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 unbound, so the row gets its key from AUTOINCREMENT.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLevel());

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(3, tag);
        }

        LogMsg msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(4, msgConverter.convertToDatabaseValue(msg));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LogEntity entity) {
        // Same binding as the DatabaseStatement variant above, for a plain SQLiteStatement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLevel());

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(3, tag);
        }

        LogMsg msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(4, msgConverter.convertToDatabaseValue(msg));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 counted from offset, so the entity's columns can start anywhere in a
        // wider cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LogEntity readEntity(Cursor cursor, int offset) {
        // LEVEL is NOT NULL, so it is read directly; the nullable columns are checked with isNull
        // first, and MSG is parsed from JSON only when it is present.
        return new LogEntity(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // level
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tag
                cursor.isNull(offset + 3) ? null : msgConverter.convertToEntityProperty(cursor.getString(offset + 3)) // msg
        );
    }

    @Override
    public void readEntity(Cursor cursor, LogEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLevel(cursor.getInt(offset + 1));
        entity.setTag(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMsg(cursor.isNull(offset + 3) ? null : msgConverter.convertToEntityProperty(cursor.getString(offset + 3)));
    }

    @Override
    protected final Long updateKeyAfterInsert(LogEntity entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it lets a later update or delete of the
        // same object find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LogEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LogEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
