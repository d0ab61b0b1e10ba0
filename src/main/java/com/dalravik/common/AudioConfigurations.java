/*
 * Holds process-wide static settings for audio measurement and for app-wide switches: smoothing
 * window widths, threshold ratio, pulse thresholds, recording and display flags, measure type,
 * debug output and recording-thread priority. Each field starts at a built-in default until
 * configure merges a string map into it. Keys that are absent or map to null keep their current
 * value, so repeated calls layer on each other. The getters read the shared static fields
 * directly, without synchronization.
 */
package com.dalravik.common;

import java.util.Map;

public class AudioConfigurations {

	public static final String VERSION = "V1.0.2.20141219";

	public static final String RECORD_WAVES_TO_SD = "保存波形到文件";
	public static final String RECORD_RESULTS_TO_SD = "保存结果到文件";
	public static final String RECORD_RESULTS_TO_DB = "保存结果到数据库";
	public static final String DEBUG = "调试";
	public static final String SHOW_ALL_RESULTS = "显示所有结果";
	public static final String THRESHOLD_RATION = "阈值比例";
	public static final String FIRST_SMOOTH_WINDOW_WIDTH = "一次平滑滑窗宽度";
	public static final String SECOND_SMOOTH_WINDOW_WIDTH = "二次平滑滑窗宽度";
	public static final String PULSE_SHORT = "宽脉冲下阈值";
	public static final String PULSE_LONG = "宽脉冲上阈值";
	public static final String MEASURE_TYPE = "测量类型";
	public static final String AudioRecordThread_Priority = "录音线程优先级";

	private static boolean recordWavesToSD =  false;
	private static boolean recordResultsToSD =  false;
	private static boolean recordResultsToDB =  false;
	private static boolean showAllResults = false;
	private static String measureType = "EarTemperatureMachine";
	/**
	 * Debug output starts on, so the print helpers in AudioUtils log until a configuration sets
	 * this key to something other than "true".
	 */
	private static boolean debug = true;
	/**
	 * Stays false unless the priority key is supplied, letting callers tell the built-in default
	 * of -16 apart from an explicitly configured priority.
	 */
	private static boolean setThreadPriority = false;
	private static int audioRecordThreadPriority = -16;
	
	private static float thresholdRatio = (float)0.8;
	private static int firstSmoothWindowWidth = 7;
	private static int secondSmoothWindowWidth = 5;
	private static int pulse_short_threshold = 24;
	private static int pulse_long_threshold = 80;
	
	/**
	 * Numbers are parsed with Float.valueOf and Integer.valueOf; a malformed value throws
	 * NumberFormatException out of this method, and keys handled before it stay applied.
	 * Boolean.valueOf gives true only for "true" in any letter case, so any other text turns the
	 * flag off. A null map changes nothing.
	 */
	public static void configure(Map<String, String> configuration) {
		if (configuration != null) {
			if (configuration.get(THRESHOLD_RATION) != null) {
				thresholdRatio = Float.valueOf(configuration.get(THRESHOLD_RATION)).floatValue();
			}
			if (configuration.get(FIRST_SMOOTH_WINDOW_WIDTH) != null) {
				firstSmoothWindowWidth = Integer.valueOf(configuration.get(FIRST_SMOOTH_WINDOW_WIDTH)).intValue();
			}
			if (configuration.get(SECOND_SMOOTH_WINDOW_WIDTH) != null) {
				secondSmoothWindowWidth = Integer.valueOf(configuration.get(SECOND_SMOOTH_WINDOW_WIDTH)).intValue();
			}
			if (configuration.get(PULSE_SHORT) != null) {
				pulse_short_threshold = Integer.valueOf(configuration.get(PULSE_SHORT)).intValue();
			}
			if (configuration.get(PULSE_LONG) != null) {
				pulse_long_threshold = Integer.valueOf(configuration.get(PULSE_LONG)).intValue();
			}
			if (configuration.get(RECORD_WAVES_TO_SD) != null) {
				recordWavesToSD = Boolean.valueOf(configuration.get(RECORD_WAVES_TO_SD)).booleanValue();
			}
			if (configuration.get(RECORD_RESULTS_TO_SD) != null) {
				recordResultsToSD = Boolean.valueOf(configuration.get(RECORD_RESULTS_TO_SD)).booleanValue();
			}
			if (configuration.get(RECORD_RESULTS_TO_DB) != null) {
				recordResultsToDB = Boolean.valueOf(configuration.get(RECORD_RESULTS_TO_DB)).booleanValue();
			}
			if (configuration.get(SHOW_ALL_RESULTS) != null) {
				showAllResults = Boolean.valueOf(configuration.get(SHOW_ALL_RESULTS)).booleanValue();
			}
			// The measure type is stored verbatim with no parsing or validation.
			if (configuration.get(MEASURE_TYPE) != null) {
				measureType = configuration.get(MEASURE_TYPE);
			}
			if (configuration.get(DEBUG) != null) {
				debug = Boolean.valueOf(configuration.get(DEBUG)).booleanValue();
			}
			if (configuration.get(AudioRecordThread_Priority) != null) {
				// The flag is set before the value is parsed, so a non-numeric priority throws
				// with the flag already true and the previous priority kept.
				setThreadPriority = true;
				audioRecordThreadPriority = Integer.valueOf(configuration.get(AudioRecordThread_Priority)).intValue();
			}
		}
	}
	
	public static float getThresholdRatio() {
		return thresholdRatio;
	}
	public static int getFirstSmoothWindowWidth() {
		return firstSmoothWindowWidth;
	}
	public static int getSecondSmoothWindowWidth() {
		return secondSmoothWindowWidth;
	}
	public static int getPulse_short_threshold() {
		return pulse_short_threshold;
	}
	public static int getPulse_long_threshold() {
		return pulse_long_threshold;
	}
	public static boolean isRecordWavesToSD() {
		return recordWavesToSD;
	}
	public static boolean isRecordResultsToSD() {
		return recordResultsToSD;
	}
	public static boolean isRecordResultsToDB() {
		return recordResultsToDB;
	}
	public static boolean isShowAllResults() {
		return showAllResults;
	}
	public static String getMeasureType() {
		return measureType;
	}
	public static boolean isDebug() {
		return debug;
	}
	public static int getAudioRecordThreadPriority() {
		return audioRecordThreadPriority;
	}
	public static boolean isSetThreadPriority() {
		return setThreadPriority;
	}

	
}
