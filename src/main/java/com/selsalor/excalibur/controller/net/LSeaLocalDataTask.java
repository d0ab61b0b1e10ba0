/*
 * Runs one HTTP request off the main thread and hands the body text or an error to a listener. Any
 * method other than "post" is sent as a GET. doInBackground stores the error text in a field, and
 * onPostExecute picks onSuccess or onFailure by whether the result is null. Both callbacks get the
 * URL as it was passed in, not the rewritten address.
 */
package com.selsalor.excalibur.controller.net;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求：method 为 "get" 或 "post"；execute(url, body)。服务器地址以 LSeaNetUrl.BASE_CLIENT 开头时，
 * 设置 lsea.server（系统属性）可把它换成别的地址。
 */
public class LSeaLocalDataTask extends AsyncTask<String, Void, String> {

	private final String method;
	private final LSeaNetListener listener;
	private String url;
	private String error;

	public LSeaLocalDataTask(String method, LSeaNetListener listener) {
		this.method = method;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();
	}

	@Override
	protected String doInBackground(String... params) {
		url = params[0];
		String server = System.getProperty("lsea.server");
		// Only the prefix is swapped: with lsea.server set to S, BASE_CLIENT + "/x" becomes S +
		// "/x", and other URLs are used as given.
		String address = server != null && url.startsWith(LSeaNetUrl.BASE_CLIENT)
				? server + url.substring(LSeaNetUrl.BASE_CLIENT.length()) : url;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if ("post".equalsIgnoreCase(method)) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write((params.length > 1 && params[1] != null ? params[1] : "").getBytes("UTF-8"));
				out.close();
			}
			// Any status but 200, other 2xx codes included, counts as a failure, and the body is
			// not read.
			if (conn.getResponseCode() != 200) {
				error = "HTTP " + conn.getResponseCode();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			error = e.toString();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			listener.onSuccess(url, result);
		} else {
			listener.onFailure(url, error);
		}
	}
}
