/*
 * Stores HealthGpsItem objects in the HEALTH_GPS_ITEM table through greenDAO's AbstractDao, again
 * with no primary key. createTable defines two INTEGER columns followed by two REAL columns.
 * bindValues writes them with bindLong then bindDouble, and both readEntity methods read them back
 * with getLong then getDouble at offset + 0 to offset + 3. Column order and the long/double split
 * must match across Properties, createTable, bindValues and both readEntity methods.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HEALTH_GPS_ITEM".
*/
public class HealthGpsItemDao extends AbstractDao<HealthGpsItem, Void> {

    /**
     * Holds the same text as the literal in createTable and dropTable, but that SQL does not read
     * this constant.
     */
    public static final String TABLENAME = "HEALTH_GPS_ITEM";

    /**
     * Properties of entity HealthGpsItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 3 match the column positions in createTable and the cursor indexes used by
         * readEntity.
         */
        public final static Property DId = new Property(0, long.class, "dId", false, "D_ID");
        public final static Property Date = new Property(1, long.class, "date", false, "DATE");
        public final static Property Longitude = new Property(2, double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(3, double.class, "latitude", false, "LATITUDE");
    };


    public HealthGpsItemDao(DaoConfig config) {
        super(config);
    }
    
    public HealthGpsItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // D_ID and DATE are INTEGER NOT NULL while LONGITUDE and LATITUDE are REAL NOT NULL. The
        // ifNotExists flag only adds or omits IF NOT EXISTS.
        db.execSQL("CREATE TABLE " + constraint + "\"HEALTH_GPS_ITEM\" (" + //
                "\"D_ID\" INTEGER NOT NULL ," + // 0: dId
                "\"DATE\" INTEGER NOT NULL ," + // 1: date
                "\"LONGITUDE\" REAL NOT NULL ," + // 2: longitude
                "\"LATITUDE\" REAL NOT NULL );"); // 3: latitude
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEALTH_GPS_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HealthGpsItem entity) {
        // Resets all four parameters to NULL so that no value from an earlier bind on this
        // statement survives.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getDId());
        stmt.bindLong(2, entity.getDate());
        // Coordinates bind as doubles into REAL columns, which keeps the fraction; a value such as
        // 113.95 would become 113 if it went through bindLong.
        stmt.bindDouble(3, entity.getLongitude());
        stmt.bindDouble(4, entity.getLatitude());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so nothing is read from the cursor and null is returned.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public HealthGpsItem readEntity(Cursor cursor, int offset) {
        // Reads column n at offset + n, as in HealthGpsDao; with offset 0, longitude comes from
        // index 2 and latitude from index 3.
        HealthGpsItem entity = new HealthGpsItem( //
            cursor.getLong(offset + 0), // dId
            cursor.getLong(offset + 1), // date
            cursor.getDouble(offset + 2), // longitude
            cursor.getDouble(offset + 3) // latitude
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HealthGpsItem entity, int offset) {
        // Overwrites all four fields of the given instance in place, using the same indexes as the
        // constructor-based overload.
        entity.setDId(cursor.getLong(offset + 0));
        entity.setDate(cursor.getLong(offset + 1));
        entity.setLongitude(cursor.getDouble(offset + 2));
        entity.setLatitude(cursor.getDouble(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(HealthGpsItem entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(HealthGpsItem entity) {
        // No key field exists, so every entity reports null.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
