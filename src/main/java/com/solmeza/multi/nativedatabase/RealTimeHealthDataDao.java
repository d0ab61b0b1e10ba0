/*
 * Maps RealTimeHealthData objects to the six-column REAL_TIME_HEALTH_DATA table for the greenDAO
 * base class. Static createTable and dropTable manage the schema and must run before any row
 * operation. Writes pass through bindValues into an insert statement, and reads come back through
 * the two readEntity methods, with every int copied unchanged. The key D_ID connects readKey,
 * getKey and updateKeyAfterInsert. Column order must agree across Properties, the CREATE
 * statement, the 1-based bind indices and the 0-based cursor offsets.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "REAL_TIME_HEALTH_DATA".
*/
public class RealTimeHealthDataDao extends AbstractDao<RealTimeHealthData, Long> {

    public static final String TABLENAME = "REAL_TIME_HEALTH_DATA";

    /**
     * Properties of entity RealTimeHealthData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 5 must match the createTable column positions and the offsets that
         * readEntity reads.
         */
        public final static Property DId = new Property(0, long.class, "dId", true, "D_ID");
        public final static Property HeartRate = new Property(1, int.class, "heartRate", false, "HEART_RATE");
        public final static Property TotalActiveTime = new Property(2, int.class, "totalActiveTime", false, "TOTAL_ACTIVE_TIME");
        public final static Property TotalCalories = new Property(3, int.class, "totalCalories", false, "TOTAL_CALORIES");
        public final static Property TotalDistances = new Property(4, int.class, "totalDistances", false, "TOTAL_DISTANCES");
        public final static Property TotalStep = new Property(5, int.class, "totalStep", false, "TOTAL_STEP");
    };


    public RealTimeHealthDataDao(DaoConfig config) {
        super(config);
    }
    
    public RealTimeHealthDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // False makes execSQL throw if the table already exists; true skips creation in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // D_ID is INTEGER PRIMARY KEY and thus the SQLite row id, and the NOT NULL int columns
        // always receive a value, since the fields are primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"REAL_TIME_HEALTH_DATA\" (" + //
                "\"D_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: dId
                "\"HEART_RATE\" INTEGER NOT NULL ," + // 1: heartRate
                "\"TOTAL_ACTIVE_TIME\" INTEGER NOT NULL ," + // 2: totalActiveTime
                "\"TOTAL_CALORIES\" INTEGER NOT NULL ," + // 3: totalCalories
                "\"TOTAL_DISTANCES\" INTEGER NOT NULL ," + // 4: totalDistances
                "\"TOTAL_STEP\" INTEGER NOT NULL );"); // 5: totalStep
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REAL_TIME_HEALTH_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RealTimeHealthData entity) {
        // Clears any values bound during an earlier use of this statement.
        stmt.clearBindings();
        // Each value binds at its ordinal plus one, for example TotalStep, ordinal 5, at index 6;
        // binding the key keeps the entity's own dId, so a second plain insert with the same dId
        // conflicts on the primary key.
        stmt.bindLong(1, entity.getDId());
        stmt.bindLong(2, entity.getHeartRate());
        stmt.bindLong(3, entity.getTotalActiveTime());
        stmt.bindLong(4, entity.getTotalCalories());
        stmt.bindLong(5, entity.getTotalDistances());
        stmt.bindLong(6, entity.getTotalStep());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column; D_ID is always that column.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RealTimeHealthData readEntity(Cursor cursor, int offset) {
        // The five ints are passed by position, so a shifted column order would move totals into
        // the wrong fields without an error.
        RealTimeHealthData entity = new RealTimeHealthData( //
            cursor.getLong(offset + 0), // dId
            cursor.getInt(offset + 1), // heartRate
            cursor.getInt(offset + 2), // totalActiveTime
            cursor.getInt(offset + 3), // totalCalories
            cursor.getInt(offset + 4), // totalDistances
            cursor.getInt(offset + 5) // totalStep
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RealTimeHealthData entity, int offset) {
        // Overwrites every field of the given object from the row instead of creating a new one.
        entity.setDId(cursor.getLong(offset + 0));
        entity.setHeartRate(cursor.getInt(offset + 1));
        entity.setTotalActiveTime(cursor.getInt(offset + 2));
        entity.setTotalCalories(cursor.getInt(offset + 3));
        entity.setTotalDistances(cursor.getInt(offset + 4));
        entity.setTotalStep(cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RealTimeHealthData entity, long rowId) {
        // The row id written back equals the bound dId, because D_ID aliases the row id.
        entity.setDId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RealTimeHealthData entity) {
        // dId is primitive, so every non-null entity has a key, including 0; only null input
        // returns null.
        if(entity != null) {
            return entity.getDId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class write the key back after an insert.
        return true;
    }
    
}
