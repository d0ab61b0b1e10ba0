/*
 * Persists HealthBloodPressedItemAvg objects in a four-column SQLite table for greenDAO's
 * AbstractDao: bindValues writes an entity's fields into a prepared statement, and the two
 * readEntity methods turn a cursor row back into an entity. Only the id column is required; the
 * two Integer averages and the Date may be null and are stored as NULL. Property ordinals, CREATE
 * TABLE column order, bind indexes and cursor positions share one order and must be edited
 * together. The key type is Void and no property is a primary key, so the key methods return null.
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
 * DAO for table "HEALTH_BLOOD_PRESSED_ITEM_AVG".
*/
public class HealthBloodPressedItemAvgDao extends AbstractDao<HealthBloodPressedItemAvg, Void> {

    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "HEALTH_BLOOD_PRESSED_ITEM_AVG";

    /**
     * Properties of entity HealthBloodPressedItemAvg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primitive long, hence NOT NULL in the schema and bound unconditionally; despite the
         * name, it is not declared as a primary key.
         */
        public final static Property HealthBloodPressedItemAvgId = new Property(0, long.class, "healthBloodPressedItemAvgId", false, "HEALTH_BLOOD_PRESSED_ITEM_AVG_ID");
        public final static Property Dias_blood_avg = new Property(1, Integer.class, "dias_blood_avg", false, "DIAS_BLOOD_AVG");
        public final static Property Sys_blood_avg = new Property(2, Integer.class, "sys_blood_avg", false, "SYS_BLOOD_AVG");
        /**
         * Held as epoch milliseconds in an INTEGER column.
         */
        public final static Property Date = new Property(3, Date.class, "date", false, "DATE");
    };


    public HealthBloodPressedItemAvgDao(DaoConfig config) {
        super(config);
    }
    
    public HealthBloodPressedItemAvgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true lets this run safely against a database that already has the table; false
        // makes execSQL throw an SQLException there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HEALTH_BLOOD_PRESSED_ITEM_AVG\" (" + //
                "\"HEALTH_BLOOD_PRESSED_ITEM_AVG_ID\" INTEGER NOT NULL ," + // 0: healthBloodPressedItemAvgId
                "\"DIAS_BLOOD_AVG\" INTEGER," + // 1: dias_blood_avg
                "\"SYS_BLOOD_AVG\" INTEGER," + // 2: sys_blood_avg
                "\"DATE\" INTEGER);"); // 3: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEALTH_BLOOD_PRESSED_ITEM_AVG\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HealthBloodPressedItemAvg entity) {
        // Needed because the statement is reused: a null average skips its bind and must end up
        // NULL, not the value left by the previous entity.
        stmt.clearBindings();
        // Parameter ?1 holds ordinal 0; each later field uses its ordinal plus one.
        stmt.bindLong(1, entity.getHealthBloodPressedItemAvgId());
 
        Integer dias_blood_avg = entity.getDias_blood_avg();
        if (dias_blood_avg != null) {
            stmt.bindLong(2, dias_blood_avg);
        }
 
        Integer sys_blood_avg = entity.getSys_blood_avg();
        if (sys_blood_avg != null) {
            stmt.bindLong(3, sys_blood_avg);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            // Example: getTime() of 5000 binds 5000 to ?4, read back from column offset + 3 as new
            // Date(5000).
            stmt.bindLong(4, date.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so no key can be taken from the row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public HealthBloodPressedItemAvg readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row; each NULL column
        // stays null instead of becoming 0, because of the isNull checks.
        HealthBloodPressedItemAvg entity = new HealthBloodPressedItemAvg( //
            cursor.getLong(offset + 0), // healthBloodPressedItemAvgId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // dias_blood_avg
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sys_blood_avg
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HealthBloodPressedItemAvg entity, int offset) {
        // Overwrites all four fields of the given object, using the same column positions as the
        // method above.
        entity.setHealthBloodPressedItemAvgId(cursor.getLong(offset + 0));
        entity.setDias_blood_avg(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSys_blood_avg(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(HealthBloodPressedItemAvg entity, long rowId) {
        // The rowId from the insert is discarded; there is no key field to hold it.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(HealthBloodPressedItemAvg entity) {
        // Always null: the entity has no key to return.
        return null;
    }    
    
    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
