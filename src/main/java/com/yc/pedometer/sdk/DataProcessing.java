/*
 * Decodes each notification packet from the band by its first byte and routes it. History records
 * go into the UTESQLOperate store, and end-of-sync markers and channel replies go to the ICallback
 * passed with the packet. Live heart rate and today's steps go to the registered listeners, and
 * battery level and firmware version go out as broadcasts. Any listener or callback may be null,
 * and then that notification is skipped.
 */
package com.yc.pedometer.sdk;

import android.content.Context;
import android.content.Intent;

import com.yc.pedometer.info.StepOneDayAllInfo;
import com.yc.pedometer.utils.CalendarUtils;
import com.yc.pedometer.utils.GlobalVariable;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * 解析手环的通知，存库并回调。每包第一个字节是指令号：
 * <ul>
 * <li>A9 [00] 个人信息已设置 -> OnResult 8</li>
 * <li>B1 计步，每天一包 [B1][yy][MM][dd][步数 3字节 高在前][距离米 高][低][卡路里 高][低][跑步步数 高][低][跑步分钟][走路分钟]，
 * 今天的回调 onStepChange；[B1][FF] 同步完 -> OnResult 2</li>
 * <li>B2 睡眠，每段一包 [B2][醒来的 yy][MM][dd][开始 时][分][结束 时][分][状态 1浅睡 2深睡 3清醒]；
 * [B2][FF] 同步完 -> onSleepChange，OnResult 5</li>
 * <li>B3 心率，每条一包 [B3][yy][MM][dd][HH][mm][bpm] -> onRateChange(bpm, 1)；[B3][FF] 同步完 -> OnResult 23</li>
 * <li>B4 [bpm] 实时测量的心率 -> onRateChange(bpm, 2)</li>
 * <li>C0 通道已打开 -> OnDataResult 32，C1 通道指令的应答 -> 34，C2 通道已关闭 -> 33（数据为其后的字节）</li>
 * <li>F1 [电量%] -> 广播 READ_BATTERY_ACTION；F2 [版本号 ASCII] -> 广播 READ_BLE_VERSION_ACTION</li>
 * </ul>
 */
public class DataProcessing {
	private static DataProcessing instance;
	private final Context context;
	private final UTESQLOperate sql;
	private StepChangeListener stepChangeListener;
	private SleepChangeListener sleepChangeListener;
	private RateChangeListener rateChangeListener;

	private DataProcessing(Context context) {
		this.context = context.getApplicationContext();
		sql = UTESQLOperate.getInstance(this.context);
	}

	public static synchronized DataProcessing getInstance(Context context) {
		if (instance == null) {
			instance = new DataProcessing(context);
		}
		return instance;
	}

	public void setOnStepChangeListener(StepChangeListener listener) {
		stepChangeListener = listener;
	}

	public void setOnSleepChangeListener(SleepChangeListener listener) {
		sleepChangeListener = listener;
	}

	public void setOnRateListener(RateChangeListener listener) {
		rateChangeListener = listener;
	}

	/**
	 * Reads one byte as an unsigned value from 0 to 255.
	 */
	private static int u8(byte[] v, int i) {
		return v[i] & 0xff;
	}

	/**
	 * Big-endian: the bytes 0x1F 0x40 give 0x1F40 = 8000.
	 */
	private static int u16(byte[] v, int i) {
		return (u8(v, i) << 8) | u8(v, i + 1);
	}

	/**
	 * Builds yyyyMMdd from three binary bytes, so 17, 7, 31 gives "20170731"; a byte above 99
	 * yields more than two digits.
	 */
	private static String date(byte[] v, int i) {
		return String.format(Locale.US, "20%02d%02d%02d", u8(v, i), u8(v, i + 1), u8(v, i + 2));
	}

