package com.app.tanklib.util;

import android.os.AsyncTask;

/**
 * Task helpers for the screens' background work.
 */
public class AsyncTaskUtil {

	/**
	 * Cancels a task that is still pending or running; null and finished tasks are left alone.
	 */
	public static void cancelTask(AsyncTask<?, ?, ?> task) {
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			// true interrupts a running task; onCancelled then runs instead of onPostExecute.
			task.cancel(true);
		}
	}
}
