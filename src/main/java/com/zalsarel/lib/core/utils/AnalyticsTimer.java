/*
 * Keeps one process-wide AnalyticsTimer, created on the first getInstance call, that holds a
 * growing list of WatchableObject entries. Each entry pairs a command key with its watched int
 * values and a start timestamp.
 */
package com.zalsarel.lib.core.utils;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTimer {

	private List<WatchableObject> mWatchableObjects;

	private static AnalyticsTimer sInstance = null;

	private AnalyticsTimer() {
		super();
		this.mWatchableObjects = new ArrayList<WatchableObject>();
	}

	/**
	 * Creates the instance lazily on the first call and returns that same object on every later
	 * call.
	 */
	public static AnalyticsTimer getInstance() {
		if (sInstance == null) {
			sInstance = new AnalyticsTimer();
		}
		return sInstance;
	}

	/**
	 * Appends without any check, so the same entry or key can be added more than once; nothing
	 * here removes entries.
	 */
	public void addWatcher(WatchableObject val) {
		this.mWatchableObjects.add(val);
	}

	/**
	 * Returns the internal list itself, so a caller's edits to it change the timer's contents.
	 */
	public List<WatchableObject> getmWatchableObjects() {
		return mWatchableObjects;
	}

	public static class WatchableObject {

		private String commandKey;
		private int[] watchValues;
		private long startTimeStamp;

		/**
		 * @return the startTimeStamp
		 */
		public long getStartTimeStamp() {
			return startTimeStamp;
		}

		/**
		 * @return the commandKey
		 */
		public String getCommandKey() {
			return commandKey;
		}

		/**
		 * @return the watchValues
		 */
		public int[] getWatchValues() {
			return watchValues;
		}

		/**
		 * @param startTimeStamp
		 *            the startTimeStamp to set
		 */
		public void setStartTimeStamp(long startTimeStamp) {
			this.startTimeStamp = startTimeStamp;
		}

		/**
		 * @param commandKey
		 *            the commandKey to set
		 */
		public void setCommandKey(String commandKey) {
			this.commandKey = commandKey;
		}

		/**
		 * @param watchValues
		 *            the watchValues to set
		 */
		public void setWatchValues(int... watchValues) {
			// Stores the varargs array as passed; a call with no arguments stores an empty array,
			// not null.
			this.watchValues = watchValues;
		}

	}

}
