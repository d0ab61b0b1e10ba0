/*
 * Maps AntilostInfos objects to the ANTILOST_INFOS table through greenDAO, with D_ID as a Long
 * primary key. bindValues writes the eight fields in column order, readKey and getKey expose the
 * id, and the readEntity methods rebuild objects from a cursor starting at a given offset. After
 * an insert, updateKeyAfterInsert copies the new row id back into the entity, so the object and
 * its row share one id from then on.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ANTILOST_INFOS".
*/
public class AntilostInfosDao extends AbstractDao<AntilostInfos, Long> {

    public static final String TABLENAME = "ANTILOST_INFOS";

    /**
     * Properties of entity AntilostInfos.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks dId as the primary key, which is why readKey reads column offset +
         * 0.
         */
        public final static Property DId = new Property(0, long.class, "dId", true, "D_ID");
        public final static Property Mode = new Property(1, int.class, "mode", false, "MODE");
        public final static Property Rss = new Property(2, int.class, "rss", false, "RSS");
        public final static Property Anti_delay = new Property(3, int.class, "anti_delay", false, "ANTI_DELAY");
        public final static Property BattStatus = new Property(4, int.class, "battStatus", false, "BATT_STATUS");
        public final static Property Is_disconnect_anti = new Property(5, int.class, "is_disconnect_anti", false, "IS_DISCONNECT_ANTI");
        public final static Property Anti_disconnect_delay = new Property(6, int.class, "anti_disconnect_delay", false, "ANTI_DISCONNECT_DELAY");
        public final static Property Repetitions = new Property(7, int.class, "repetitions", false, "REPETITIONS");
    };


    public AntilostInfosDao(DaoConfig config) {
        super(config);
    }
    
    public AntilostInfosDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column is SQLite's alias for the rowid, so D_ID and the row id
        // are one value.
        db.execSQL("CREATE TABLE " + constraint + "\"ANTILOST_INFOS\" (" + //
                "\"D_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: dId
                "\"MODE\" INTEGER NOT NULL ," + // 1: mode
                "\"RSS\" INTEGER NOT NULL ," + // 2: rss
                "\"ANTI_DELAY\" INTEGER NOT NULL ," + // 3: anti_delay
                "\"BATT_STATUS\" INTEGER NOT NULL ," + // 4: battStatus
                "\"IS_DISCONNECT_ANTI\" INTEGER NOT NULL ," + // 5: is_disconnect_anti
                "\"ANTI_DISCONNECT_DELAY\" INTEGER NOT NULL ," + // 6: anti_disconnect_delay
                "\"REPETITIONS\" INTEGER NOT NULL );"); // 7: repetitions
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANTILOST_INFOS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AntilostInfos entity) {
        stmt.clearBindings();
        // dId is a primitive long, so it is always bound, even when it is 0. The row then takes
        // exactly that id rather than a generated one, and a plain insert with an existing dId
        // conflicts on the primary key.
        stmt.bindLong(1, entity.getDId());
        stmt.bindLong(2, entity.getMode());
        stmt.bindLong(3, entity.getRss());
        stmt.bindLong(4, entity.getAnti_delay());
        stmt.bindLong(5, entity.getBattStatus());
        stmt.bindLong(6, entity.getIs_disconnect_anti());
        stmt.bindLong(7, entity.getAnti_disconnect_delay());
        stmt.bindLong(8, entity.getRepetitions());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AntilostInfos readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, so the AntilostInfos constructor must keep its
        // parameters in the same order as the Properties ordinals.
        AntilostInfos entity = new AntilostInfos( //
            cursor.getLong(offset + 0), // dId
            cursor.getInt(offset + 1), // mode
            cursor.getInt(offset + 2), // rss
            cursor.getInt(offset + 3), // anti_delay
            cursor.getInt(offset + 4), // battStatus
            cursor.getInt(offset + 5), // is_disconnect_anti
            cursor.getInt(offset + 6), // anti_disconnect_delay
            cursor.getInt(offset + 7) // repetitions
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AntilostInfos entity, int offset) {
        entity.setDId(cursor.getLong(offset + 0));
        entity.setMode(cursor.getInt(offset + 1));
        entity.setRss(cursor.getInt(offset + 2));
        entity.setAnti_delay(cursor.getInt(offset + 3));
        entity.setBattStatus(cursor.getInt(offset + 4));
        entity.setIs_disconnect_anti(cursor.getInt(offset + 5));
        entity.setAnti_disconnect_delay(cursor.getInt(offset + 6));
        entity.setRepetitions(cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AntilostInfos entity, long rowId) {
        // Writes the row id that SQLite reports back into the entity, so getKey returns it
        // afterwards.
        entity.setDId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AntilostInfos entity) {
        // A null entity yields a null key instead of an exception.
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
