/*
 * Maps MusicOnoff objects to the MUSIC_ONOFF table for the greenDAO base class. The boolean switch
 * has no SQLite type of its own, so bindValues writes it as 1 or 0 and the readEntity methods turn
 * any nonzero value back into true. Static createTable and dropTable manage the schema, and the
 * D_ID key connects readKey, getKey and updateKeyAfterInsert.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MUSIC_ONOFF".
*/
public class MusicOnoffDao extends AbstractDao<MusicOnoff, Long> {

    public static final String TABLENAME = "MUSIC_ONOFF";

    /**
     * Properties of entity MusicOnoff.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property DId = new Property(0, long.class, "dId", true, "D_ID");
        /**
         * Declared boolean but backed by an INTEGER column; the conversion happens in bindValues
         * and readEntity.
         */
        public final static Property OnOff = new Property(1, boolean.class, "onOff", false, "ON_OFF");
    };


    public MusicOnoffDao(DaoConfig config) {
        super(config);
    }
    
    public MusicOnoffDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // False makes the call throw if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MUSIC_ONOFF\" (" + //
                "\"D_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: dId
                "\"ON_OFF\" INTEGER NOT NULL );"); // 1: onOff
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUSIC_ONOFF\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MusicOnoff entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getDId());
        // True is stored as 1 and false as 0.
        stmt.bindLong(2, entity.getOnOff() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MusicOnoff readEntity(Cursor cursor, int offset) {
        MusicOnoff entity = new MusicOnoff( //
            cursor.getLong(offset + 0), // dId
            cursor.getShort(offset + 1) != 0 // onOff
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MusicOnoff entity, int offset) {
        entity.setDId(cursor.getLong(offset + 0));
        entity.setOnOff(cursor.getShort(offset + 1) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MusicOnoff entity, long rowId) {
        // D_ID is INTEGER PRIMARY KEY, so the row id written back equals the bound dId.
        entity.setDId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MusicOnoff entity) {
        // A non-null entity always yields a key; 0 is a valid one.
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
