/*
 * Maps Userinfos objects to the SQLite table USERINFOS through greenDAO, with Void as the key type
 * because the table declares no primary key. Schema, binding and reading all use the same
 * ten-column order from USER_ID to SLEEP_DATA, but readKey and getKey always return null, so rows
 * come back only as query results and are not identified by any key.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USERINFOS".
*/
public class UserinfosDao extends AbstractDao<Userinfos, Void> {

    public static final String TABLENAME = "USERINFOS";

    /**
     * Properties of entity Userinfos.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Every property has its primary-key flag false, matching the CREATE statement, which
         * marks no column as a key.
         */
        public final static Property UserId = new Property(0, int.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property Year = new Property(2, int.class, "year", false, "YEAR");
        public final static Property Month = new Property(3, int.class, "month", false, "MONTH");
        public final static Property Day = new Property(4, int.class, "day", false, "DAY");
        public final static Property Weight = new Property(5, int.class, "weight", false, "WEIGHT");
        public final static Property Height = new Property(6, int.class, "height", false, "HEIGHT");
        public final static Property Gender = new Property(7, int.class, "gender", false, "GENDER");
        public final static Property SportData = new Property(8, int.class, "sportData", false, "SPORT_DATA");
        public final static Property SleepData = new Property(9, int.class, "sleepData", false, "SLEEP_DATA");
    };


    public UserinfosDao(DaoConfig config) {
        super(config);
    }
    
    public UserinfosDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without a declared key SQLite still keeps an internal row id, but updateKeyAfterInsert
        // discards it, so no object learns which row it was saved to.
        db.execSQL("CREATE TABLE " + constraint + "\"USERINFOS\" (" + //
                "\"USER_ID\" INTEGER NOT NULL ," + // 0: userId
                "\"USER_NAME\" TEXT ," + // 1: userName
                "\"YEAR\" INTEGER NOT NULL ," + // 2: year
                "\"MONTH\" INTEGER NOT NULL ," + // 3: month
                "\"DAY\" INTEGER NOT NULL ," + // 4: day
                "\"WEIGHT\" INTEGER NOT NULL ," + // 5: weight
                "\"HEIGHT\" INTEGER NOT NULL ," + // 6: height
                "\"GENDER\" INTEGER NOT NULL ," + // 7: gender
                "\"SPORT_DATA\" INTEGER NOT NULL ," + // 8: sportData
                "\"SLEEP_DATA\" INTEGER NOT NULL );"); // 9: sleepData
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true tolerates a missing table; false lets execSQL fail when USERINFOS is
        // absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USERINFOS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Userinfos entity) {
        // Clearing first means a null userName leaves parameter 2 NULL instead of keeping the name
        // bound for the previous entity.
        stmt.clearBindings();
        // No key column comes first here; USER_ID simply takes parameter 1 and the other nine
        // fields follow in column order.
        stmt.bindLong(1, entity.getUserId());
        String userName = entity.getUserName();
        // A null userName is skipped and so stays NULL; every other field is a primitive and is
        // always bound.
        if (userName != null) {
            stmt.bindString(2, userName);
        }
        stmt.bindLong(3, entity.getYear());
        stmt.bindLong(4, entity.getMonth());
        stmt.bindLong(5, entity.getDay());
        stmt.bindLong(6, entity.getWeight());
        stmt.bindLong(7, entity.getHeight());
        stmt.bindLong(8, entity.getGender());
        stmt.bindLong(9, entity.getSportData());
        stmt.bindLong(10, entity.getSleepData());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column the cursor offset is ignored and null is returned for every row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Userinfos readEntity(Cursor cursor, int offset) {
        // Only column offset+1 is tested with isNull, so a stored NULL name comes back as null
        // while the int columns are read directly.
        Userinfos entity = new Userinfos( //
            cursor.getInt(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.getInt(offset + 2), // year
            cursor.getInt(offset + 3), // month
            cursor.getInt(offset + 4), // day
            cursor.getInt(offset + 5), // weight
            cursor.getInt(offset + 6), // height
            cursor.getInt(offset + 7), // gender
            cursor.getInt(offset + 8), // sportData
            cursor.getInt(offset + 9) // sleepData
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Userinfos entity, int offset) {
        // Refills an existing object from the row, in the same order as the constructor call
        // above.
        entity.setUserId(cursor.getInt(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setYear(cursor.getInt(offset + 2));
        entity.setMonth(cursor.getInt(offset + 3));
        entity.setDay(cursor.getInt(offset + 4));
        entity.setWeight(cursor.getInt(offset + 5));
        entity.setHeight(cursor.getInt(offset + 6));
        entity.setGender(cursor.getInt(offset + 7));
        entity.setSportData(cursor.getInt(offset + 8));
        entity.setSleepData(cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Userinfos entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Userinfos entity) {
        // Returns null even for a non-null entity, so greenDAO has no key with which to address
        // the row this object came from.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
