/*
 * Stores HealthBloodPressedItem objects in a seven-column SQLite table for greenDAO's AbstractDao,
 * with bindValues writing fields into a prepared statement and readEntity rebuilding objects from
 * cursor rows. Two Boolean fields are stored as INTEGER 1 or 0, the Date as epoch milliseconds,
 * and every column but the id may be NULL. Ordinals, schema column order, bind indexes and cursor
 * positions must stay in one order. The key type is Void and no property is a primary key, so the
 * key methods return null.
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
 * DAO for table "HEALTH_BLOOD_PRESSED_ITEM".
*/
public class HealthBloodPressedItemDao extends AbstractDao<HealthBloodPressedItem, Void> {

    /**
     * The SQL strings below repeat this name literally, so a rename must update them too.
     */
    public static final String TABLENAME = "HEALTH_BLOOD_PRESSED_ITEM";

    /**
     * Properties of entity HealthBloodPressedItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only NOT NULL column, because the field is a primitive long.
         */
        public final static Property BloodPressedDataItemId = new Property(0, long.class, "bloodPressedDataItemId", false, "BLOOD_PRESSED_DATA_ITEM_ID");
        public final static Property IsUpload = new Property(1, Boolean.class, "isUpload", false, "IS_UPLOAD");
        /**
         * OFFSET is a data column of the entity, unrelated to the cursor offset parameter of
         * readEntity.
         */
        public final static Property Offset = new Property(2, Integer.class, "offset", false, "OFFSET");
        public final static Property Dias_blood = new Property(3, Integer.class, "dias_blood", false, "DIAS_BLOOD");
        public final static Property Sys_blood = new Property(4, Integer.class, "sys_blood", false, "SYS_BLOOD");
        /**
         * Like isUpload, stored as 1, 0 or NULL.
         */
        public final static Property Is_app_save = new Property(5, Boolean.class, "is_app_save", false, "IS_APP_SAVE");
        /**
         * INTEGER holding the value of Date.getTime().
         */
        public final static Property Date = new Property(6, Date.class, "date", false, "DATE");
    };


    public HealthBloodPressedItemDao(DaoConfig config) {
        super(config);
    }
    
    public HealthBloodPressedItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // false makes execSQL throw an SQLException if the table exists; true makes the statement
        // a no-op in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the cursor positions used in readEntity: OFFSET is the third
        // column, read at offset + 2.
        db.execSQL("CREATE TABLE " + constraint + "\"HEALTH_BLOOD_PRESSED_ITEM\" (" + //
                "\"BLOOD_PRESSED_DATA_ITEM_ID\" INTEGER NOT NULL ," + // 0: bloodPressedDataItemId
                "\"IS_UPLOAD\" INTEGER," + // 1: isUpload
                "\"OFFSET\" INTEGER," + // 2: offset
                "\"DIAS_BLOOD\" INTEGER," + // 3: dias_blood
                "\"SYS_BLOOD\" INTEGER," + // 4: sys_blood
                "\"IS_APP_SAVE\" INTEGER," + // 5: is_app_save
                "\"DATE\" INTEGER);"); // 6: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEALTH_BLOOD_PRESSED_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HealthBloodPressedItem entity) {
        // The statement keeps bindings between entities; without this, a null field skipped below
        // would inherit the previous entity's value instead of NULL.
        stmt.clearBindings();
        // 1-based parameter: ordinal 0 binds to ?1, ordinal 6 (date) to ?7.
        stmt.bindLong(1, entity.getBloodPressedDataItemId());
 
        Boolean isUpload = entity.getIsUpload();
        if (isUpload != null) {
            // Any nonzero stored value reads back as true, so only 1 and 0 are written here.
            stmt.bindLong(2, isUpload ? 1L: 0L);
        }
 
        // This local holds the entity's OFFSET field, not a cursor position.
        Integer offset = entity.getOffset();
        if (offset != null) {
            stmt.bindLong(3, offset);
        }
 
        Integer dias_blood = entity.getDias_blood();
        if (dias_blood != null) {
            stmt.bindLong(4, dias_blood);
        }
 
        Integer sys_blood = entity.getSys_blood();
        if (sys_blood != null) {
            stmt.bindLong(5, sys_blood);
        }
 
        Boolean is_app_save = entity.getIs_app_save();
        if (is_app_save != null) {
            // Example: true binds 1 to ?6, and readEntity sees getShort(offset + 5) as 1, giving
            // true.
            stmt.bindLong(6, is_app_save ? 1L: 0L);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            // A getTime() of 5000 stores 5000, which readEntity turns back into new Date(5000).
            stmt.bindLong(7, date.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so nothing is read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public HealthBloodPressedItem readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, since getInt, getShort and getLong
        // cannot return null; column i is read at offset + i.
        HealthBloodPressedItem entity = new HealthBloodPressedItem( //
            cursor.getLong(offset + 0), // bloodPressedDataItemId
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // isUpload
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // offset
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // dias_blood
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sys_blood
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // is_app_save
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HealthBloodPressedItem entity, int offset) {
        // Reuses an existing object, assigning every field, including null for NULL columns.
        entity.setBloodPressedDataItemId(cursor.getLong(offset + 0));
        entity.setIsUpload(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setOffset(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDias_blood(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSys_blood(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        // Same nonzero-means-true decoding as isUpload.
        entity.setIs_app_save(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(HealthBloodPressedItem entity, long rowId) {
        // The rowId SQLite assigns is not written back, since the entity has no key field.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(HealthBloodPressedItem entity) {
        // Null for every entity: no column acts as the key.
        return null;
    }    
    
    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
