/*
 * Clears today's health records and several stored device settings in two passes: first through
 * the ProtocolUtils DAO layer, then with raw SQL on a private SQLite database. The public
 * deleteTodayData reads today's year, month and day once and passes the same values to every
 * delete, so all passes target one calendar day. The private overload removes a day's summary rows
 * and then their item rows, which it links through the DATE column. Two SharedPreferences keys are
 * also removed so those settings fall back to defaults.
 */
package com.solmeza.multi.mode;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmeza.multi.nativedatabase.DaoSession;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.DebugLog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HealthModel {

    //数据库
    public static final String DATABASE_NAME = "blesdk_solmeza.db";

    //运动
    public static final String TABLE_HEALTH_SPORT = "HEALTH_SPORT";
    public static final String TABLE_HEALTH_SPORT_ITEM = "HEALTH_SPORT_ITEM";
    //睡眠
    public static final String TABLE_HEALTH_SLEEP = "HEALTH_SLEEP";
    public static final String TABLE_HEALTH_SLEEP_ITEM = "HEALTH_SLEEP_ITEM";
    //心率
    public static final String TABLE_HEALTH_HEART_RATE = "HEALTH_HEART_RATE";
    public static final String TABLE_HEALTH_HEART_RATE_ITEM = "HEALTH_HEART_RATE_ITEM";


    /**
     * 删除手机apk内当天的数据，并清除部分设置
     */
    public static void deleteTodayData(Context context) {

        //以下代码为删除当天数据==========================================================================================
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added to get 1 to 12; for example, March gives
        // 2 + 1 = 3, the value every year, month and day delete below receives.
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDay = calendar.get(Calendar.DATE);

        // 运动数据
        ProtocolUtils.getInstance().deleteHealthSportByDate(nowYear, nowMonth, nowDay);
        // 睡眠数据
        ProtocolUtils.getInstance().deleteHealthSleepByDate(nowYear, nowMonth, nowDay);
        // 心率数据
        ProtocolUtils.getInstance().deleteHeartRateByDate(nowYear, nowMonth, nowDay);

        //运动数据详细信息
        ProtocolUtils.getInstance().deleteHealthSportItemByDate(nowYear, nowMonth, nowDay);
        // 睡眠数据详细信息
        ProtocolUtils.getInstance().deleteHealthSleepItemByDate(nowYear, nowMonth, nowDay);
        // 心率数据详细信息
        ProtocolUtils.getInstance().deleteHeartRateItemByDate(nowYear, nowMonth, nowDay);

        // 活动数据
        ProtocolUtils.getInstance().deleteActivityDataByDay(nowYear, nowMonth, nowDay);

        // 血压数据
        Date date = new GregorianCalendar(nowYear, nowMonth - 1, nowDay).getTime();
        // The Date above is built with nowMonth - 1 because GregorianCalendar again wants a
        // zero-based month; it is midnight today in the default time zone, which the three
        // blood-pressure deletes take in place of the year, month and day values.
        ProtocolUtils.getInstance().deleteHealthBloodPressedByDate(date);
        ProtocolUtils.getInstance().deleteHealthBloodPressedItemByDate(date, true);
        ProtocolUtils.getInstance().deleteHealthBloodPressedItemAvg(date);

        // 通知设置，久坐提醒，表盘，等..
        DaoSession daoSession = ProtocolUtils.getInstance().getDaoSession();
        //闹钟提醒设置
        daoSession.getAlarmNotifyDao().deleteAll();

        //表盘
        daoSession.getDisplayModeDao().deleteAll();

        //勿扰
        daoSession.getDoNotDisturbDao().deleteAll();

        //找手机
        daoSession.getFindPhoneOnOffDao().deleteAll();

        //功能可变化的数据项
        daoSession.getFunctionInfosDao().deleteAll();

        //久坐提醒
        daoSession.getLongSitDao().deleteAll();

        //音乐控制
        daoSession.getMusicOnoffDao().deleteAll();



        //消息提醒开关
        daoSession.getNoticeOnOffDao().deleteAll();



        //单位设置
        daoSession.getUnitsDao().deleteAll();



        //抬手亮屏
        daoSession.getUpHandGestrueDao().deleteAll();





        //=====================================================================================================================
        //以下代码是删除手机内运动，睡眠，心率  的数据的code
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);


        // Each call pairs a summary table with its item table, and all three use the same nowYear,
        // nowMonth and nowDay as the DAO deletes above.
        deleteTodayData(db, TABLE_HEALTH_SPORT, TABLE_HEALTH_SPORT_ITEM, nowYear, nowMonth, nowDay);
        deleteTodayData(db, TABLE_HEALTH_SLEEP, TABLE_HEALTH_SLEEP_ITEM, nowYear, nowMonth, nowDay);
        deleteTodayData(db, TABLE_HEALTH_HEART_RATE, TABLE_HEALTH_HEART_RATE_ITEM, nowYear, nowMonth, nowDay);


        //以下代码设置默认值
        //==========================================================================================
        //语言重置
        BleSharedPreferences.getInstance().remove("LANGUAGE_KEY");

        //===================

        //多数据重置
        //防丢器所有信息
        daoSession.getAntilostInfosDao().deleteAll();

        //运动模式
        BleSharedPreferences.getInstance().remove("SPORT_MODE");
        //=================
        //==========================================================================================


    }

    /**
     * Reads the DATE keys of the summary rows for the given day from table at, deletes those rows,
     * then deletes the rows in table att whose DATE equals each key. The keys must be collected
     * before the summary delete, because afterwards the rows holding them are gone. If no summary
     * row matches, the key array is empty and no item row is touched.
     */
    private static void deleteTodayData(SQLiteDatabase db, String at, String att, int year, int month, int day) {
        //找出数据,删除item数据
        String selectSql = String.format("select DATE from %s where YEAR=%d and MONTH=%d and DAY=%d", at, year, month, day);
        DebugLog.d("sql:" + selectSql);

        Cursor cursor = db.rawQuery(selectSql, null);
        // Sized from getCount so every matching row gets a slot; three matching rows give a
        // three-slot array filled in cursor order.
        int[] dates = new int[cursor.getCount()];

        int index = 0;
        while (cursor.moveToNext()) {
            // DATE is read as an int, so the item deletes below match on that integer value.
            dates[index++] = cursor.getInt(cursor.getColumnIndex("DATE"));
        }
        cursor.close();

        //删除主表
        String deleteSql = String.format("delete from %s where YEAR=%d and MONTH= %d and DAY=%d", at, year, month, day);
        DebugLog.d("sql:" + deleteSql);
        db.execSQL(deleteSql);


        //删除子表
        for (int i = 0; i < dates.length; i++) {
            String deleteItem = String.format("delete from %s where DATE=%d", att, dates[i]);
            DebugLog.d("sql:" + deleteItem);
            db.execSQL(deleteItem);
        }
    }


}
