/*
 * Maps Units objects to the SQLite table UNITS for greenDAO: createTable and dropTable manage the
 * schema, bindValues writes an entity's ten fields into an insert or update statement, and the two
 * readEntity methods rebuild or refill an entity from a cursor row. They all rely on the same
 * column order, D_ID first and WEIGHT last, so a new field has to go in at the same position in
 * Properties, the CREATE statement, bindValues and both readers.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "UNITS".
*/
public class UnitsDao extends AbstractDao<Units, Long> {

    public static final String TABLENAME = "UNITS";

    /**
     * Properties of entity Units.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first number is the column's position in a row, the flag marks the primary key, and
         * the last string is the column name used in SQL.
         */
        public final static Property DId = new Property(0, long.class, "dId", true, "D_ID");
        public final static Property Mode = new Property(1, int.class, "mode", false, "MODE");
        public final static Property Dist = new Property(2, int.class, "dist", false, "DIST");
        public final static Property Stride = new Property(3, int.class, "stride", false, "STRIDE");
        public final static Property StrideRun = new Property(4, int.class, "strideRun", false, "STRIDE_RUN");
        public final static Property Language = new Property(5, int.class, "language", false, "LANGUAGE");
        public final static Property Temp = new Property(6, int.class, "temp", false, "TEMP");
        public final static Property TimeMode = new Property(7, int.class, "timeMode", false, "TIME_MODE");
        public final static Property WeekStartDate = new Property(8, int.class, "weekStartDate", false, "WEEK_START_DATE");
        public final static Property Weight = new Property(9, int.class, "weight", false, "WEIGHT");
    };


    public UnitsDao(DaoConfig config) {
        super(config);
    }
    
    public UnitsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "UNITS", so
        // calling it when the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"UNITS\" (" + //
                "\"D_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: dId
                "\"MODE\" INTEGER NOT NULL ," + // 1: mode
                "\"DIST\" INTEGER NOT NULL ," + // 2: dist
                "\"STRIDE\" INTEGER NOT NULL ," + // 3: stride
                "\"STRIDE_RUN\" INTEGER NOT NULL ," + // 4: strideRun
                "\"LANGUAGE\" INTEGER NOT NULL ," + // 5: language
                "\"TEMP\" INTEGER NOT NULL ," + // 6: temp
                "\"TIME_MODE\" INTEGER NOT NULL ," + // 7: timeMode
                "\"WEEK_START_DATE\" INTEGER NOT NULL ," + // 8: weekStartDate
                "\"WEIGHT\" INTEGER NOT NULL );"); // 9: weight
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UNITS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Units entity) {
        // Statements are reused, so the previous entity's bindings are cleared before the new
        // values go in.
        stmt.clearBindings();
        // Statement parameters count from 1 while Properties count from 0, so property n is bound
        // at index n+1; each int field is widened to long.
        stmt.bindLong(1, entity.getDId());
        stmt.bindLong(2, entity.getMode());
        stmt.bindLong(3, entity.getDist());
        stmt.bindLong(4, entity.getStride());
        stmt.bindLong(5, entity.getStrideRun());
        stmt.bindLong(6, entity.getLanguage());
        stmt.bindLong(7, entity.getTemp());
        stmt.bindLong(8, entity.getTimeMode());
        stmt.bindLong(9, entity.getWeekStartDate());
        stmt.bindLong(10, entity.getWeight());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of D_ID; the other nine columns follow at offset+1 to
        // offset+9, so a row can be read even when these columns do not start at index 0.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Units readEntity(Cursor cursor, int offset) {
        Units entity = new Units( //
            cursor.getLong(offset + 0), // dId
            cursor.getInt(offset + 1), // mode
            cursor.getInt(offset + 2), // dist
            cursor.getInt(offset + 3), // stride
            cursor.getInt(offset + 4), // strideRun
            cursor.getInt(offset + 5), // language
            cursor.getInt(offset + 6), // temp
            cursor.getInt(offset + 7), // timeMode
            cursor.getInt(offset + 8), // weekStartDate
            cursor.getInt(offset + 9) // weight
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Units entity, int offset) {
        // Refills an existing object in place, column for column in the same order as the
        // constructor call above.
        entity.setDId(cursor.getLong(offset + 0));
        entity.setMode(cursor.getInt(offset + 1));
        entity.setDist(cursor.getInt(offset + 2));
        entity.setStride(cursor.getInt(offset + 3));
        entity.setStrideRun(cursor.getInt(offset + 4));
        entity.setLanguage(cursor.getInt(offset + 5));
        entity.setTemp(cursor.getInt(offset + 6));
        entity.setTimeMode(cursor.getInt(offset + 7));
        entity.setWeekStartDate(cursor.getInt(offset + 8));
        entity.setWeight(cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Units entity, long rowId) {
        // Because D_ID is an INTEGER PRIMARY KEY it is the table's row id, so the returned rowId
        // equals the key that was bound.
        entity.setDId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Units entity) {
        // A null entity yields a null key instead of an exception; otherwise the primitive dId is
        // boxed.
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
