/*
 * Maps HealthSportItem objects to rows of the seven-column HEALTH_SPORT_ITEM SQLite table for the
 * greenDAO AbstractDao base class. createTable and dropTable manage the schema, bindValues writes
 * an entity into a prepared statement, and the two readEntity methods rebuild one from a cursor
 * row. The Properties ordinals, the CREATE TABLE column order, the bind indexes and the cursor
 * offsets must stay in the same sequence, since each method addresses columns by position rather
 * than by name. With no primary key, the key methods return null.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "HEALTH_SPORT_ITEM".
*/
public class HealthSportItemDao extends AbstractDao<HealthSportItem, Void> {

    public static final String TABLENAME = "HEALTH_SPORT_ITEM";

    /**
     * Properties of entity HealthSportItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and in a cursor row; the false flag
         * marks that no property is the primary key.
         */
        public final static Property SportDataId = new Property(0, long.class, "sportDataId", false, "SPORT_DATA_ID");
        public final static Property IsUpload = new Property(1, boolean.class, "isUpload", false, "IS_UPLOAD");
        public final static Property StepCount = new Property(2, int.class, "stepCount", false, "STEP_COUNT");
        public final static Property ActiveTime = new Property(3, int.class, "activeTime", false, "ACTIVE_TIME");
        public final static Property Calory = new Property(4, int.class, "calory", false, "CALORY");
        public final static Property Distance = new Property(5, int.class, "distance", false, "DISTANCE");
        public final static Property Date = new Property(6, java.util.Date.class, "date", false, "DATE");
    }


    public HealthSportItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the single-argument form, but also hands the DaoSession to AbstractDao.
     */
    public HealthSportItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true yields CREATE TABLE IF NOT EXISTS "HEALTH_SPORT_ITEM" (...), so calling it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is NOT NULL and none is a PRIMARY KEY, so only SQLite's implicit rowid
        // identifies a row.
        db.execSQL("CREATE TABLE " + constraint + "\"HEALTH_SPORT_ITEM\" (" +
                "\"SPORT_DATA_ID\" INTEGER NOT NULL ," + // 0: sportDataId
                "\"IS_UPLOAD\" INTEGER NOT NULL ," + // 1: isUpload
                "\"STEP_COUNT\" INTEGER NOT NULL ," + // 2: stepCount
                "\"ACTIVE_TIME\" INTEGER NOT NULL ," + // 3: activeTime
                "\"CALORY\" INTEGER NOT NULL ," + // 4: calory
                "\"DISTANCE\" INTEGER NOT NULL ," + // 5: distance
                "\"DATE\" INTEGER NOT NULL );"); // 6: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEALTH_SPORT_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HealthSportItem entity) {
        // Resets every parameter first, so no value from an earlier bind on this statement can
        // carry over to this entity.
        stmt.clearBindings();
 
        // SQLite bind parameters start at 1, so each index is the property ordinal plus one, from
        // 1 for sportDataId to 7 for date.
        stmt.bindLong(1, entity.getSportDataId());
        // SQLite has no boolean type, so the flag is stored as 1 or 0.
        stmt.bindLong(2, entity.getIsUpload() ? 1L: 0L);
        stmt.bindLong(3, entity.getStepCount());
        stmt.bindLong(4, entity.getActiveTime());
        stmt.bindLong(5, entity.getCalory());
        stmt.bindLong(6, entity.getDistance());
        // Stored as epoch milliseconds; getDate() must not be null, or getTime throws a
        // NullPointerException.
        stmt.bindLong(7, entity.getDate().getTime());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so the key is always null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public HealthSportItem readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, e.g. offset 0 reads
        // columns 0 to 6.
        HealthSportItem entity = new HealthSportItem(
            cursor.getLong(offset + 0), // sportDataId
            cursor.getShort(offset + 1) != 0, // isUpload
            cursor.getInt(offset + 2), // stepCount
            cursor.getInt(offset + 3), // activeTime
            cursor.getInt(offset + 4), // calory
            cursor.getInt(offset + 5), // distance
            new java.util.Date(cursor.getLong(offset + 6)) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HealthSportItem entity, int offset) {
        // Refills an existing entity in place, with the same offsets and conversions as the
        // constructor path above.
        entity.setSportDataId(cursor.getLong(offset + 0));
        entity.setIsUpload(cursor.getShort(offset + 1) != 0);
        entity.setStepCount(cursor.getInt(offset + 2));
        entity.setActiveTime(cursor.getInt(offset + 3));
        entity.setCalory(cursor.getInt(offset + 4));
        entity.setDistance(cursor.getInt(offset + 5));
        entity.setDate(new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(HealthSportItem entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(HealthSportItem entity) {
        // Null for every entity because the table has no primary key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
