/*
 * Maps HealthBloodPressed objects to rows of a ten-column SQLite table through greenDAO's
 * AbstractDao, which calls bindValues to write an entity into a prepared statement and readEntity
 * to rebuild one from a cursor row. createTable and dropTable are static, so schema setup can run
 * on a bare SQLiteDatabase before any DAO instance exists. The column order in createTable, the
 * Properties ordinals, the bind indexes (ordinal plus one) and the cursor positions (offset plus
 * ordinal) follow one order and must change together, or values land in the wrong columns. The key
 * type is Void and no column is a primary key, so all three key hooks return null.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "HEALTH_BLOOD_PRESSED".
*/
public class HealthBloodPressedDao extends AbstractDao<HealthBloodPressed, Void> {

    /**
     * The quoted table name in createTable and dropTable is written out separately and must match
     * this constant.
     */
    public static final String TABLENAME = "HEALTH_BLOOD_PRESSED";

    /**
     * Properties of entity HealthBloodPressed.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primitive long, so the column is NOT NULL and the value is always bound; the false
         * argument marks it as not a primary key, as for every property here.
         */
        public final static Property DId = new Property(0, long.class, "dId", false, "D_ID");
        /**
         * Stored as INTEGER 1 or 0, or NULL when the field is null.
         */
        public final static Property IsUpload = new Property(1, Boolean.class, "isUpload", false, "IS_UPLOAD");
        public final static Property BloodPressedDataId = new Property(2, long.class, "bloodPressedDataId", false, "BLOOD_PRESSED_DATA_ID");
        public final static Property Year = new Property(3, Integer.class, "year", false, "YEAR");
        public final static Property Month = new Property(4, Integer.class, "month", false, "MONTH");
        public final static Property Day = new Property(5, Integer.class, "day", false, "DAY");
        public final static Property Max_bp = new Property(6, Integer.class, "max_bp", false, "MAX_BP");
        public final static Property Minute_offset = new Property(7, Integer.class, "minute_offset", false, "MINUTE_OFFSET");
        public final static Property Sleep_avg_bp = new Property(8, Integer.class, "sleep_avg_bp", false, "SLEEP_AVG_BP");
        /**
         * Stored as the millisecond value from Date.getTime(), not as text.
         */
        public final static Property Date = new Property(9, Date.class, "date", false, "DATE");
    };


    public HealthBloodPressedDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the plain constructor, but also hands the session to AbstractDao.
     */
    public HealthBloodPressedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws an SQLException when the table already exists;
        // with true the call does nothing in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only D_ID and BLOOD_PRESSED_DATA_ID are NOT NULL, matching the two primitive long
        // fields; every other column accepts NULL so null wrapper fields round-trip as null.
        db.execSQL("CREATE TABLE " + constraint + "\"HEALTH_BLOOD_PRESSED\" (" + //
                "\"D_ID\" INTEGER NOT NULL ," + // 0: dId
                "\"IS_UPLOAD\" INTEGER," + // 1: isUpload
                "\"BLOOD_PRESSED_DATA_ID\" INTEGER NOT NULL ," + // 2: bloodPressedDataId
                "\"YEAR\" INTEGER," + // 3: year
                "\"MONTH\" INTEGER," + // 4: month
                "\"DAY\" INTEGER," + // 5: day
                "\"MAX_BP\" INTEGER," + // 6: max_bp
                "\"MINUTE_OFFSET\" INTEGER," + // 7: minute_offset
                "\"SLEEP_AVG_BP\" INTEGER," + // 8: sleep_avg_bp
                "\"DATE\" INTEGER);"); // 9: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEALTH_BLOOD_PRESSED\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HealthBloodPressed entity) {
        // A reused statement keeps its earlier bindings; clearing first makes each null field that
        // is skipped below bind as NULL instead of the previous entity's value.
        stmt.clearBindings();
        // SQL parameters are 1-based, so each bind index is the ordinal plus one: dId, ordinal 0,
        // goes to ?1.
        stmt.bindLong(1, entity.getDId());
 
        Boolean isUpload = entity.getIsUpload();
        if (isUpload != null) {
            // true binds 1 and false binds 0; readEntity turns any nonzero stored value back into
            // true.
            stmt.bindLong(2, isUpload ? 1L: 0L);
        }
        stmt.bindLong(3, entity.getBloodPressedDataId());
 
        Integer year = entity.getYear();
        if (year != null) {
            // Example: year has ordinal 3, so it binds to ?4 and is read back from cursor column
            // offset + 3.
            stmt.bindLong(4, year);
        }
 
        Integer month = entity.getMonth();
        if (month != null) {
            stmt.bindLong(5, month);
        }
 
        Integer day = entity.getDay();
        if (day != null) {
            stmt.bindLong(6, day);
        }
 
        Integer max_bp = entity.getMax_bp();
        if (max_bp != null) {
            stmt.bindLong(7, max_bp);
        }
 
        Integer minute_offset = entity.getMinute_offset();
        if (minute_offset != null) {
            stmt.bindLong(8, minute_offset);
        }
 
        Integer sleep_avg_bp = entity.getSleep_avg_bp();
        if (sleep_avg_bp != null) {
            stmt.bindLong(9, sleep_avg_bp);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            // A Date whose getTime() is 5000 stores 5000, and readEntity rebuilds it with new
            // Date(5000).
            stmt.bindLong(10, date.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so there is nothing to read as a key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public HealthBloodPressed readEntity(Cursor cursor, int offset) {
        // Column i of this entity is read at offset + i, so the entity's columns may start partway
        // through a wider row; nullable columns are tested with isNull first because getInt and
        // getLong cannot return null.
        HealthBloodPressed entity = new HealthBloodPressed( //
            cursor.getLong(offset + 0), // dId
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // isUpload
            cursor.getLong(offset + 2), // bloodPressedDataId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // year
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // month
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // day
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // max_bp
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // minute_offset
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // sleep_avg_bp
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HealthBloodPressed entity, int offset) {
        // Fills an existing object with the same index mapping as the constructor path,
        // overwriting every field, including with null.
        entity.setDId(cursor.getLong(offset + 0));
        entity.setIsUpload(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setBloodPressedDataId(cursor.getLong(offset + 2));
        entity.setYear(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMonth(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDay(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMax_bp(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setMinute_offset(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSleep_avg_bp(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(HealthBloodPressed entity, long rowId) {
        // With no key property, the rowId SQLite assigns on insert is not stored on the entity.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(HealthBloodPressed entity) {
        // Null for every entity, since no column serves as the key.
        return null;
    }    
    
    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
