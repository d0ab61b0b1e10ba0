/*
 * Wraps an Android HandlerThread that is started in the constructor, with a Handler bound to its
 * Looper, so posted Runnables run in order on one background thread. After stop() the handler is
 * null and later posts are dropped silently.
 */
package com.dalravik.communicate;

import android.os.Handler;
import android.os.HandlerThread;

public class NativeHandlerThread {
	private HandlerThread mHandlerThread;
	private Handler mHandler;
	
	public NativeHandlerThread(String name) {
		mHandlerThread = new HandlerThread(name);
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());//将子线程的Looper传给Handler
	}
	/**
	 * 给线程发消息
	 * @param runnable
	 */
	public void post(Runnable runnable) {
		if (mHandler != null) {
			mHandler.post(runnable);
		}
	}
	
	public void postDelayed(Runnable runnable, long delay){
		if (mHandler != null) {
			mHandler.postDelayed(runnable, delay);
		}
	}
	
	public boolean stop() {
		if (mHandlerThread != null) {
			// Pending posts are removed before the looper quits, so delayed resends never run.
			mHandler.removeCallbacksAndMessages(null);
			mHandlerThread.interrupt();
			mHandlerThread.getLooper().quit();
			mHandlerThread = null;
			mHandler = null;
		}
		return true;
	}
}
