package com.cysavia.band.util.http;

/**
 * 字符串结果的请求回调，均在主线程：onStart，然后 onSuccess 或 onFailure，最后 onFinish
 */
public abstract class AbStringHttpResponseListener {

	/**
	 * This is called on the thread that calls post, before the request starts.
	 */
	public abstract void onStart();

	/**
	 * @param statusCode
	 *            HTTP 状态码（2xx）
	 */
	public abstract void onSuccess(int statusCode, String content);

	/**
	 * @param statusCode
	 *            HTTP 状态码；未得到应答时为 -1
	 */
	public abstract void onFailure(int statusCode, String content, Throwable error);

	/**
	 * Called exactly once per request, always after onSuccess or onFailure.
	 */
	public abstract void onFinish();
}
