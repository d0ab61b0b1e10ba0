/*
 * Maps HeartRateInterval objects to the HEART_RATE_INTERVAL SQLite table through the hooks that
 * the greenDAO base class calls for each insert, query and update. The static createTable and
 * dropTable methods build or remove the five-column schema, and the table must exist before any
 * other call reaches it. Writes go from entity to statement through bindValues, and reads go from
 * cursor to entity through the two readEntity methods. readKey, getKey and updateKeyAfterInsert
 * all work on the D_ID key. One column order ties together Properties, the CREATE statement, the
 * bind indices and the cursor offsets.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HEART_RATE_INTERVAL".
*/
public class HeartRateIntervalDao extends AbstractDao<HeartRateInterval, Long> {

    /**
     * The same name is written out again inside the SQL strings of createTable and dropTable
     * rather than built from this constant, so a rename must change all three.
     */
    public static final String TABLENAME = "HEART_RATE_INTERVAL";

    /**
     * Properties of entity HeartRateInterval.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag; every ordinal must equal the column's position
         * in createTable and its cursor offset, which is why the fields below run 0 to 4 in that
         * order.
         */
        public final static Property DId = new Property(0, long.class, "dId", true, "D_ID");
        public final static Property MaxValue = new Property(1, int.class, "maxValue", false, "MAX_VALUE");
        public final static Property LimintThreshold = new Property(2, int.class, "limintThreshold", false, "LIMINT_THRESHOLD");
        public final static Property AerobicThreshold = new Property(3, int.class, "aerobicThreshold", false, "AEROBIC_THRESHOLD");
        public final static Property BurnFatThreshold = new Property(4, int.class, "burnFatThreshold", false, "BURN_FAT_THRESHOLD");
    };


    public HeartRateIntervalDao(DaoConfig config) {
        super(config);
    }
    
    public HeartRateIntervalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws when the table already exists; with true, the
        // statement does nothing in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes D_ID the SQLite row id, so the id an insert reports is the
        // stored dId.
        db.execSQL("CREATE TABLE " + constraint + "\"HEART_RATE_INTERVAL\" (" + //
                "\"D_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: dId
                "\"MAX_VALUE\" INTEGER NOT NULL ," + // 1: maxValue
                "\"LIMINT_THRESHOLD\" INTEGER NOT NULL ," + // 2: limintThreshold
                "\"AEROBIC_THRESHOLD\" INTEGER NOT NULL ," + // 3: aerobicThreshold
                "\"BURN_FAT_THRESHOLD\" INTEGER NOT NULL );"); // 4: burnFatThreshold
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEART_RATE_INTERVAL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HeartRateInterval entity) {
        // Clearing first means no value from an earlier use of the same statement can remain
        // bound.
        stmt.clearBindings();
        // Placeholders are 1-based while ordinals are 0-based, so ordinal n binds at n + 1. The
        // key is bound as well, so an insert stores the entity's own dId, and a second plain
        // insert with that dId conflicts on the primary key.
        stmt.bindLong(1, entity.getDId());
        stmt.bindLong(2, entity.getMaxValue());
        stmt.bindLong(3, entity.getLimintThreshold());
        stmt.bindLong(4, entity.getAerobicThreshold());
        stmt.bindLong(5, entity.getBurnFatThreshold());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; D_ID always sits there.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HeartRateInterval readEntity(Cursor cursor, int offset) {
        // Values are passed by position; all four thresholds are ints, so a reordered column would
        // land in the wrong field without any error.
        HeartRateInterval entity = new HeartRateInterval( //
            cursor.getLong(offset + 0), // dId
            cursor.getInt(offset + 1), // maxValue
            cursor.getInt(offset + 2), // limintThreshold
            cursor.getInt(offset + 3), // aerobicThreshold
            cursor.getInt(offset + 4) // burnFatThreshold
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HeartRateInterval entity, int offset) {
        // Overwrites every field of an existing object instead of allocating a new one.
        entity.setDId(cursor.getLong(offset + 0));
        entity.setMaxValue(cursor.getInt(offset + 1));
        entity.setLimintThreshold(cursor.getInt(offset + 2));
        entity.setAerobicThreshold(cursor.getInt(offset + 3));
        entity.setBurnFatThreshold(cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HeartRateInterval entity, long rowId) {
        // Stores the row id the insert reported; since D_ID aliases the row id, it equals the dId
        // that bindValues sent.
        entity.setDId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HeartRateInterval entity) {
        // dId is a primitive, so every non-null entity yields a key, including 0; only a null
        // entity yields null.
        if(entity != null) {
            return entity.getDId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class call updateKeyAfterInsert after an insert.
        return true;
    }
    
}