	void receive(byte[] v, ICallback callback) {
		// Empty packets are ignored, so the command read below always has a byte.
		if (v.length < 1) {
			return;
		}
		int cmd = u8(v, 0);
		// An end marker is exactly two bytes with 0xFF second; a longer packet with 0xFF in that
		// place is still data.
		boolean end = v.length == 2 && u8(v, 1) == 0xFF;
		switch (cmd) {
			case 0xA9:
				if (callback != null) {
					// A zero status byte means success; a one-byte A9 packet reports false.
					callback.OnResult(v.length > 1 && v[1] == 0, 8);
				}
				break;
			case 0xB1:
				if (end) {
					if (callback != null) {
						callback.OnResult(true, 2);
					}
				} else if (v.length >= 15) {
					step(v);
				}
				break;
			case 0xB2:
				if (end) {
					if (sleepChangeListener != null) {
						sleepChangeListener.onSleepChange();
					}
					if (callback != null) {
						callback.OnResult(true, 5);
					}
				} else if (v.length >= 9) {
					// Start and end become minutes since midnight, so 23:30 is 1410 and 07:15 is
					// 435; the end can therefore be smaller than the start.
					sql.saveSleep(date(v, 1), u8(v, 4) * 60 + u8(v, 5), u8(v, 6) * 60 + u8(v, 7), u8(v, 8));
				}
				break;
			case 0xB3:
				if (end) {
					if (callback != null) {
						callback.OnResult(true, 23);
					}
				} else if (v.length >= 7) {
					// The time is stored as minutes, so 08:05 becomes 485, and each saved record
					// is also reported to the listener as type 1.
					sql.saveRate(date(v, 1), u8(v, 4) * 60 + u8(v, 5), u8(v, 6));
					if (rateChangeListener != null) {
						rateChangeListener.onRateChange(u8(v, 6), 1);
					}
				}
				break;
			case 0xB4:
				if (v.length >= 2 && rateChangeListener != null) {
					rateChangeListener.onRateChange(u8(v, 1), 2);
				}
				break;
			case 0xC0:
			case 0xC1:
			case 0xC2:
				if (callback != null) {
					// The payload is the packet without its command byte, so a bare C0 delivers an
					// empty array.
					callback.OnDataResult(true, cmd == 0xC0 ? 32 : cmd == 0xC1 ? 34 : 33, Arrays.copyOfRange(v, 1, v.length));
				}
				break;
			case 0xF1:
				if (v.length >= 2) {
					context.sendBroadcast(new Intent(GlobalVariable.READ_BATTERY_ACTION).putExtra("battery", u8(v, 1)));
				}
				break;
			case 0xF2:
				// Every byte after the command is read as ASCII; a one-byte F2 packet broadcasts
				// an empty version.
				context.sendBroadcast(new Intent(GlobalVariable.READ_BLE_VERSION_ACTION)
						.putExtra("version", new String(v, 1, v.length - 1, StandardCharsets.US_ASCII)));
				break;
			default:
				break;
		}
	}

	/**
	 * 一天的计步存库；跑步和走路的距离、卡路里按步数分
	 */
	private void step(byte[] v) {
		String day = date(v, 1);
		// Steps take three big-endian bytes, so 00 27 10 gives 10000. Distance arrives in metres
		// and becomes kilometres, so 8000 gives 8.0.
		int steps = (u8(v, 4) << 16) | u16(v, 5);
		float distance = u16(v, 7) / 1000f;
		int calories = u16(v, 9);
		// Capping run steps at the total keeps the walk steps computed below from going negative.
		int runSteps = Math.min(u16(v, 11), steps);
		int runMinutes = u8(v, 13);
		int walkMinutes = u8(v, 14);
		// Every day is saved, but only the record dated today by the phone's local date reaches
		// the listener.
		sql.saveStep(day, steps, distance, calories, runSteps, runMinutes, walkMinutes);
		if (stepChangeListener != null && day.equals(CalendarUtils.getCalendar(0))) {
			// A zero step count gives a run share of 0 instead of dividing by zero. With 10000
			// steps and 2500 run, the share is 0.25, so 400 kcal splits into 100 run and 300 walk.
			float run = steps == 0 ? 0 : (float) runSteps / steps;
			int runCalories = Math.round(calories * run);
			stepChangeListener.onStepChange(new StepOneDayAllInfo(day, steps, distance, calories, runSteps,
					distance * run, runCalories, runMinutes, steps - runSteps, distance * (1 - run),
					calories - runCalories, walkMinutes));
		}
	}
}
