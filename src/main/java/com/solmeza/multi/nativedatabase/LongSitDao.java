/*
 * Maps LongSit objects to the seven-column LONG_SIT table for the greenDAO base class. Static
 * createTable and dropTable manage the schema and run before any row operation. Writes pass the
 * entity's fields through bindValues into an insert statement, and reads go through the two
 * readEntity methods. The packed repetitions word is stored and read as a plain integer, so the
 * bit layout from LongSit.tobytes survives a round trip unchanged. The key D_ID connects readKey,
 * getKey and updateKeyAfterInsert.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LONG_SIT".
*/
public class LongSitDao extends AbstractDao<LongSit, Long> {

    public static final String TABLENAME = "LONG_SIT";

    /**
     * Properties of entity LongSit.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 6 must follow the column order of createTable and the cursor offsets that
         * readEntity uses.
         */
        public final static Property DId = new Property(0, long.class, "dId", true, "D_ID");
        public final static Property StartHour = new Property(1, int.class, "startHour", false, "START_HOUR");
        public final static Property StartMinute = new Property(2, int.class, "startMinute", false, "START_MINUTE");
        public final static Property EndHour = new Property(3, int.class, "endHour", false, "END_HOUR");
        public final static Property EndMinute = new Property(4, int.class, "endMinute", false, "END_MINUTE");
        public final static Property Interval = new Property(5, int.class, "interval", false, "INTERVAL");
        /**
         * This column holds the packed switch-and-weekday bits, so a query on it compares whole
         * integers, not single days.
         */
        public final static Property Repetitions = new Property(6, int.class, "repetitions", false, "REPETITIONS");
    };


    public LongSitDao(DaoConfig config) {
        super(config);
    }
    
    public LongSitDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // False makes execSQL throw if LONG_SIT already exists; true skips creation in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // D_ID is INTEGER PRIMARY KEY and so acts as the SQLite row id; every other column is NOT
        // NULL, which every int field satisfies.
        db.execSQL("CREATE TABLE " + constraint + "\"LONG_SIT\" (" + //
                "\"D_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: dId
                "\"START_HOUR\" INTEGER NOT NULL ," + // 1: startHour
                "\"START_MINUTE\" INTEGER NOT NULL ," + // 2: startMinute
                "\"END_HOUR\" INTEGER NOT NULL ," + // 3: endHour
                "\"END_MINUTE\" INTEGER NOT NULL ," + // 4: endMinute
                "\"INTERVAL\" INTEGER NOT NULL ," + // 5: interval
                "\"REPETITIONS\" INTEGER NOT NULL );"); // 6: repetitions
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LONG_SIT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LongSit entity) {
        // Removes any values bound by an earlier use of the statement.
        stmt.clearBindings();
        // Bind indices are the property ordinals plus one, for example StartHour, ordinal 1, binds
        // at 2; the key is bound too, so the row keeps the entity's dId.
        stmt.bindLong(1, entity.getDId());
        stmt.bindLong(2, entity.getStartHour());
        stmt.bindLong(3, entity.getStartMinute());
        stmt.bindLong(4, entity.getEndHour());
        stmt.bindLong(5, entity.getEndMinute());
        stmt.bindLong(6, entity.getInterval());
        // The bit word is bound as is; a value of 11 is stored as 11 and read back as 11.
        stmt.bindLong(7, entity.getRepetitions());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset points at the first of this entity's seven columns in the row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LongSit readEntity(Cursor cursor, int offset) {
        // Four time fields and the interval are adjacent ints, so any shift in column order would
        // swap them without an error.
        LongSit entity = new LongSit( //
            cursor.getLong(offset + 0), // dId
            cursor.getInt(offset + 1), // startHour
            cursor.getInt(offset + 2), // startMinute
            cursor.getInt(offset + 3), // endHour
            cursor.getInt(offset + 4), // endMinute
            cursor.getInt(offset + 5), // interval
            cursor.getInt(offset + 6) // repetitions
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LongSit entity, int offset) {
        // Refills every field of the given object from the row instead of creating a new one.
        entity.setDId(cursor.getLong(offset + 0));
        entity.setStartHour(cursor.getInt(offset + 1));
        entity.setStartMinute(cursor.getInt(offset + 2));
        entity.setEndHour(cursor.getInt(offset + 3));
        entity.setEndMinute(cursor.getInt(offset + 4));
        entity.setInterval(cursor.getInt(offset + 5));
        entity.setRepetitions(cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LongSit entity, long rowId) {
        // The reported row id equals the bound dId, because D_ID is the row id.
        entity.setDId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LongSit entity) {
        // Only a null entity returns null; any other entity yields its primitive dId, including 0.
        if(entity != null) {
            return entity.getDId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class write the key back after an insert through
        // updateKeyAfterInsert.
        return true;
    }
    
}
