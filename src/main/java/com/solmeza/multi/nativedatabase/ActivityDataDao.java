/*
 * Maps ActivityData objects to rows of the ACTIVITY_DATA table through greenDAO. greenDAO calls
 * bindValues when writing and the readEntity methods when turning cursor rows into objects. The
 * table has no primary key column, so the key type is Void and every key hook returns null. Column
 * order is fixed by the Properties ordinals: D_ID, DATE, then the nullable ACTIVITY_DATA text.
 * createTable, bindValues and both readers must keep that order in step.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ACTIVITY_DATA".
*/
public class ActivityDataDao extends AbstractDao<ActivityData, Void> {

    public static final String TABLENAME = "ACTIVITY_DATA";

    /**
     * Properties of entity ActivityData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 here is column index 0 in cursors and bind index 1 in statements, and the
         * false flag marks it as not a primary key.
         */
        public final static Property DId = new Property(0, long.class, "dId", false, "D_ID");
        public final static Property Date = new Property(1, long.class, "date", false, "DATE");
        public final static Property ActivityData = new Property(2, String.class, "activityData", false, "ACTIVITY_DATA");
    };


    public ActivityDataDao(DaoConfig config) {
        super(config);
    }
    
    public ActivityDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ACTIVITY_DATA\" (" + //
                "\"D_ID\" INTEGER NOT NULL ," + // 0: dId
                "\"DATE\" INTEGER NOT NULL ," + // 1: date
                "\"ACTIVITY_DATA\" TEXT);"); // 2: activityData
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACTIVITY_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ActivityData entity) {
        // Clearing first matters because a null activityData leaves index 3 unbound. Without it, a
        // reused statement would keep the text from the previous entity instead of writing NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getDId());
        stmt.bindLong(2, entity.getDate());
 
        String activityData = entity.getActivityData();
        if (activityData != null) {
            stmt.bindString(3, activityData);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ActivityData readEntity(Cursor cursor, int offset) {
        // Reads start at offset so the columns can sit after others in a wider cursor; with offset
        // 3, dId comes from column 3 and activityData from column 5. An SQL NULL text becomes a
        // Java null.
        ActivityData entity = new ActivityData( //
            cursor.getLong(offset + 0), // dId
            cursor.getLong(offset + 1), // date
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // activityData
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActivityData entity, int offset) {
        // Fills an existing object in place, using the same column mapping as the constructing
        // reader.
        entity.setDId(cursor.getLong(offset + 0));
        entity.setDate(cursor.getLong(offset + 1));
        entity.setActivityData(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ActivityData entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ActivityData entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
