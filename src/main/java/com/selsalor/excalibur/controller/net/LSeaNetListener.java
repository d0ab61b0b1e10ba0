/*
 * Callbacks a request task calls on start, on success and on failure.
 */
package com.selsalor.excalibur.controller.net;

/**
 * 网络请求的回调（在主线程）
 */
public interface LSeaNetListener {

	void onStart();

	void onSuccess(String localUrl, String data);

	void onFailure(String localUrl, String error);
}
