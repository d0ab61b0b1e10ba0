/*
 * Maps FitnessData to the FITNESS_DATA table for greenDAO. createTable and dropTable manage the
 * schema, bindValues writes an entity into a prepared statement, and the two readEntity methods
 * rebuild or refill an entity from a cursor row. Four places share the column order D_ID, DATE,
 * DATA: the CREATE statement, the Properties ordinals, the bind indexes (one higher) and the
 * cursor offsets, so all four must change together. The key type is Void, and readKey, getKey and
 * updateKeyAfterInsert all return null, so entities have no key here.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FITNESS_DATA".
*/
public class FitnessDataDao extends AbstractDao<FitnessData, Void> {

    public static final String TABLENAME = "FITNESS_DATA";

    /**
     * Properties of entity FitnessData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property DId = new Property(0, long.class, "dId", false, "D_ID");
        public final static Property Date = new Property(1, java.util.Date.class, "date", false, "DATE");
        public final static Property Data = new Property(2, String.class, "data", false, "DATA");
    };


    public FitnessDataDao(DaoConfig config) {
        super(config);
    }
    
    public FitnessDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // D_ID is NOT NULL but not a primary key, so several rows may share one dId; DATE holds
        // milliseconds as INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"FITNESS_DATA\" (" + //
                "\"D_ID\" INTEGER NOT NULL ," + // 0: dId
                "\"DATE\" INTEGER ," + // 1: date
                "\"DATA\" TEXT );"); // 2: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FITNESS_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FitnessData entity) {
        // Clearing first means a null date or data, which is skipped below, goes in as NULL rather
        // than a value left bound from an earlier entity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getDId());
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as epoch milliseconds: a Date whose getTime() is 5000 is written as 5000 and
            // read back as new Date(5000).
            stmt.bindLong(2, date.getTime());
        }
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(3, data);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public FitnessData readEntity(Cursor cursor, int offset) {
        // The nullable columns are checked with isNull so a NULL DATE or DATA comes back as null;
        // D_ID is read directly because the table forbids NULL there.
        FitnessData entity = new FitnessData( //
            cursor.getLong(offset + 0), // dId
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // date
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // data
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FitnessData entity, int offset) {
        entity.setDId(cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(FitnessData entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(FitnessData entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
