/*
 * Static helpers that read a boolean from the app's manifest meta-data, format a millisecond
 * timestamp and sort a time into a part of the day.
 */
package cn.jalvovio.core.lib.utils;

import android.content.pm.PackageManager;

import cn.jalvovio.core.lib.MiaoCoreApplication;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class Utils {

	/**
	 * 判别当前是否是真实环境
	 */
	public static boolean getReal(){
		return getMetaData("MIAO_REAL");


	}

	public static boolean getMetaData(String key) {
		// Defaults to true when there is no context or when any lookup fails, including a missing
		// meta-data bundle; a bundle without the key gives false.
		boolean real = true;
		try {
			if (MiaoCoreApplication.getMiaoContext() != null) {
				real = MiaoCoreApplication.getMiaoContext().getPackageManager().getApplicationInfo(MiaoCoreApplication.getMiaoContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean(key);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return real;
	}

	/**
	 *
	 * @param time  时间 毫秒数
	 * @param format 指定的时间格式
	 */
	public static  String getTime(String time, String format){
		SimpleDateFormat sdr = new SimpleDateFormat(format);
		// Throws NumberFormatException when time is not a decimal long; the pattern is applied in
		// the default time zone.
		Long lcc_time = Long.valueOf(time);
		return sdr.format(new Date(lcc_time));
	}

	/**
	 * 获取时间所处的时段
	 *
	 * @param time 运动/测量开始时间
	 * @return int
	 */
	public static Integer getPartOfDay(Long time) {

		// Null or zero means the current time. The hour is local time: 14:30 gives 4, while 23:00
		// or 03:00 gives 7.
		if (time == null || time == 0) {
			time = System.currentTimeMillis();
		}
		java.util.Date date = new java.util.Date(time);

		Integer hour = date.getHours();
		if (hour >= 4 && hour < 8) {
			return 1;
		} else if (hour >= 8 && hour < 11) {
			return 2;
		} else if (hour >= 11 && hour < 13) {
			return 3;
		} else if (hour >= 13 && hour < 16) {
			return 4;
		} else if (hour >= 16 && hour < 18) {
			return 5;
		} else if (hour >= 18 && hour < 22) {
			return 6;
		} else if (hour < 22 && hour >= 4) {
			return null;
		} else {
			return 7;
		}
	}
}
