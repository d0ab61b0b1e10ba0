/*
 * greenDAO mapping between AbNormalECGPiece and its SQLite table. createTable defines the columns.
 * bindValues writes an entity into an insert or update statement in column order, and the two
 * readEntity methods build or refill an entity from a cursor at a given column offset. The
 * Property ordinals, the SQL column order, the 1-based bind indexes and the cursor offsets must
 * all stay aligned; reordering one without the others mixes up the fields.
 */
package com.cynenix.micms.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "AB_NORMAL_ECGPIECE".
 */
public class AbNormalECGPieceDao extends AbstractDao<AbNormalECGPiece, Long> {

    public static final String TABLENAME = "AB_NORMAL_ECGPIECE";

    /**
     * Properties of entity AbNormalECGPiece.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 matches column 0, bind index 1 and cursor offset + 0; the other properties
         * follow the same pattern.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Address = new Property(1, String.class, "address", false, "ADDRESS");
        public final static Property UserFlag = new Property(2, String.class, "userFlag", false, "USER_FLAG");
        public final static Property Code = new Property(3, int.class, "code", false, "CODE");
        public final static Property FilePath = new Property(4, String.class, "filePath", false, "FILE_PATH");
        public final static Property Date = new Property(5, java.util.Date.class, "date", false, "DATE");
    }

    public AbNormalECGPieceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The IF NOT EXISTS variant makes repeated calls harmless; without it, a second call fails
        // because the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AB_NORMAL_ECGPIECE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ADDRESS\" TEXT," + // 1: address
                "\"USER_FLAG\" TEXT," + // 2: userFlag
                "\"CODE\" INTEGER NOT NULL ," + // 3: code
                "\"FILE_PATH\" TEXT," + // 4: filePath
                "\"DATE\" INTEGER);"); // 5: date
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AbNormalECGPiece entity) {
        // Clearing first matters because statements are reused: a null field skips its bind and
        // must go in as NULL, not as the previous row's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
        String userFlag = entity.getUserFlag();
        if (userFlag != null) {
            stmt.bindString(3, userFlag);
        }
        // code is always bound because it is a primitive and the column is NOT NULL.
        stmt.bindLong(4, entity.getCode());
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(5, filePath);
        }
        Date date = entity.getDate();
        if (date != null) {
            // Dates go in as epoch milliseconds and are rebuilt with new Date(long) when read.
            stmt.bindLong(6, date.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is not 0 when the query
        // selects other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AbNormalECGPiece readEntity(Cursor cursor, int offset) {
        // Argument order must match the entity constructor: id, address, userFlag, code, filePath,
        // date.
        return new AbNormalECGPiece( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // address
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userFlag
                cursor.getInt(offset + 3), // code
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // filePath
                cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)) // date
        );
    }

    @Override
    public void readEntity(Cursor cursor, AbNormalECGPiece entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserFlag(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // A NULL code column would read as 0 here, but the NOT NULL constraint keeps that from
        // happening.
        entity.setCode(cursor.getInt(offset + 3));
        entity.setFilePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
    }

    @Override
    protected Long updateKeyAfterInsert(AbNormalECGPiece entity, long rowId) {
        // The row id from the insert is written back, so the entity can be updated or deleted by
        // key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AbNormalECGPiece entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets update() be used on this entity type.
        return true;
    }
}
