/*
 * Saves UserDeivce objects in the SQLite table USER_DEIVCE through greenDAO. The key ID is
 * autoincremented, so an object inserted with a null id gets its value from the database and
 * updateKeyAfterInsert writes it back; bindValues and both readers keep ID, USER_ID, MAC_ADDRESS
 * in that order.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_DEIVCE".
*/
public class UserDeivceDao extends AbstractDao<UserDeivce, Long> {

    public static final String TABLENAME = "USER_DEIVCE";

    /**
     * Properties of entity UserDeivce.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property UserId = new Property(1, int.class, "userId", false, "USER_ID");
        public final static Property MacAddress = new Property(2, String.class, "macAddress", false, "MAC_ADDRESS");
    };


    public UserDeivceDao(DaoConfig config) {
        super(config);
    }
    
    public UserDeivceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before in this table, even
        // after rows are deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_DEIVCE\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"MAC_ADDRESS\" TEXT );"); // 2: macAddress
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_DEIVCE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserDeivce entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound, and since clearBindings reset every parameter to NULL the
        // insert lets SQLite choose the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        String macAddress = entity.getMacAddress();
        // A null macAddress likewise stays NULL, which the TEXT column allows because it has no
        // NOT NULL.
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is tested with isNull first so a NULL column yields a null Long rather than a
        // number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserDeivce readEntity(Cursor cursor, int offset) {
        UserDeivce entity = new UserDeivce( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // macAddress
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserDeivce entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getInt(offset + 1));
        entity.setMacAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserDeivce entity, long rowId) {
        // Copies the database-assigned row id into the object; for example the first insert into a
        // new table sets id to 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserDeivce entity) {
        // A null entity gives null, and so does an object not yet inserted whose id is still null.
        if(entity != null) {
            return entity.getId();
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
