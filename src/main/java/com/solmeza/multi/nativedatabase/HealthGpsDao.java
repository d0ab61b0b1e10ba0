/*
 * Maps HealthGps objects to rows of the HEALTH_GPS SQLite table through greenDAO's AbstractDao,
 * using Void as the key type because the table has no primary key. createTable and dropTable
 * manage the schema. bindValues fills statements from an entity, and the two readEntity methods
 * turn cursor rows back into objects. All of these depend on one column order, D_ID through DATE
 * at positions 0 to 8, which the Properties constants also record; changing one place without the
 * others moves values into the wrong fields.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HEALTH_GPS".
*/
public class HealthGpsDao extends AbstractDao<HealthGps, Void> {

    /**
     * Holds the same text as the literal in createTable and dropTable, but that SQL does not read
     * this constant, so renaming one does not rename the other.
     */
    public static final String TABLENAME = "HEALTH_GPS";

    /**
     * Properties of entity HealthGps.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the column ordinal, Java type, field name, a false primary-key flag
         * and the column name. The ordinals must stay in step with createTable, bindValues and
         * readEntity.
         */
        public final static Property DId = new Property(0, long.class, "dId", false, "D_ID");
        public final static Property Year = new Property(1, int.class, "year", false, "YEAR");
        public final static Property Month = new Property(2, int.class, "month", false, "MONTH");
        public final static Property Day = new Property(3, int.class, "day", false, "DAY");
        public final static Property Hour = new Property(4, int.class, "hour", false, "HOUR");
        public final static Property Minute = new Property(5, int.class, "minute", false, "MINUTE");
        public final static Property Second = new Property(6, int.class, "second", false, "SECOND");
        public final static Property Data_interval = new Property(7, int.class, "data_interval", false, "DATA_INTERVAL");
        public final static Property Date = new Property(8, long.class, "date", false, "DATE");
    };


    /**
     * Builds the DAO from the config alone; the second constructor also hands the owning
     * DaoSession to AbstractDao.
     */
    public HealthGpsDao(DaoConfig config) {
        super(config);
    }
    
    public HealthGpsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "HEALTH_GPS", so
        // calling it again leaves an existing table alone. With false, SQLite rejects a second
        // call because the table already exists, and execSQL throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HEALTH_GPS\" (" + //
                "\"D_ID\" INTEGER NOT NULL ," + // 0: dId
                "\"YEAR\" INTEGER NOT NULL ," + // 1: year
                "\"MONTH\" INTEGER NOT NULL ," + // 2: month
                "\"DAY\" INTEGER NOT NULL ," + // 3: day
                "\"HOUR\" INTEGER NOT NULL ," + // 4: hour
                "\"MINUTE\" INTEGER NOT NULL ," + // 5: minute
                "\"SECOND\" INTEGER NOT NULL ," + // 6: second
                "\"DATA_INTERVAL\" INTEGER NOT NULL ," + // 7: data_interval
                "\"DATE\" INTEGER NOT NULL );"); // 8: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; with true that case
        // is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEALTH_GPS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HealthGps entity) {
        // Resets every parameter to NULL first, so nothing bound earlier on this statement object
        // can leak into this row.
        stmt.clearBindings();
        // SQLite parameters are 1-based, so field 0 (dId) binds at 1 and date binds at 9. The int
        // fields widen to long for bindLong, and all nine must be bound because every column is
        // NOT NULL.
        stmt.bindLong(1, entity.getDId());
        stmt.bindLong(2, entity.getYear());
        stmt.bindLong(3, entity.getMonth());
        stmt.bindLong(4, entity.getDay());
        stmt.bindLong(5, entity.getHour());
        stmt.bindLong(6, entity.getMinute());
        stmt.bindLong(7, entity.getSecond());
        stmt.bindLong(8, entity.getData_interval());
        stmt.bindLong(9, entity.getDate());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so nothing is read and null is returned for every row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public HealthGps readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so column n is read at
        // offset + n. With offset 0, date comes from index 8.
        HealthGps entity = new HealthGps( //
            cursor.getLong(offset + 0), // dId
            cursor.getInt(offset + 1), // year
            cursor.getInt(offset + 2), // month
            cursor.getInt(offset + 3), // day
            cursor.getInt(offset + 4), // hour
            cursor.getInt(offset + 5), // minute
            cursor.getInt(offset + 6), // second
            cursor.getInt(offset + 7), // data_interval
            cursor.getLong(offset + 8) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HealthGps entity, int offset) {
        // Overwrites all nine fields of the given instance using the same offset + n indexes as
        // the constructor-based overload, so the two must change together.
        entity.setDId(cursor.getLong(offset + 0));
        entity.setYear(cursor.getInt(offset + 1));
        entity.setMonth(cursor.getInt(offset + 2));
        entity.setDay(cursor.getInt(offset + 3));
        entity.setHour(cursor.getInt(offset + 4));
        entity.setMinute(cursor.getInt(offset + 5));
        entity.setSecond(cursor.getInt(offset + 6));
        entity.setData_interval(cursor.getInt(offset + 7));
        entity.setDate(cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(HealthGps entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(HealthGps entity) {
        // HealthGps has no key field, so every entity reports null.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true, telling AbstractDao that HealthGps entities may be updated.
        return true;
    }
    
}
