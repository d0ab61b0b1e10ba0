/*
 * Cancels an AsyncTask that has not finished, interrupting its thread; a null task is ignored.
 */
package com.selsalor.excalibur.utils;

import android.os.AsyncTask;

public class LSeaAsyncTaskUtils {

	/** 取消未结束的任务 */
	public static void cancelTask(AsyncTask<?, ?, ?> task) {
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
	}
}
