/*
 * Maps DoNotDisturb entities to the DO_NOT_DISTURB table for greenDAO, with dId as the primary
 * key. bindValues writes an entity into a statement, readEntity builds a new entity or refills an
 * existing one from a cursor row, and the key methods give greenDAO the dId. Property ordinals,
 * CREATE TABLE column order, bind indices (ordinal plus one) and cursor offsets all follow one
 * order, so a column change must touch all of them.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DO_NOT_DISTURB".
*/
public class DoNotDisturbDao extends AbstractDao<DoNotDisturb, Long> {

    public static final String TABLENAME = "DO_NOT_DISTURB";

    /**
     * Properties of entity DoNotDisturb.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property DId = new Property(0, long.class, "dId", true, "D_ID");
        /**
         * Declared as boolean but stored in an INTEGER column that holds 1 or 0.
         */
        public final static Property OnOff = new Property(1, boolean.class, "onOff", false, "ON_OFF");
        public final static Property StartHour = new Property(2, int.class, "startHour", false, "START_HOUR");
        public final static Property StartMinute = new Property(3, int.class, "startMinute", false, "START_MINUTE");
        public final static Property EndHour = new Property(4, int.class, "endHour", false, "END_HOUR");
        public final static Property EndMinute = new Property(5, int.class, "endMinute", false, "END_MINUTE");
    };


    public DoNotDisturbDao(DaoConfig config) {
        super(config);
    }
    
    public DoNotDisturbDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS turns a repeat call into a no-op; without it a second call throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is NOT NULL, matching the primitive entity fields, so bindValues never
        // skips a slot.
        db.execSQL("CREATE TABLE " + constraint + "\"DO_NOT_DISTURB\" (" + //
                "\"D_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: dId
                "\"ON_OFF\" INTEGER NOT NULL ," + // 1: onOff
                "\"START_HOUR\" INTEGER NOT NULL ," + // 2: startHour
                "\"START_MINUTE\" INTEGER NOT NULL ," + // 3: startMinute
                "\"END_HOUR\" INTEGER NOT NULL ," + // 4: endHour
                "\"END_MINUTE\" INTEGER NOT NULL );"); // 5: endMinute
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DO_NOT_DISTURB\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DoNotDisturb entity) {
        // Clears values left from the statement's previous use before binding.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getDId());
        // True binds 1 and false binds 0; reading treats any nonzero value as true.
        stmt.bindLong(2, entity.getOnOff() ? 1L: 0L);
        stmt.bindLong(3, entity.getStartHour());
        stmt.bindLong(4, entity.getStartMinute());
        stmt.bindLong(5, entity.getEndHour());
        stmt.bindLong(6, entity.getEndMinute());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DoNotDisturb readEntity(Cursor cursor, int offset) {
        // getShort(...) != 0 turns the stored value back into a boolean, so 1 becomes true and 0
        // becomes false.
        DoNotDisturb entity = new DoNotDisturb( //
            cursor.getLong(offset + 0), // dId
            cursor.getShort(offset + 1) != 0, // onOff
            cursor.getInt(offset + 2), // startHour
            cursor.getInt(offset + 3), // startMinute
            cursor.getInt(offset + 4), // endHour
            cursor.getInt(offset + 5) // endMinute
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DoNotDisturb entity, int offset) {
        // Uses the same offsets as the constructor version but fills an existing object in place.
        entity.setDId(cursor.getLong(offset + 0));
        entity.setOnOff(cursor.getShort(offset + 1) != 0);
        entity.setStartHour(cursor.getInt(offset + 2));
        entity.setStartMinute(cursor.getInt(offset + 3));
        entity.setEndHour(cursor.getInt(offset + 4));
        entity.setEndMinute(cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DoNotDisturb entity, long rowId) {
        // D_ID is INTEGER PRIMARY KEY, so the row id equals the bound dId; inserting dId 3 returns
        // 3.
        entity.setDId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DoNotDisturb entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getDId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True permits greenDAO update operations for this entity.
        return true;
    }
    
}
