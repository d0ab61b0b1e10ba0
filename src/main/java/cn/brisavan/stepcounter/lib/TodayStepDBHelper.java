/*
 * A SQLite store of daily step counts in a single table, where the day string is unique. Every
 * public method is synchronized on the helper, so calls from different threads run one at a time.
 * insert replaces an existing row for the same day. All reads go through query, which orders rows
 * by day ascending. The range query and clearCapacity compare day strings with < and >=, which
 * matches date order because the yyyy-MM-dd format sorts lexically.
 */
package cn.brisavan.stepcounter.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 步数数据库：每天一条记录（today 唯一），插入同一天时覆盖为最新步数
 */
class TodayStepDBHelper extends SQLiteOpenHelper implements ITodayStepDBHelper {

    private static final String DATABASE_NAME = "TodayStepDB.db";
    private static final int VERSION = 1;
    private static final String TABLE_NAME = "TodayStepData";
    private static final String TODAY = "today";
    private static final String DATE = "date";
    private static final String STEP = "step";
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    /**
     * UNIQUE on today is what lets insert's CONFLICT_REPLACE remove the day's old row and add the
     * new one, which gets a new _id.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TODAY + " TEXT UNIQUE, "
            + DATE + " LONG, "
            + STEP + " LONG)";
    private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    TodayStepDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every row and recreates the table. No data is carried over.
        db.execSQL(SQL_DELETE_TABLE);
        onCreate(db);
    }

    @Override
    public synchronized void createTable() {
        // IF NOT EXISTS makes this a no-op when the table is already there.
        getWritableDatabase().execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public synchronized void deleteTable() {
        // After this call, inserts and queries fail with a missing-table error until createTable
        // runs again.
        getWritableDatabase().execSQL(SQL_DELETE_TABLE);
    }

    @Override
    public synchronized void insert(TodayStepData todayStepData) {
        ContentValues values = new ContentValues();
        values.put(TODAY, todayStepData.getToday());
        values.put(DATE, todayStepData.getDate());
        values.put(STEP, todayStepData.getStep());
        // Inserting day D twice leaves one row for D, holding the second call's time and step.
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized List<TodayStepData> getQueryAll() {
        return query(null, null);
    }

    /**
     * 记录超过capacity条时，删除costTime(yyyy-MM-dd)之前的记录
     */
    @Override
    public synchronized void clearCapacity(String costTime, int capacity) {
        // Counts rows by loading them all. Deletion happens only when the count exceeds capacity,
        // and it removes only days before costTime. For example, with capacity 30 and 31 rows,
        // rows on or after costTime stay, so the count can still exceed 30.
        if (getQueryAll().size() > capacity) {
            getWritableDatabase().delete(TABLE_NAME, TODAY + " < ?", new String[]{costTime});
        }
    }

    @Override
    public synchronized List<TodayStepData> getStepListByDate(String date) {
        // An exact day match, so at most one row comes back because of the UNIQUE column.
        return query(TODAY + " = ?", new String[]{date});
    }

    /**
     * 从date(yyyy-MM-dd)起days天的记录
     */
    @Override
    public synchronized List<TodayStepData> getStepListByStartDateAndDays(String date, int days) {
        // Parses the start day to milliseconds, adds whole days, and formats the result back into
        // a day string. The range is half-open, so days 7 covers date and the six days after it.
        // 24L makes the product long: 30 days is 2 592 000 000 ms, more than an int can hold.
        long start = DateUtils.getDateMillis(date, DAY_PATTERN);
        String end = DateUtils.dateFormat(start + days * 24L * 3600 * 1000, DAY_PATTERN);
        return query(TODAY + " >= ? AND " + TODAY + " < ?", new String[]{date, end});
    }

    @Override
    public synchronized boolean deleteData(long time) {
        // Matches the stored millisecond time exactly. Returns true only when at least one row was
        // removed.
        return getWritableDatabase().delete(TABLE_NAME, DATE + " = ?", new String[]{String.valueOf(time)}) > 0;
    }

    /**
     * 同一天、同样步数的记录已存在
     */
    @Override
    public synchronized boolean isExist(TodayStepData todayStepData) {
        // Both the day and the step must match, so a same-day row with a different step returns
        // false.
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, TODAY + " = ? AND " + STEP + " = ?",
                new String[]{todayStepData.getToday(), String.valueOf(todayStepData.getStep())}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    private List<TodayStepData> query(String selection, String[] args) {
        List<TodayStepData> list = new ArrayList<>();
        // A null selection returns every row. Results are ordered by the day string, ascending.
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, selection, args, null, null, TODAY);
        try {
            while (cursor.moveToNext()) {
                TodayStepData data = new TodayStepData();
                // getColumnIndexOrThrow throws if a column is missing rather than reading index
                // -1.
                data.setToday(cursor.getString(cursor.getColumnIndexOrThrow(TODAY)));
                data.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(DATE)));
                data.setStep(cursor.getLong(cursor.getColumnIndexOrThrow(STEP)));
                list.add(data);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
