/*
 * Stores wristband data in a local SQLite database through one shared instance. It keeps one row
 * per day of step totals, sleep segments filed under the date of waking, and single heart-rate
 * samples. Save methods are called while syncing, query methods rebuild the objects shown to the
 * user, and the delete methods remove rows older than KEEP_DAYS. Dates are fixed-width yyyyMMdd
 * strings, so the string comparisons in the deletes order them as calendar days.
 */
package com.yc.pedometer.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yc.pedometer.info.RateOneDayInfo;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepInfo;
import com.yc.pedometer.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手环同步来的数据的本地库：每天的计步，睡眠的每一段(按醒来的日期)，心率记录。日期都是 yyyyMMdd
 */
public class UTESQLOperate {
	/**
	 * Used as a negative day offset to get the cutoff date.
	 */
	private static final int KEEP_DAYS = 30;
	private static UTESQLOperate instance;
	private final SQLiteOpenHelper helper;

	private UTESQLOperate(Context context) {
		// Holds the application context, so the singleton does not retain an Activity.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "ute_pedometer.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// date is the primary key, so a day has at most one step row.
				db.execSQL("CREATE TABLE step (date TEXT PRIMARY KEY, step INTEGER, distance REAL, calories INTEGER,"
						+ " run_steps INTEGER, run_minutes INTEGER, walk_minutes INTEGER)");
				db.execSQL("CREATE TABLE sleep (date TEXT, start INTEGER, finish INTEGER, state INTEGER)");
				db.execSQL("CREATE TABLE rate (date TEXT, minute INTEGER, rate INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized UTESQLOperate getInstance(Context context) {
		if (instance == null) {
			instance = new UTESQLOperate(context);
		}
		return instance;
	}

	void saveStep(String date, int step, float distance, int calories, int runSteps, int runMinutes, int walkMinutes) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("step", step);
		values.put("distance", distance);
		values.put("calories", calories);
		values.put("run_steps", runSteps);
		values.put("run_minutes", runMinutes);
		values.put("walk_minutes", walkMinutes);
		// A later total for the same day replaces the earlier row.
		helper.getWritableDatabase().insertWithOnConflict("step", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	void saveSleep(String date, int start, int finish, int state) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("start", start);
		values.put("finish", finish);
		values.put("state", state);
		SQLiteDatabase db = helper.getWritableDatabase();
		// A segment is identified by its date and start minute; deleting it first keeps a re-sync
		// from adding a second copy.
		db.delete("sleep", "date = ? AND start = ?", new String[] {date, String.valueOf(start)});
		db.insert("sleep", null, values);
	}

	void saveRate(String date, int minute, int rate) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("minute", minute);
		values.put("rate", rate);
		// Each call adds a row with no duplicate check, so a sample synced twice is stored twice.
		helper.getWritableDatabase().insert("rate", null, values);
	}

	public StepInfo queryStepInfo(String date) {
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT step, distance, calories FROM step WHERE date = ?",
				new String[] {date});
		try {
			return c.moveToFirst() ? new StepInfo(date, c.getInt(0), c.getFloat(1), c.getInt(2)) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * 某天醒来的那一晚的睡眠，没有记录时为 null。开始时间在前一天（晚于中午）的按负的分钟排序
	 */
	public SleepTimeInfo querySleepInfo(String date) {
		// Minutes of the day from noon on are shifted back by 1440, so the evening before sorts
		// ahead of the morning: start 1380 sorts as -60, ahead of a start of 30.
		Cursor c = helper.getReadableDatabase().rawQuery(
				"SELECT start, finish, state FROM sleep WHERE date = ? ORDER BY CASE WHEN start >= 720 THEN start - 1440 ELSE start END",
				new String[] {date});
		List<int[]> rows = new ArrayList<>();
		try {
			while (c.moveToNext()) {
				rows.add(new int[] {c.getInt(0), c.getInt(1), c.getInt(2)});
			}
		} finally {
			c.close();
		}
		if (rows.isEmpty()) {
			return null;
		}
		int deep = 0;
		int light = 0;
		int awake = 0;
		int total = 0;
		int[] states = new int[rows.size()];
		int[] durations = new int[rows.size()];
		int[] points = new int[rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			int[] r = rows.get(i);
			// Adding 1440 before the modulo handles segments that cross midnight: start 1380 and
			// finish 30 give 90 minutes. Equal start and finish give 0.
			int duration = (r[1] - r[0] + 1440) % 1440;
			states[i] = r[2];
			durations[i] = duration;
			points[i] = r[0];
			total += duration;
			// State 2 adds to deep minutes and 1 to light minutes; any other state counts one
			// awake segment, not its minutes, though those minutes still go into total.
			if (r[2] == 2) {
				deep += duration;
			} else if (r[2] == 1) {
				light += duration;
			} else {
				awake++;
			}
		}
		// Sleep start is the first sorted segment's start, and sleep end is the last segment's
		// finish.
		return new SleepTimeInfo(deep, light, awake, total, rows.get(0)[0], rows.get(rows.size() - 1)[1],
				states, durations, points);
	}

	public RateOneDayInfo queryRateOneDayMainInfo(String date) {
		// The aggregate query always returns one row; the subquery gives the rate at the latest
		// minute of the day.
		Cursor c = helper.getReadableDatabase().rawQuery(
				"SELECT AVG(rate), MAX(rate), MIN(rate), (SELECT rate FROM rate WHERE date = ? ORDER BY minute DESC LIMIT 1)"
						+ " FROM rate WHERE date = ?", new String[] {date, date});
		try {
			// AVG is NULL when the day has no samples, which is how an empty day yields null.
			if (!c.moveToFirst() || c.isNull(0)) {
				return null;
			}
			// The average is rounded to the nearest whole number, so 72.5 becomes 73.
			return new RateOneDayInfo(date, Math.round(c.getFloat(0)), c.getInt(1), c.getInt(2), c.getInt(3));
		} finally {
			c.close();
		}
	}

	/**
	 * 补上某天没有的计步记录（0步）
	 */
	public void insertLastDayStepSQL(String date) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("step", 0);
		values.put("distance", 0f);
		values.put("calories", 0);
		values.put("run_steps", 0);
		values.put("run_minutes", 0);
		values.put("walk_minutes", 0);
		// IGNORE leaves an existing row for that date untouched, so only a missing day gets the
		// zero row.
		helper.getWritableDatabase().insertWithOnConflict("step", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * 新的一天：今天的计步记录从0开始
	 */
	public void updateStepSQL() {
		insertLastDayStepSQL(CalendarUtils.getCalendar(0));
	}

	/**
	 * 新的一天：删掉30天以前的心率
	 */
	public void updateRateSQL() {
		helper.getWritableDatabase().delete("rate", "date < ?", new String[] {CalendarUtils.getCalendar(-KEEP_DAYS)});
	}

	/**
	 * 删掉30天以前的计步和睡眠
	 */
	public boolean isDeleteRefreshTable() {
		String[] before = {CalendarUtils.getCalendar(-KEEP_DAYS)};
		SQLiteDatabase db = helper.getWritableDatabase();
		// Both deletes always run; the result is true if either removed at least one row.
		return db.delete("step", "date < ?", before) + db.delete("sleep", "date < ?", before) > 0;
	}

	/**
	 * 清空所有数据（重新连接手环后重新同步）
	 */
	public boolean isDeleteAllSQLTable() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("step", null, null);
		db.delete("sleep", null, null);
		db.delete("rate", null, null);
		// Always true, whatever the deletes removed.
		return true;
	}
}
