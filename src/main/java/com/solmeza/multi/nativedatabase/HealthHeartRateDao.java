/*
 * Maps HealthHeartRate objects to the HEALTH_HEART_RATE table through greenDAO's AbstractDao, with
 * a Void key because the table has no primary key. createTable lays out fifteen columns,
 * bindValues fills statement parameters 1 to 15, and both readEntity methods read the same columns
 * at offset + 0 to offset + 14. Two fields are converted on the way: isUpload is stored as 0 or 1,
 * and date is stored as epoch milliseconds or left NULL when the Date is null. Column order must
 * stay identical across Properties, createTable, bindValues and both readEntity methods.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HEALTH_HEART_RATE".
*/
public class HealthHeartRateDao extends AbstractDao<HealthHeartRate, Void> {

    /**
     * Holds the same text as the literal in createTable and dropTable, but that SQL does not read
     * this constant.
     */
    public static final String TABLENAME = "HEALTH_HEART_RATE";

    /**
     * Properties of entity HealthHeartRate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 14 must match the column positions in createTable and the cursor indexes
         * used by readEntity.
         */
        public final static Property DId = new Property(0, long.class, "dId", false, "D_ID");
        /**
         * Declared as boolean.class, but the column is an INTEGER holding 0 or 1; the DAO converts
         * between the two.
         */
        public final static Property IsUpload = new Property(1, boolean.class, "isUpload", false, "IS_UPLOAD");
        public final static Property RateDataId = new Property(2, long.class, "rateDataId", false, "RATE_DATA_ID");
        public final static Property Year = new Property(3, int.class, "year", false, "YEAR");
        public final static Property Month = new Property(4, int.class, "month", false, "MONTH");
        public final static Property Day = new Property(5, int.class, "day", false, "DAY");
        public final static Property SilentHeart = new Property(6, int.class, "silentHeart", false, "SILENT_HEART");
        public final static Property StartTime = new Property(7, int.class, "startTime", false, "START_TIME");
        public final static Property Burn_fat_threshold = new Property(8, int.class, "burn_fat_threshold", false, "BURN_FAT_THRESHOLD");
        public final static Property Aerobic_threshold = new Property(9, int.class, "aerobic_threshold", false, "AEROBIC_THRESHOLD");
        public final static Property Limit_threshold = new Property(10, int.class, "limit_threshold", false, "LIMIT_THRESHOLD");
        public final static Property Burn_fat_mins = new Property(11, int.class, "burn_fat_mins", false, "BURN_FAT_MINS");
        public final static Property Aerobic_mins = new Property(12, int.class, "aerobic_mins", false, "AEROBIC_MINS");
        public final static Property Limit_mins = new Property(13, int.class, "limit_mins", false, "LIMIT_MINS");
        /**
         * Declared as java.util.Date, while createTable makes DATE a plain INTEGER without NOT
         * NULL; bindValues and readEntity convert between milliseconds and Date.
         */
        public final static Property Date = new Property(14, java.util.Date.class, "date", false, "DATE");
    };


    /**
     * Builds the DAO from the config alone; the second constructor also hands the owning
     * DaoSession to AbstractDao.
     */
    public HealthHeartRateDao(DaoConfig config) {
        super(config);
    }
    
    public HealthHeartRateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Fourteen columns are INTEGER NOT NULL. DATE is INTEGER with no NOT NULL, because it is
        // the one column bindValues may leave unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"HEALTH_HEART_RATE\" (" + //
                "\"D_ID\" INTEGER NOT NULL ," + // 0: dId
                "\"IS_UPLOAD\" INTEGER NOT NULL ," + // 1: isUpload
                "\"RATE_DATA_ID\" INTEGER NOT NULL ," + // 2: rateDataId
                "\"YEAR\" INTEGER NOT NULL ," + // 3: year
                "\"MONTH\" INTEGER NOT NULL ," + // 4: month
                "\"DAY\" INTEGER NOT NULL ," + // 5: day
                "\"SILENT_HEART\" INTEGER NOT NULL ," + // 6: silentHeart
                "\"START_TIME\" INTEGER NOT NULL ," + // 7: startTime
                "\"BURN_FAT_THRESHOLD\" INTEGER NOT NULL ," + // 8: burn_fat_threshold
                "\"AEROBIC_THRESHOLD\" INTEGER NOT NULL ," + // 9: aerobic_threshold
                "\"LIMIT_THRESHOLD\" INTEGER NOT NULL ," + // 10: limit_threshold
                "\"BURN_FAT_MINS\" INTEGER NOT NULL ," + // 11: burn_fat_mins
                "\"AEROBIC_MINS\" INTEGER NOT NULL ," + // 12: aerobic_mins
                "\"LIMIT_MINS\" INTEGER NOT NULL ," + // 13: limit_mins
                "\"DATE\" INTEGER );"); // 14: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; with true that case
        // is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEALTH_HEART_RATE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HealthHeartRate entity) {
        // Resets all fifteen parameters to NULL first, which is what lets the null-date case below
        // simply skip parameter 15.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getDId());
        // Booleans have no SQLite type, so true binds as 1 and false as 0, and readEntity turns
        // any nonzero value back into true.
        stmt.bindLong(2, entity.getIsUpload() ? 1L: 0L);
        stmt.bindLong(3, entity.getRateDataId());
        stmt.bindLong(4, entity.getYear());
        stmt.bindLong(5, entity.getMonth());
        stmt.bindLong(6, entity.getDay());
        stmt.bindLong(7, entity.getSilentHeart());
        stmt.bindLong(8, entity.getStartTime());
        stmt.bindLong(9, entity.getBurn_fat_threshold());
        stmt.bindLong(10, entity.getAerobic_threshold());
        stmt.bindLong(11, entity.getLimit_threshold());
        stmt.bindLong(12, entity.getBurn_fat_mins());
        stmt.bindLong(13, entity.getAerobic_mins());
        stmt.bindLong(14, entity.getLimit_mins());
        // date is the only field that can be null. If it is set, its millisecond value binds at
        // 15; for example, a Date whose getTime() is 1000 stores 1000. If it is null, parameter 15
        // stays NULL from clearBindings, which the nullable DATE column accepts.
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(15, date.getTime());
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so nothing is read and null is returned.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public HealthHeartRate readEntity(Cursor cursor, int offset) {
        // Reads column n at offset + n. isUpload becomes true when the stored number is nonzero.
        // date becomes null when column 14 is SQL NULL, and otherwise becomes new Date(millis), so
        // a stored 1000 yields a Date with getTime() 1000.
        HealthHeartRate entity = new HealthHeartRate( //
            cursor.getLong(offset + 0), // dId
            cursor.getShort(offset + 1) != 0, // isUpload
            cursor.getLong(offset + 2), // rateDataId
            cursor.getInt(offset + 3), // year
            cursor.getInt(offset + 4), // month
            cursor.getInt(offset + 5), // day
            cursor.getInt(offset + 6), // silentHeart
            cursor.getInt(offset + 7), // startTime
            cursor.getInt(offset + 8), // burn_fat_threshold
            cursor.getInt(offset + 9), // aerobic_threshold
            cursor.getInt(offset + 10), // limit_threshold
            cursor.getInt(offset + 11), // burn_fat_mins
            cursor.getInt(offset + 12), // aerobic_mins
            cursor.getInt(offset + 13), // limit_mins
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HealthHeartRate entity, int offset) {
        // Overwrites all fifteen fields of the given instance using the same indexes and
        // conversions as the constructor-based overload, so the two must change together.
        entity.setDId(cursor.getLong(offset + 0));
        entity.setIsUpload(cursor.getShort(offset + 1) != 0);
        entity.setRateDataId(cursor.getLong(offset + 2));
        entity.setYear(cursor.getInt(offset + 3));
        entity.setMonth(cursor.getInt(offset + 4));
        entity.setDay(cursor.getInt(offset + 5));
        entity.setSilentHeart(cursor.getInt(offset + 6));
        entity.setStartTime(cursor.getInt(offset + 7));
        entity.setBurn_fat_threshold(cursor.getInt(offset + 8));
        entity.setAerobic_threshold(cursor.getInt(offset + 9));
        entity.setLimit_threshold(cursor.getInt(offset + 10));
        entity.setBurn_fat_mins(cursor.getInt(offset + 11));
        entity.setAerobic_mins(cursor.getInt(offset + 12));
        entity.setLimit_mins(cursor.getInt(offset + 13));
        // Checks isNull first because getLong on a NULL column would produce a number instead of
        // the null date that was stored.
        entity.setDate(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(HealthHeartRate entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(HealthHeartRate entity) {
        // HealthHeartRate has no key field, so every entity reports null.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true, telling AbstractDao that HealthHeartRate entities may be updated.
        return true;
    }
    
}
