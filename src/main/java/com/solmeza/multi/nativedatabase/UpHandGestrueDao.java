/*
 * Stores UpHandGestrue objects in the SQLite table UP_HAND_GESTRUE through greenDAO, with D_ID as
 * primary key. bindValues and both readEntity methods use the same three-column order, and the
 * boolean onOff is turned into an integer when written and back into a boolean when read.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "UP_HAND_GESTRUE".
*/
public class UpHandGestrueDao extends AbstractDao<UpHandGestrue, Long> {

    public static final String TABLENAME = "UP_HAND_GESTRUE";

    /**
     * Properties of entity UpHandGestrue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property DId = new Property(0, long.class, "dId", true, "D_ID");
        /**
         * SQLite has no boolean column type, so ON_OFF is declared INTEGER in createTable and
         * converted in bindValues and readEntity.
         */
        public final static Property OnOff = new Property(1, boolean.class, "onOff", false, "ON_OFF");
        public final static Property ShowSecond = new Property(2, int.class, "showSecond", false, "SHOW_SECOND");
    };


    public UpHandGestrueDao(DaoConfig config) {
        super(config);
    }
    
    public UpHandGestrueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"UP_HAND_GESTRUE\" (" + //
                "\"D_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: dId
                "\"ON_OFF\" INTEGER NOT NULL ," + // 1: onOff
                "\"SHOW_SECOND\" INTEGER NOT NULL );"); // 2: showSecond
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UP_HAND_GESTRUE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UpHandGestrue entity) {
        // Clears values left from the previous use of this reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getDId());
        // true is stored as 1 and false as 0.
        stmt.bindLong(2, entity.getOnOff() ? 1L: 0L);
        stmt.bindLong(3, entity.getShowSecond());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where D_ID sits in the cursor row; ON_OFF and SHOW_SECOND follow at offset+1
        // and offset+2.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UpHandGestrue readEntity(Cursor cursor, int offset) {
        // The onOff column is read with getShort and compared with 0, so a stored 1 or any other
        // nonzero number gives true and only 0 gives false.
        UpHandGestrue entity = new UpHandGestrue( //
            cursor.getLong(offset + 0), // dId
            cursor.getShort(offset + 1) != 0, // onOff
            cursor.getInt(offset + 2) // showSecond
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UpHandGestrue entity, int offset) {
        entity.setDId(cursor.getLong(offset + 0));
        entity.setOnOff(cursor.getShort(offset + 1) != 0);
        entity.setShowSecond(cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UpHandGestrue entity, long rowId) {
        // D_ID as an INTEGER PRIMARY KEY is the row id, so setting it here keeps the object's key
        // equal to the stored one.
        entity.setDId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UpHandGestrue entity) {
        // A null entity gives a null key.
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
