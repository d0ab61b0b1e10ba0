/*
 * Maps HealthSport objects to rows of the thirteen-column HEALTH_SPORT SQLite table for the
 * greenDAO AbstractDao base class, which calls these methods during inserts, queries and loads.
 * createTable and dropTable manage the schema, bindValues writes an entity's fields into a
 * prepared statement, and the two readEntity methods rebuild the fields from a cursor row. The
 * Properties ordinals, the CREATE TABLE column order, the bind indexes and the cursor offsets all
 * follow one sequence, so any field added or moved must be changed in all four places at once.
 * There is no primary key, so the key methods return null.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "HEALTH_SPORT".
*/
public class HealthSportDao extends AbstractDao<HealthSport, Void> {

    public static final String TABLENAME = "HEALTH_SPORT";

    /**
     * Properties of entity HealthSport.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and in a cursor row; the false flag
         * marks that none of these properties is the primary key.
         */
        public final static Property DId = new Property(0, long.class, "dId", false, "D_ID");
        public final static Property IsUpload = new Property(1, boolean.class, "isUpload", false, "IS_UPLOAD");
        public final static Property SportDataId = new Property(2, long.class, "sportDataId", false, "SPORT_DATA_ID");
        public final static Property Year = new Property(3, int.class, "year", false, "YEAR");
        public final static Property Month = new Property(4, int.class, "month", false, "MONTH");
        public final static Property Day = new Property(5, int.class, "day", false, "DAY");
        public final static Property TotalStepCount = new Property(6, int.class, "totalStepCount", false, "TOTAL_STEP_COUNT");
        public final static Property TotalCalory = new Property(7, int.class, "totalCalory", false, "TOTAL_CALORY");
        public final static Property TotalDistance = new Property(8, int.class, "totalDistance", false, "TOTAL_DISTANCE");
        public final static Property TotalActiveTime = new Property(9, int.class, "totalActiveTime", false, "TOTAL_ACTIVE_TIME");
        public final static Property StartTime = new Property(10, int.class, "startTime", false, "START_TIME");
        public final static Property TimeSpace = new Property(11, int.class, "timeSpace", false, "TIME_SPACE");
        public final static Property Date = new Property(12, java.util.Date.class, "date", false, "DATE");
    }


    public HealthSportDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the single-argument form, but also hands the DaoSession to AbstractDao.
     */
    public HealthSportDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true yields CREATE TABLE IF NOT EXISTS "HEALTH_SPORT" (...), so calling it when
        // the table already exists does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All thirteen columns are NOT NULL and none is declared PRIMARY KEY, so rows are told
        // apart only by SQLite's implicit rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"HEALTH_SPORT\" (" +
                "\"D_ID\" INTEGER NOT NULL ," + // 0: dId
                "\"IS_UPLOAD\" INTEGER NOT NULL ," + // 1: isUpload
                "\"SPORT_DATA_ID\" INTEGER NOT NULL ," + // 2: sportDataId
                "\"YEAR\" INTEGER NOT NULL ," + // 3: year
                "\"MONTH\" INTEGER NOT NULL ," + // 4: month
                "\"DAY\" INTEGER NOT NULL ," + // 5: day
                "\"TOTAL_STEP_COUNT\" INTEGER NOT NULL ," + // 6: totalStepCount
                "\"TOTAL_CALORY\" INTEGER NOT NULL ," + // 7: totalCalory
                "\"TOTAL_DISTANCE\" INTEGER NOT NULL ," + // 8: totalDistance
                "\"TOTAL_ACTIVE_TIME\" INTEGER NOT NULL ," + // 9: totalActiveTime
                "\"START_TIME\" INTEGER NOT NULL ," + // 10: startTime
                "\"TIME_SPACE\" INTEGER NOT NULL ," + // 11: timeSpace
                "\"DATE\" INTEGER NOT NULL );"); // 12: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true the statement is DROP TABLE IF EXISTS "HEALTH_SPORT", which succeeds
        // even when the table is absent; with false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEALTH_SPORT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HealthSport entity) {
        // Resets every parameter first, so no value from an earlier bind on this statement can
        // carry over to this entity.
        stmt.clearBindings();
 
        // SQLite bind parameters start at 1, so each index is the property ordinal plus one,
        // running from 1 for dId to 13 for date.
        stmt.bindLong(1, entity.getDId());
        // SQLite has no boolean type, so the flag is stored as 1 or 0.
        stmt.bindLong(2, entity.getIsUpload() ? 1L: 0L);
        stmt.bindLong(3, entity.getSportDataId());
        // Year, month and day are stored as separate integer columns alongside the date column,
        // and this DAO does not check that they agree with each other.
        stmt.bindLong(4, entity.getYear());
        stmt.bindLong(5, entity.getMonth());
        stmt.bindLong(6, entity.getDay());
        stmt.bindLong(7, entity.getTotalStepCount());
        stmt.bindLong(8, entity.getTotalCalory());
        stmt.bindLong(9, entity.getTotalDistance());
        stmt.bindLong(10, entity.getTotalActiveTime());
        stmt.bindLong(11, entity.getStartTime());
        stmt.bindLong(12, entity.getTimeSpace());
        // Stored as milliseconds since the epoch; getDate() must not be null here, or getTime
        // throws a NullPointerException.
        stmt.bindLong(13, entity.getDate().getTime());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so the key is always null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public HealthSport readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, e.g. offset 0 reads
        // columns 0 to 12, while a joined query that puts other columns first passes a larger
        // offset.
        HealthSport entity = new HealthSport(
            cursor.getLong(offset + 0), // dId
            cursor.getShort(offset + 1) != 0, // isUpload
            cursor.getLong(offset + 2), // sportDataId
            cursor.getInt(offset + 3), // year
            cursor.getInt(offset + 4), // month
            cursor.getInt(offset + 5), // day
            cursor.getInt(offset + 6), // totalStepCount
            cursor.getInt(offset + 7), // totalCalory
            cursor.getInt(offset + 8), // totalDistance
            cursor.getInt(offset + 9), // totalActiveTime
            cursor.getInt(offset + 10), // startTime
            cursor.getInt(offset + 11), // timeSpace
            new java.util.Date(cursor.getLong(offset + 12)) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HealthSport entity, int offset) {
        // Refills an existing entity in place, using the same offsets and conversions as the
        // constructor path above, including the nonzero-is-true rule for isUpload.
        entity.setDId(cursor.getLong(offset + 0));
        entity.setIsUpload(cursor.getShort(offset + 1) != 0);
        entity.setSportDataId(cursor.getLong(offset + 2));
        entity.setYear(cursor.getInt(offset + 3));
        entity.setMonth(cursor.getInt(offset + 4));
        entity.setDay(cursor.getInt(offset + 5));
        entity.setTotalStepCount(cursor.getInt(offset + 6));
        entity.setTotalCalory(cursor.getInt(offset + 7));
        entity.setTotalDistance(cursor.getInt(offset + 8));
        entity.setTotalActiveTime(cursor.getInt(offset + 9));
        entity.setStartTime(cursor.getInt(offset + 10));
        entity.setTimeSpace(cursor.getInt(offset + 11));
        // Converts the stored milliseconds back into a Date, the reverse of getTime in bindValues.
        entity.setDate(new java.util.Date(cursor.getLong(offset + 12)));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(HealthSport entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(HealthSport entity) {
        // Null for every entity because the table has no primary key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
