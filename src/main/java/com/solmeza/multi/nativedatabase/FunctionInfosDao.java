/*
 * Maps FunctionInfos to the FUNCTION_INFOS table for greenDAO, keyed by the Long dId. createTable
 * and dropTable manage the schema. bindValues flattens an entity into a statement, and readEntity
 * rebuilds or refills one from a cursor row. readKey, getKey and updateKeyAfterInsert let the base
 * DAO find and track rows by dId. The twenty columns follow one fixed order that the CREATE
 * statement, the Properties ordinals, the bind indexes (ordinal plus one) and the cursor offsets
 * all share, so adding or moving a column means editing every one of those places together.
 */
package com.solmeza.multi.nativedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FUNCTION_INFOS".
*/
public class FunctionInfosDao extends AbstractDao<FunctionInfos, Long> {

    public static final String TABLENAME = "FUNCTION_INFOS";

    /**
     * Properties of entity FunctionInfos.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks dId as the primary key; every other property has false, and each
         * ordinal equals the column position used in readEntity.
         */
        public final static Property DId = new Property(0, long.class, "dId", true, "D_ID");
        public final static Property StepCalculation = new Property(1, boolean.class, "stepCalculation", false, "STEP_CALCULATION");
        public final static Property SleepMonitor = new Property(2, boolean.class, "sleepMonitor", false, "SLEEP_MONITOR");
        public final static Property HeartRate = new Property(3, boolean.class, "heartRate", false, "HEART_RATE");
        public final static Property BloodPressure = new Property(4, boolean.class, "BloodPressure", false, "BLOOD_PRESSURE");
        public final static Property FineTImeControl = new Property(5, boolean.class, "fineTImeControl", false, "FINE_TIME_CONTROL");
        public final static Property TimeLine = new Property(6, boolean.class, "timeLine", false, "TIME_LINE");
        public final static Property FastSync = new Property(7, boolean.class, "fastSync", false, "FAST_SYNC");
        public final static Property Ex_gps = new Property(8, boolean.class, "ex_gps", false, "EX_GPS");
        public final static Property Ex_v3_log = new Property(9, boolean.class, "ex_v3_log", false, "EX_V3_LOG");
        public final static Property Notice = new Property(10, boolean.class, "notice", false, "NOTICE");
        public final static Property NoticeEmail = new Property(11, boolean.class, "noticeEmail", false, "NOTICE_EMAIL");
        public final static Property NoticeFacebook = new Property(12, boolean.class, "noticeFacebook", false, "NOTICE_FACEBOOK");
        public final static Property NoticeQQ = new Property(13, boolean.class, "noticeQQ", false, "NOTICE_QQ");
        public final static Property NoticeSinaWeibo = new Property(14, boolean.class, "noticeSinaWeibo", false, "NOTICE_SINA_WEIBO");
        public final static Property NoticeTwitter = new Property(15, boolean.class, "noticeTwitter", false, "NOTICE_TWITTER");
        public final static Property NoticeWeixin = new Property(16, boolean.class, "noticeWeixin", false, "NOTICE_WEIXIN");
        public final static Property Whatsapp = new Property(17, boolean.class, "whatsapp", false, "WHATSAPP");
        public final static Property Messengre = new Property(18, boolean.class, "messengre", false, "MESSENGRE");
        public final static Property Sport_show_num = new Property(19, int.class, "sport_show_num", false, "SPORT_SHOW_NUM");
    };


    public FunctionInfosDao(DaoConfig config) {
        super(config);
    }
    
    public FunctionInfosDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, the plain CREATE TABLE fails if FUNCTION_INFOS already exists,
        // since SQLiteDatabase.execSQL throws SQLException on a SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is NOT NULL, matching the primitive entity fields, and the eighteen
        // booleans are stored as INTEGER 0 or 1. D_ID is INTEGER PRIMARY KEY, which SQLite treats
        // as the row id, so a plain INSERT of a dId that already exists breaks the key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"FUNCTION_INFOS\" (" + //
                "\"D_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: dId
                "\"STEP_CALCULATION\" INTEGER NOT NULL ," + // 1: stepCalculation
                "\"SLEEP_MONITOR\" INTEGER NOT NULL ," + // 2: sleepMonitor
                "\"HEART_RATE\" INTEGER NOT NULL ," + // 3: heartRate
                "\"BLOOD_PRESSURE\" INTEGER NOT NULL ," + // 4: BloodPressure
                "\"FINE_TIME_CONTROL\" INTEGER NOT NULL ," + // 5: fineTImeControl
                "\"TIME_LINE\" INTEGER NOT NULL ," + // 6: timeLine
                "\"FAST_SYNC\" INTEGER NOT NULL ," + // 7: fastSync
                "\"EX_GPS\" INTEGER NOT NULL ," + // 8: ex_gps
                "\"EX_V3_LOG\" INTEGER NOT NULL ," + // 9: ex_v3_log
                "\"NOTICE\" INTEGER NOT NULL ," + // 10: notice
                "\"NOTICE_EMAIL\" INTEGER NOT NULL ," + // 11: noticeEmail
                "\"NOTICE_FACEBOOK\" INTEGER NOT NULL ," + // 12: noticeFacebook
                "\"NOTICE_QQ\" INTEGER NOT NULL ," + // 13: noticeQQ
                "\"NOTICE_SINA_WEIBO\" INTEGER NOT NULL ," + // 14: noticeSinaWeibo
                "\"NOTICE_TWITTER\" INTEGER NOT NULL ," + // 15: noticeTwitter
                "\"NOTICE_WEIXIN\" INTEGER NOT NULL ," + // 16: noticeWeixin
                "\"WHATSAPP\" INTEGER NOT NULL ," + // 17: whatsapp
                "\"MESSENGRE\" INTEGER NOT NULL ," + // 18: messengre
                "\"SPORT_SHOW_NUM\" INTEGER NOT NULL );"); // 19: sport_show_num
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping removes all stored rows; without ifExists the statement fails when the table is
        // absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FUNCTION_INFOS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FunctionInfos entity) {
        // All twenty slots are bound below on every call, so no earlier value can survive here
        // even apart from this reset.
        stmt.clearBindings();
        // Bind indexes start at 1, one above the column ordinal: dId goes to 1, the first flag to
        // 2 and sport_show_num to 20.
        stmt.bindLong(1, entity.getDId());
        // Booleans become 1L or 0L: an entity with stepCalculation true writes 1 into
        // STEP_CALCULATION.
        stmt.bindLong(2, entity.getStepCalculation() ? 1L: 0L);
        stmt.bindLong(3, entity.getSleepMonitor() ? 1L: 0L);
        stmt.bindLong(4, entity.getHeartRate() ? 1L: 0L);
        stmt.bindLong(5, entity.getBloodPressure() ? 1L: 0L);
        stmt.bindLong(6, entity.getFineTImeControl() ? 1L: 0L);
        stmt.bindLong(7, entity.getTimeLine() ? 1L: 0L);
        stmt.bindLong(8, entity.getFastSync() ? 1L: 0L);
        stmt.bindLong(9, entity.getEx_gps() ? 1L: 0L);
        stmt.bindLong(10, entity.getEx_v3_log() ? 1L: 0L);
        stmt.bindLong(11, entity.getNotice() ? 1L: 0L);
        stmt.bindLong(12, entity.getNoticeEmail() ? 1L: 0L);
        stmt.bindLong(13, entity.getNoticeFacebook() ? 1L: 0L);
        stmt.bindLong(14, entity.getNoticeQQ() ? 1L: 0L);
        stmt.bindLong(15, entity.getNoticeSinaWeibo() ? 1L: 0L);
        stmt.bindLong(16, entity.getNoticeTwitter() ? 1L: 0L);
        stmt.bindLong(17, entity.getNoticeWeixin() ? 1L: 0L);
        stmt.bindLong(18, entity.getWhatsapp() ? 1L: 0L);
        stmt.bindLong(19, entity.getMessengre() ? 1L: 0L);
        // The int widens to long here with no change in value, which lets readEntity read it back
        // with getInt.
        stmt.bindLong(20, entity.getSport_show_num());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is added to each column index so the same code works when this table's columns
        // start partway through a wider cursor row; D_ID sits at offset plus 0.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FunctionInfos readEntity(Cursor cursor, int offset) {
        // Any nonzero stored value reads as true, so a flag column holding 2 gives true and only 0
        // gives false. The values are passed to the constructor in column order, so its parameter
        // order must stay in step with these lines.
        FunctionInfos entity = new FunctionInfos( //
            cursor.getLong(offset + 0), // dId
            cursor.getShort(offset + 1) != 0, // stepCalculation
            cursor.getShort(offset + 2) != 0, // sleepMonitor
            cursor.getShort(offset + 3) != 0, // heartRate
            cursor.getShort(offset + 4) != 0, // BloodPressure
            cursor.getShort(offset + 5) != 0, // fineTImeControl
            cursor.getShort(offset + 6) != 0, // timeLine
            cursor.getShort(offset + 7) != 0, // fastSync
            cursor.getShort(offset + 8) != 0, // ex_gps
            cursor.getShort(offset + 9) != 0, // ex_v3_log
            cursor.getShort(offset + 10) != 0, // notice
            cursor.getShort(offset + 11) != 0, // noticeEmail
            cursor.getShort(offset + 12) != 0, // noticeFacebook
            cursor.getShort(offset + 13) != 0, // noticeQQ
            cursor.getShort(offset + 14) != 0, // noticeSinaWeibo
            cursor.getShort(offset + 15) != 0, // noticeTwitter
            cursor.getShort(offset + 16) != 0, // noticeWeixin
            cursor.getShort(offset + 17) != 0, // whatsapp
            cursor.getShort(offset + 18) != 0, // messengre
            cursor.getInt(offset + 19) // sport_show_num
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FunctionInfos entity, int offset) {
        // Overwrites all twenty fields of an existing instance, using the same column mapping and
        // the same nonzero-is-true rule as the constructing readEntity above.
        entity.setDId(cursor.getLong(offset + 0));
        entity.setStepCalculation(cursor.getShort(offset + 1) != 0);
        entity.setSleepMonitor(cursor.getShort(offset + 2) != 0);
        entity.setHeartRate(cursor.getShort(offset + 3) != 0);
        entity.setBloodPressure(cursor.getShort(offset + 4) != 0);
        entity.setFineTImeControl(cursor.getShort(offset + 5) != 0);
        entity.setTimeLine(cursor.getShort(offset + 6) != 0);
        entity.setFastSync(cursor.getShort(offset + 7) != 0);
        entity.setEx_gps(cursor.getShort(offset + 8) != 0);
        entity.setEx_v3_log(cursor.getShort(offset + 9) != 0);
        entity.setNotice(cursor.getShort(offset + 10) != 0);
        entity.setNoticeEmail(cursor.getShort(offset + 11) != 0);
        entity.setNoticeFacebook(cursor.getShort(offset + 12) != 0);
        entity.setNoticeQQ(cursor.getShort(offset + 13) != 0);
        entity.setNoticeSinaWeibo(cursor.getShort(offset + 14) != 0);
        entity.setNoticeTwitter(cursor.getShort(offset + 15) != 0);
        entity.setNoticeWeixin(cursor.getShort(offset + 16) != 0);
        entity.setWhatsapp(cursor.getShort(offset + 17) != 0);
        entity.setMessengre(cursor.getShort(offset + 18) != 0);
        entity.setSport_show_num(cursor.getInt(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FunctionInfos entity, long rowId) {
        // Because D_ID is the SQLite row id, rowId equals the dId that was bound, so an entity
        // inserted with dId 7 gets 7 back and the entity stays in step with the returned key.
        entity.setDId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FunctionInfos entity) {
        // A null entity yields a null key instead of throwing.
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
