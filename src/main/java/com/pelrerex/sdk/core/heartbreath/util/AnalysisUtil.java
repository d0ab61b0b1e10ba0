/*
 * Runs one sleep record through the native reston analysis and copies its results into an Analysis
 * object. analysData converts the detail arrays to byte arrays and passes them to
 * AlgorithmUtils.reston, along with the record's start time, the system time zone offset, the user
 * type and the device type code. It then maps each output field onto a setter and derives the
 * fall-asleep and wake-up timestamps. Finally it splits the detail status values into four
 * per-record arrays using flag bits from the algorithm's sleep status array.
 */
package com.pelrerex.sdk.core.heartbreath.util;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.medica.xiangshui.jni.reston.RestonAlgorithmOut;
import com.pelrerex.sdk.core.heartbreath.domain.Analysis;
import com.pelrerex.sdk.core.heartbreath.domain.Detail;
import com.pelrerex.sdk.core.heartbreath.domain.Summary;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.TimeUtil;

public class AnalysisUtil {
	/**
	 * Returns null when either summary or detail is null. The status loop reads
	 * detail.getStatusValue() and the algorithm's sleep status array up to
	 * summary.getRecordCount(), so both must hold at least that many entries or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public static Analysis analysData(Summary summary, Detail detail,
			int userType, DeviceType deviceType) {
		if (summary == null || detail == null) {
			return null;
		}
		detail.checkArray();
		int startTime = summary.getStartTime();//起始时间戳
		int timeZone = TimeUtil.getTimeZoneSecond();//系统时区,UTC秒
		byte[] heart = ByteUtil.int2ByteArray(detail.getHeartRate());
		byte[] breath = ByteUtil.int2ByteArray(detail.getBreathRate());
		byte[] sleepFlag_array = ByteUtil.int2ByteArray(detail.getStatus());
		byte[] status_array = ByteUtil.int2ByteArray(detail.getStatusValue());
		// The device type is narrowed to a byte for the native call, and the record count comes
		// from the summary rather than from the detail arrays.
		RestonAlgorithmOut out = AlgorithmUtils.reston(startTime,timeZone,userType, 60, summary.getRecordCount(), breath, heart, sleepFlag_array,  status_array, (byte)deviceType.getType());
		Analysis analysis = new Analysis();
		// The version string is built as major.minor.minor_2, so outputs 2, 1 and 3 give "2.1.3".
		analysis.setAlgorithmVer(new StringBuilder().append(out.major)
				.append(".").append(out.minor).append(".").append(out.minor_2)
				.toString());
		analysis.setBreathPauseTimes(out.MdBreathStopCnt);
		analysis.setBreathPauseAllTime(out.MdBreathStopAllTime);
		analysis.setFallAlseepAllTime(out.MdFallasleepTime);
		analysis.setAverageBreathRate(out.MdAverBreathRate);
		analysis.setAverageHeartBeatRate(out.MdAverHeartRate);
		analysis.setBodyMovementTimes(out.MdBodyMoveCnt);
		analysis.setHeartBeatRateSlowAllTime(out.MdHeartRateLowAllTime);
		analysis.setBreathRateSlowAllTime(out.MdBreathRateLowAllTime);
		analysis.setDeepSleepAllTime(out.MdDeepAllTime);
		analysis.setDuration(out.mdSleepAllTime);
		analysis.setHeartBeatPauseTimes(out.MdHeartStopCnt);
		analysis.setHeartBeatPauseAllTime(out.MdHeartStopAllTime);
		analysis.setLightSleepAllTime(out.MdLightAllTime);
		analysis.setMaxBreathRate(out.MdBreathRateMax);
		analysis.setMaxHeartBeatRate(out.MdHeartRateMax);
		analysis.setDeepSleepPerc(out.MdDeepSleepPerc);
		analysis.setLightSleepPerc(out.MdLightSleepPerc);
		analysis.setInSleepPerc(out.MdRemSleepPerc);
		analysis.setWakeSleepPerc(out.MdWakeSleepPerc);
		analysis.setWakeAndLeaveBedBeforeAllTime(out.MdWakeUpTime);
		analysis.setMinBreathRate(out.MdBreathRateMin);
		analysis.setMinHeartBeatRate(out.MdHeartRateMin);
		analysis.setLeaveBedTimes(out.MdLeaveBedCnt);
		analysis.setLeaveBedAllTime(out.MdLeaveBedAllTime);
		analysis.setInSleepAllTime(out.MdRemAllTime);
		analysis.setSleepScore(out.sleepScore);
		analysis.setHeartBeatRateFastAllTime(out.MdHeartRateHigthAllTime);
		analysis.setBreathRateFastAllTime(out.MdBreathRateHigthAllTime);
		analysis.setTrunOverTimes(out.MdTurnOverCnt);
		analysis.setWakeAllTime(out.MdWakeAllTime);
		analysis.setWakeTimes(out.MdWakeAllTimes);
		analysis.setMd_body_move_decrease_scale(out.md_body_move_decrease_scale);
		analysis.setMd_leave_bed_decrease_scale(out.md_leave_bed_decrease_scale);
		analysis.setMd_wake_cnt_decrease_scale(out.md_wake_cnt_decrease_scale);
		analysis.setMd_start_time_decrease_scale(out.md_start_time_decrease_scale);
		analysis.setMd_fall_asleep_time_decrease_scale(out.md_fall_asleep_time_decrease_scale);
		analysis.setMd_perc_deep_decrease_scale(out.md_perc_deep_decrease_scale);
		// A single output value goes to the increase setter when md_is_sleep_time_long is 1 and to
		// the decrease setter when it is 0; any other value sets neither.
		if (out.md_is_sleep_time_long == 1) {
			analysis.setMd_sleep_time_increase_scale(out.md_sleep_time_decrease_scale);
		} else if (out.md_is_sleep_time_long == 0) {
			analysis.setMd_sleep_time_decrease_scale(out.md_sleep_time_decrease_scale);
		}
		analysis.setMd_breath_stop_decrease_scale(out.md_breath_stop_decrease_scale);
		analysis.setMd_heart_stop_decrease_scale(out.md_heart_stop_decrease_scale);
		analysis.setMd_heart_high_decrease_scale(out.md_heart_high_decrease_scale);
		analysis.setMd_heart_low_decrease_scale(out.md_heart_low_decrease_scale);
		analysis.setMd_breath_high_decrease_scale(out.md_breath_high_decrease_scale);
		analysis.setMd_breath_low_decrease_scale(out.md_breath_low_decrease_scale);
		analysis.setMd_perc_effective_sleep_decrease_scale(out.md_perc_effective_sleep_decrease_scale);
		// The threshold is 180 records, so 200 records give flag 1 and 179 give flag 2.
		if (summary.getRecordCount() >= 60 * 3) {
			analysis.setReportFlag(1);
		} else {
			analysis.setReportFlag(2);
		}

		// Both algorithm values are multiplied by 60 before being added to the start time. With
		// startTime 1000, a fall-asleep value of 15 and a duration of 420, fallsleepTime is 1900
		// and wakeupTime is 1900 + 25200 = 27100.
		int fallsleepTime = startTime + analysis.getFallAlseepAllTime() * 60;
		int wakeupTime = fallsleepTime + analysis.getDuration() * 60;
		analysis.setFallsleepTimeStamp(fallsleepTime);
		analysis.setWakeupTimeStamp(wakeupTime);
		analysis.setSleepCurveArray(out.SleepCycle_plot);
		analysis.setSleepCurveStatusArray(out.SleepFlag_array);
		int len = summary.getRecordCount();
		int[] breathStatus = new int[len];
		int[] heartStatus = new int[len];
		int[] leftBedStatus = new int[len];
		int[] turnOverStatus = new int[len];
		// Only the first matching branch runs, so the order of checks decides where a record goes.
		// A flag of 0x18 lands in breathStatus only, 0x06 lands in turnOverStatus, and 0x04 with a
		// status value of 0 matches nothing. Any unmatched record keeps 0 in all four arrays.
		for (int i = 0; i < len; i++) {
			// sort each status value by the flag bits of the sleep curve status
	    	if((analysis.getSleepCurveStatusArray()[i]&0x08) == 8) {
	    		breathStatus[i] = detail.getStatusValue()[i];
	    	} else if((analysis.getSleepCurveStatusArray()[i]&0x10) == 16) {
	    		heartStatus[i] = detail.getStatusValue()[i];
	    	} else if((analysis.getSleepCurveStatusArray()[i]&0x06) == 4 && detail.getStatusValue()[i] > 0) {
	    		// out of bed is 0x04 alone; turning over (0x06) also has that bit and goes below
	    		leftBedStatus[i] = detail.getStatusValue()[i];
	    	} else if((analysis.getSleepCurveStatusArray()[i]&0x06) == 6) {
	    		turnOverStatus[i] = detail.getStatusValue()[i];
	    	}
		}
		// The four arrays are newly allocated on each call, each with summary.getRecordCount()
		// entries.
		analysis.setBreathRateStatusAry(breathStatus);
		analysis.setHeartRateStatusAry(heartStatus);
		analysis.setLeftBedStatusAry(leftBedStatus);
		analysis.setTurnOverStatusAry(turnOverStatus);
		return analysis;
	}
}
