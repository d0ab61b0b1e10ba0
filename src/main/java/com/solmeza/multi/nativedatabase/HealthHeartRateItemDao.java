/*
 * Maps HealthHeartRateItem objects to rows of the HEALTH_HEART_RATE_ITEM SQLite table for the
 * greenDAO AbstractDao base class, which drives these methods during inserts, queries and loads.
 * createTable and dropTable manage the schema, bindValues writes an entity's five fields into a
 * prepared statement, and the two readEntity methods turn a cursor row back into fields. A single
 * column order is shared by the Properties ordinals, the CREATE TABLE columns, the bind indexes
 * and the cursor offsets, so adding or moving a field means changing all four together. The table
 * has no primary key, so every key method returns null.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "HEALTH_HEART_RATE_ITEM".
*/
public class HealthHeartRateItemDao extends AbstractDao<HealthHeartRateItem, Void> {

    public static final String TABLENAME = "HEALTH_HEART_RATE_ITEM";

    /**
     * Properties of entity HealthHeartRateItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and in a cursor row, and the false
         * flag marks that no property is the primary key.
         */
        public final static Property RateDataId = new Property(0, long.class, "rateDataId", false, "RATE_DATA_ID");
        public final static Property IsUpload = new Property(1, boolean.class, "isUpload", false, "IS_UPLOAD");
        public final static Property OffsetMinute = new Property(2, int.class, "offsetMinute", false, "OFFSET_MINUTE");
        public final static Property HeartRaveValue = new Property(3, int.class, "HeartRaveValue", false, "HEART_RAVE_VALUE");
        public final static Property Date = new Property(4, java.util.Date.class, "date", false, "DATE");
    }


    public HealthHeartRateItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the single-argument form, but also hands the DaoSession to AbstractDao.
     */
    public HealthHeartRateItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true yields CREATE TABLE IF NOT EXISTS "HEALTH_HEART_RATE_ITEM" (...), so
        // running it against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HEALTH_HEART_RATE_ITEM\" (" +
                "\"RATE_DATA_ID\" INTEGER NOT NULL ," + // 0: rateDataId
                "\"IS_UPLOAD\" INTEGER NOT NULL ," + // 1: isUpload
                "\"OFFSET_MINUTE\" INTEGER NOT NULL ," + // 2: offsetMinute
                "\"HEART_RAVE_VALUE\" INTEGER NOT NULL ," + // 3: HeartRaveValue
                "\"DATE\" INTEGER NOT NULL );"); // 4: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEALTH_HEART_RATE_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HealthHeartRateItem entity) {
        // Resets every parameter first, so no value from an earlier bind on this statement can
        // carry over to this entity.
        stmt.clearBindings();
 
        // SQLite bind parameters start at 1, so each index is the property ordinal plus one, e.g.
        // rateDataId (ordinal 0) binds to 1.
        stmt.bindLong(1, entity.getRateDataId());
        // SQLite has no boolean type, so the flag is stored as 1 or 0.
        stmt.bindLong(2, entity.getIsUpload() ? 1L: 0L);
        stmt.bindLong(3, entity.getOffsetMinute());
        stmt.bindLong(4, entity.getHeartRaveValue());
        // The date is stored as milliseconds since the epoch; getDate() must not be null here, or
        // getTime throws a NullPointerException.
        stmt.bindLong(5, entity.getDate().getTime());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so the key is always null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public HealthHeartRateItem readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, e.g. offset 0 reads
        // columns 0 to 4, while a query that puts other columns first passes a larger offset.
        HealthHeartRateItem entity = new HealthHeartRateItem(
            cursor.getLong(offset + 0), // rateDataId
            cursor.getShort(offset + 1) != 0, // isUpload
            cursor.getInt(offset + 2), // offsetMinute
            cursor.getInt(offset + 3), // HeartRaveValue
            new java.util.Date(cursor.getLong(offset + 4)) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HealthHeartRateItem entity, int offset) {
        // Refills an existing entity in place, using the same column order and conversions as the
        // constructor path above.
        entity.setRateDataId(cursor.getLong(offset + 0));
        entity.setIsUpload(cursor.getShort(offset + 1) != 0);
        entity.setOffsetMinute(cursor.getInt(offset + 2));
        entity.setHeartRaveValue(cursor.getInt(offset + 3));
        entity.setDate(new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(HealthHeartRateItem entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(HealthHeartRateItem entity) {
        // Null for every entity because the table has no primary key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
