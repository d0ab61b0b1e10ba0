/*
 * Maps DisplayMode entities to the DISPLAY_MODE table, which has two integer columns: D_ID as the
 * primary key and MODE. The class creates and drops that table and converts between rows and
 * entity objects for the greenDAO base class.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DisplayModeDao extends AbstractDao<DisplayMode, Long> {

    public static final String TABLENAME = "DISPLAY_MODE";

    /**
     * Properties of entity DisplayMode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DId = new Property(0, long.class, "dId", true, "D_ID");
        public final static Property Mode = new Property(1, int.class, "mode", false, "MODE");
    }


    public DisplayModeDao(DaoConfig config) {
        super(config);
    }

    public DisplayModeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "DISPLAY_MODE"
        // (...), so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DISPLAY_MODE\" (" +
                "\"D_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: dId
                "\"MODE\" INTEGER NOT NULL );"); // 1: mode
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DISPLAY_MODE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DisplayMode entity) {
        // Clearing first leaves no value from an earlier use of the statement; indexes 1 and 2 are
        // SQLite's 1-based positions for D_ID and MODE. dId is a primitive long, so it is always
        // bound, and 0 is stored as key 0.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getDId());
        stmt.bindLong(2, entity.getMode());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so offset + 0 is D_ID; with
        // offset 3 the key comes from column 3.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DisplayMode readEntity(Cursor cursor, int offset) {
        DisplayMode entity = new DisplayMode(
            cursor.getLong(offset + 0), // dId
            cursor.getInt(offset + 1) // mode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DisplayMode entity, int offset) {
        entity.setDId(cursor.getLong(offset + 0));
        entity.setMode(cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DisplayMode entity, long rowId) {
        // D_ID is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and rowId equals the stored
        // key, e.g. 7 for a row inserted with dId 7.
        entity.setDId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DisplayMode entity) {
        if(entity != null) {
            return entity.getDId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
