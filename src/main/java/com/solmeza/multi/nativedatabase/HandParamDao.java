/*
 * Maps HandParam to the two-column HAND_PARAM table for greenDAO, keyed by the Long dId. The
 * column order D_ID, HAND is shared by the CREATE statement, the Properties ordinals, the bind
 * indexes (ordinal plus one) and the cursor offsets, so they must change together.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HAND_PARAM".
*/
public class HandParamDao extends AbstractDao<HandParam, Long> {

    public static final String TABLENAME = "HAND_PARAM";

    /**
     * Properties of entity HandParam.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property DId = new Property(0, long.class, "dId", true, "D_ID");
        public final static Property Hand = new Property(1, int.class, "hand", false, "HAND");
    };


    public HandParamDao(DaoConfig config) {
        super(config);
    }
    
    public HandParamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both columns are NOT NULL. D_ID is INTEGER PRIMARY KEY, which SQLite treats as the row
        // id, so at most one row exists per dId.
        db.execSQL("CREATE TABLE " + constraint + "\"HAND_PARAM\" (" + //
                "\"D_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: dId
                "\"HAND\" INTEGER NOT NULL );"); // 1: hand
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HAND_PARAM\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HandParam entity) {
        // Both slots are bound on every call, so no value from a previous entity can remain.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getDId());
        stmt.bindLong(2, entity.getHand());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads D_ID at the start of this table's columns, which begin at offset within the cursor
        // row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HandParam readEntity(Cursor cursor, int offset) {
        // Neither column can be NULL, so the values are read without isNull checks.
        HandParam entity = new HandParam( //
            cursor.getLong(offset + 0), // dId
            cursor.getInt(offset + 1) // hand
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HandParam entity, int offset) {
        entity.setDId(cursor.getLong(offset + 0));
        entity.setHand(cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HandParam entity, long rowId) {
        // rowId is the D_ID just written, so a HandParam inserted with dId 3 keeps dId 3.
        entity.setDId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HandParam entity) {
        // A null entity yields a null key instead of throwing.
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
