/*
 * Maps HeartRateMode objects to the two-column HEART_RATE_MODE table for the greenDAO base class.
 * Static createTable and dropTable manage the schema. bindValues writes an entity into an insert
 * statement, and the readEntity methods turn a cursor row back into an entity. The D_ID key links
 * readKey, getKey and updateKeyAfterInsert, and column order must match across Properties, the
 * SQL, the bind indices and the cursor offsets.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HEART_RATE_MODE".
*/
public class HeartRateModeDao extends AbstractDao<HeartRateMode, Long> {

    public static final String TABLENAME = "HEART_RATE_MODE";

    /**
     * Properties of entity HeartRateMode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 and 1 must match the column positions in createTable and the offsets that
         * readEntity reads.
         */
        public final static Property DId = new Property(0, long.class, "dId", true, "D_ID");
        public final static Property Mode = new Property(1, int.class, "mode", false, "MODE");
    };


    public HeartRateModeDao(DaoConfig config) {
        super(config);
    }
    
    public HeartRateModeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing false makes the statement throw if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // D_ID as INTEGER PRIMARY KEY is the SQLite row id itself.
        db.execSQL("CREATE TABLE " + constraint + "\"HEART_RATE_MODE\" (" + //
                "\"D_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: dId
                "\"MODE\" INTEGER NOT NULL );"); // 1: mode
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEART_RATE_MODE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HeartRateMode entity) {
        stmt.clearBindings();
        // Index 1 holds ordinal 0; the key is bound explicitly, so the stored row keeps the
        // entity's dId.
        stmt.bindLong(1, entity.getDId());
        stmt.bindLong(2, entity.getMode());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HeartRateMode readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, with dId at offset and mode at offset + 1.
        HeartRateMode entity = new HeartRateMode( //
            cursor.getLong(offset + 0), // dId
            cursor.getInt(offset + 1) // mode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HeartRateMode entity, int offset) {
        entity.setDId(cursor.getLong(offset + 0));
        entity.setMode(cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HeartRateMode entity, long rowId) {
        // Copies the row id back; it matches the bound dId because D_ID aliases the row id.
        entity.setDId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HeartRateMode entity) {
        // A non-null entity always has a key, since dId cannot be null; 0 is a valid key.
        if(entity != null) {
            return entity.getDId();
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
