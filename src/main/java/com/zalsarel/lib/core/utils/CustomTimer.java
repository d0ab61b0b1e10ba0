/*
 * Counts whole seconds on a background Timer and calls CustomTimerCallback.onTimeout with the tag
 * once the count reaches the timeout. stop() and the timeout path share mTimer under the instance
 * lock, so whichever runs first cancels the timer and the other does nothing.
 */
package com.zalsarel.lib.core.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义计时器
 */
public class CustomTimer {
	private Timer mTimer;
	private int mTimeout;
	private String tag;
	private CustomTimerCallback mCb = null;

	public CustomTimer(int timeout, CustomTimerCallback cb, String tag) {
		this.mTimeout = timeout;
		mTimer = new Timer();
		ProgressTask progressTask = new ProgressTask();
		// The first tick runs at once, so with a timeout of 3 ticks occur at 0, 1 and 2 seconds
		// and the callback fires about 2 seconds after construction; a timeout of 1 or less fires
		// on the first tick.
		mTimer.schedule(progressTask, 0, 1000);
		this.mCb = cb;
		this.tag = tag;
	}

	public synchronized void stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private class ProgressTask extends TimerTask {
		int i = 0;

		@Override
		public void run() {
			++i;
			if (i >= mTimeout) {
				// 超时
				synchronized (CustomTimer.this) {
					// A null mTimer means stop() or an earlier timeout already cancelled the
					// timer, so returning here keeps the callback from firing after stop() or a
					// second time.
					if (mTimer == null) {
						return;
					}
					mTimer.cancel();
					mTimer = null;
				}
				// The callback runs outside the lock, on the Timer's thread.
				if (mCb != null) {
					mCb.onTimeout(tag);
				}
			}
		}
	}

	public static abstract class CustomTimerCallback {
		/**
		 * 超时回调
		 * 
		 * @param tag
		 */
		protected abstract void onTimeout(String tag);
	}

}
