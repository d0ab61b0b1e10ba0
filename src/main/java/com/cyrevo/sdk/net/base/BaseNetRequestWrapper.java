/*
 * Holds the shared Volley queue and result listener for a request; subclasses supply model and
 * command names and fill the params map through addParams, where a repeated key replaces the
 * earlier value.
 */
package com.cyrevo.sdk.net.base;

import com.android.volley.RequestQueue;
import com.cyrevo.sdk.data.NetRequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求包装基类：子类给出 model 与 command，并用 addParams 填入参数。
 */
public abstract class BaseNetRequestWrapper {

	protected final RequestQueue requestQueue;
	protected final NetRequestListener listener;
	protected final Map<String, String> params = new HashMap<>();

	protected BaseNetRequestWrapper(RequestQueue requestQueue, NetRequestListener listener) {
		this.requestQueue = requestQueue;
		this.listener = listener;
	}

	protected abstract String getModel();

	protected abstract String getCommand();

	protected void addParams(String key, String value) {
		params.put(key, value);
	}
}
