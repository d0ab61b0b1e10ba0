/*
 * Maps NoticeOnOff objects to the nine-column NOTICE_ON_OFF table for the greenDAO base class.
 * Each of the eight switches has no boolean column type in SQLite, so bindValues writes 1 or 0,
 * and both readEntity methods read a short and test it against zero. Static createTable and
 * dropTable manage the schema, and the table must exist before rows are written. One column order,
 * from V_KONTAKTE_ON_OFF at 1 to SNAPCHAT_ON_OFF at 8, must agree across Properties, the SQL, the
 * bind indices and the cursor offsets. The D_ID key connects readKey, getKey and
 * updateKeyAfterInsert.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NOTICE_ON_OFF".
*/
public class NoticeOnOffDao extends AbstractDao<NoticeOnOff, Long> {

    public static final String TABLENAME = "NOTICE_ON_OFF";

    /**
     * Properties of entity NoticeOnOff.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key; ordinals 1 to 8 are the switches in the same order as the entity's
         * constructor arguments.
         */
        public final static Property DId = new Property(0, long.class, "dId", true, "D_ID");
        public final static Property VKontakteOnOff = new Property(1, boolean.class, "vKontakteOnOff", false, "V_KONTAKTE_ON_OFF");
        public final static Property LineOnOff = new Property(2, boolean.class, "lineOnOff", false, "LINE_ON_OFF");
        public final static Property ViberOnOff = new Property(3, boolean.class, "viberOnOff", false, "VIBER_ON_OFF");
        public final static Property KakaoTalkOnOff = new Property(4, boolean.class, "kakaoTalkOnOff", false, "KAKAO_TALK_ON_OFF");
        /**
         * The column name here is SKYPE, without the ON_OFF suffix the other switches carry, so
         * queries must use this name.
         */
        public final static Property Skype = new Property(5, boolean.class, "skype", false, "SKYPE");
        public final static Property GmailOnOff = new Property(6, boolean.class, "gmailOnOff", false, "GMAIL_ON_OFF");
        public final static Property OutLookOnOff = new Property(7, boolean.class, "outLookOnOff", false, "OUT_LOOK_ON_OFF");
        public final static Property SnapchatOnOff = new Property(8, boolean.class, "snapchatOnOff", false, "SNAPCHAT_ON_OFF");
    };


    public NoticeOnOffDao(DaoConfig config) {
        super(config);
    }
    
    public NoticeOnOffDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // False makes execSQL throw if the table exists; true turns that case into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // D_ID as INTEGER PRIMARY KEY is the SQLite row id; the switch columns are plain NOT NULL
        // integers, and a primitive boolean always binds a value.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTICE_ON_OFF\" (" + //
                "\"D_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: dId
                "\"V_KONTAKTE_ON_OFF\" INTEGER NOT NULL ," + // 1: vKontakteOnOff
                "\"LINE_ON_OFF\" INTEGER NOT NULL ," + // 2: lineOnOff
                "\"VIBER_ON_OFF\" INTEGER NOT NULL ," + // 3: viberOnOff
                "\"KAKAO_TALK_ON_OFF\" INTEGER NOT NULL ," + // 4: kakaoTalkOnOff
                "\"SKYPE\" INTEGER NOT NULL ," + // 5: skype
                "\"GMAIL_ON_OFF\" INTEGER NOT NULL ," + // 6: gmailOnOff
                "\"OUT_LOOK_ON_OFF\" INTEGER NOT NULL ," + // 7: outLookOnOff
                "\"SNAPCHAT_ON_OFF\" INTEGER NOT NULL );"); // 8: snapchatOnOff
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTICE_ON_OFF\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NoticeOnOff entity) {
        // Removes values left from an earlier use of the statement.
        stmt.clearBindings();
        // The key is bound explicitly, so the row keeps the entity's own dId rather than a
        // generated one.
        stmt.bindLong(1, entity.getDId());
        // Each switch binds at its ordinal plus one, true as 1 and false as 0; for example
        // VKontakteOnOff, ordinal 1, binds at index 2.
        stmt.bindLong(2, entity.getVKontakteOnOff() ? 1L: 0L);
        stmt.bindLong(3, entity.getLineOnOff() ? 1L: 0L);
        stmt.bindLong(4, entity.getViberOnOff() ? 1L: 0L);
        stmt.bindLong(5, entity.getKakaoTalkOnOff() ? 1L: 0L);
        stmt.bindLong(6, entity.getSkype() ? 1L: 0L);
        stmt.bindLong(7, entity.getGmailOnOff() ? 1L: 0L);
        stmt.bindLong(8, entity.getOutLookOnOff() ? 1L: 0L);
        stmt.bindLong(9, entity.getSnapchatOnOff() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's nine columns begin in the cursor row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NoticeOnOff readEntity(Cursor cursor, int offset) {
        // Each switch is true for any nonzero stored value, so a stored 2 reads as on, and the
        // values are matched to constructor arguments purely by position.
        NoticeOnOff entity = new NoticeOnOff( //
            cursor.getLong(offset + 0), // dId
            cursor.getShort(offset + 1) != 0, // vKontakteOnOff
            cursor.getShort(offset + 2) != 0, // lineOnOff
            cursor.getShort(offset + 3) != 0, // viberOnOff
            cursor.getShort(offset + 4) != 0, // kakaoTalkOnOff
            cursor.getShort(offset + 5) != 0, // skype
            cursor.getShort(offset + 6) != 0, // gmailOnOff
            cursor.getShort(offset + 7) != 0, // outLookOnOff
            cursor.getShort(offset + 8) != 0 // snapchatOnOff
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NoticeOnOff entity, int offset) {
        // Refills all nine fields of an existing object in column order.
        entity.setDId(cursor.getLong(offset + 0));
        entity.setVKontakteOnOff(cursor.getShort(offset + 1) != 0);
        entity.setLineOnOff(cursor.getShort(offset + 2) != 0);
        entity.setViberOnOff(cursor.getShort(offset + 3) != 0);
        entity.setKakaoTalkOnOff(cursor.getShort(offset + 4) != 0);
        entity.setSkype(cursor.getShort(offset + 5) != 0);
        entity.setGmailOnOff(cursor.getShort(offset + 6) != 0);
        entity.setOutLookOnOff(cursor.getShort(offset + 7) != 0);
        entity.setSnapchatOnOff(cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NoticeOnOff entity, long rowId) {
        // Because D_ID aliases the row id, the id written back equals the dId that bindValues
        // sent.
        entity.setDId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NoticeOnOff entity) {
        // A non-null entity always yields its primitive dId, including 0; only null input returns
        // null.
        if(entity != null) {
            return entity.getDId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class call updateKeyAfterInsert once an insert completes.
        return true;
    }
    
}
