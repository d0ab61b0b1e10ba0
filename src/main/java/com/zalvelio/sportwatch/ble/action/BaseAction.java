/*
 * Holds the per-request state shared by every watch action: the result built by the subclass, the
 * caller's callback and progress listener, and an ended flag. Subclasses fill the request, check
 * and parse packets, and publish their result with setResult from notifyResult. The private end
 * method is the single exit path for both success and failure.
 */
package com.zalvelio.sportwatch.ble.action;

import com.zalvelio.sportwatch.ble.BLEManager;
import com.zalvelio.sportwatch.ble.callback.OnBleProgressListener;
import com.zalvelio.sportwatch.ble.callback.OnBleRequestCallback;

/**
 * 一次与手表的请求：BLEManager 先 reset，再用 fillRequest 填好 20 字节的请求写给手表；手表的每个包先经
 * isResponseValid 再交给 parseResponse。单包请求收到一个有效包即 finish；多包请求在 finish
 * 前一直收包（动作自己 finish，或一段时间没有新包时由 BLEManager finish）。finish 经 notifyResult
 * 给出结果，fail 结束为失败；两者都只回调一次。
 */
public abstract class BaseAction<T> {
	/**
	 * Set through setCommand and read only by toString.
	 */
	private int command;
	private int actionType;
	private T result;
	/**
	 * Read only by toString in this class.
	 */
	private boolean completed;
	/**
	 * Set once in end and never cleared, so an action that has ended ignores later finish and fail
	 * calls; reset does not clear it.
	 */
	private boolean ended;
	private OnBleRequestCallback<T> callback;
	private OnBleProgressListener progressListener;

	public abstract void fillRequest(byte[] request);

	public abstract void parseResponse(byte[] response);

	public abstract boolean isResponseValid(byte[] response);

	/**
	 * 由 finish 调用，用 setResult 或 callbackResult 给出结果
	 */
	protected abstract void notifyResult();

	/**
	 * Default is single-package; the multi-package subclasses override this to return true.
	 */
	public boolean isMultiPackage() {
		return false;
	}

	/**
	 * No-op by default; subclasses override it to clear state left from an earlier run.
	 */
	public void reset() {
	}

	public void setCallback(OnBleRequestCallback<T> callback) {
		this.callback = callback;
	}

	public void setProgressListener(OnBleProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	protected void setCommand(int command) {
		this.command = command;
	}

	protected void setActionType(int actionType) {
		this.actionType = actionType;
	}

	protected void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isEnded() {
		return ended;
	}

	protected void setResult(T result) {
		this.result = result;
	}

	/**
	 * Behaves exactly like setResult here.
	 */
	protected void callbackResult(T result) {
		setResult(result);
	}

	/**
	 * 再发一个请求（如补包），继续等手表的包
	 */
	protected void send(byte[] request) {
		BLEManager.getInstance().send(this, request);
	}

	public void start() {
		if (progressListener != null) {
			progressListener.onStart();
		}
	}

	protected void notifyProgress(int progress) {
		if (progressListener != null) {
			progressListener.onProgress(progress);
		}
	}

	/**
	 * notifyResult runs first so that result is set before end passes it to the callback.
	 */
	public void finish() {
		if (!ended) {
			notifyResult();
			end(OnBleRequestCallback.STATUS_SUCEESS, result);
		}
	}

	/**
	 * A failure always reports null data, whatever partial result was built.
	 */
	public void fail() {
		if (!ended) {
			end(OnBleRequestCallback.STATUS_FAIL, null);
		}
	}

	/**
	 * ended is set before any callback runs, so a finish or fail called from inside a callback is
	 * ignored; BLEManager is told before the listener and the caller's callback.
	 */
	private void end(int status, T data) {
		ended = true;
		BLEManager.getInstance().onActionEnd(this);
		if (progressListener != null) {
			progressListener.onEnd(status == OnBleRequestCallback.STATUS_SUCEESS);
		}
		if (callback != null) {
			callback.onCallback(status, data);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[command=" + command + ",actionType=" + actionType + ",completed="
				+ completed + "]";
	}
}
