/*
 * Sends POST requests one at a time on a single background thread and hands each outcome to the
 * main thread. post calls onStart on the calling thread, runs the request on the executor, then
 * posts onSuccess or onFailure followed by onFinish to the main looper. The one shared instance
 * owns one executor, so requests queue behind each other in call order.
 */
package com.cysavia.band.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 请求：在后台线程发出，结果回到主线程。
 * 服务器地址是设置：系统属性 {@link #SERVER_PROPERTY}（如 http://127.0.0.1:8080）给出时，
 * 请求地址的协议、主机与端口由它替换。
 */
public class AbHttpUtil {

	public static final String SERVER_PROPERTY = "cysavia.band.server";

	private static AbHttpUtil sInstance;
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private AbHttpUtil() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance and one executor.
	 */
	public static synchronized AbHttpUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AbHttpUtil();
		}
		return sInstance;
	}

	/**
	 * 以 params 中的请求体 POST
	 */
	public void post(final String url, final AbRequestParams params, final AbStringHttpResponseListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		listener.onStart();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				String content = null;
				Throwable error = null;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(address(url)).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					StringEntity entity = params == null ? null : params.getmStringEntity();
					if (entity != null) {
						if (entity.getContentType() != null) {
							connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
						}
						OutputStream out = connection.getOutputStream();
						entity.writeTo(out);
						out.close();
					}
					code = connection.getResponseCode();
					// Codes of 400 and above read the error stream, which may be null, leaving an
					// empty body that still goes to onFailure.
					InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buffer = new byte[4096];
						int count;
						while ((count = in.read(buffer)) > 0) {
							body.write(buffer, 0, count);
						}
						in.close();
					}
					content = body.toString("UTF-8");
				} catch (Exception e) {
					error = e;
					// The status stays -1 unless the response code had already been read, and the
					// exception text becomes the content.
					content = e.toString();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				final int statusCode = code;
				final String result = content;
				final Throwable failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Success needs both no exception and a 2xx code; a 304 read cleanly goes
						// to onFailure with statusCode 304.
						if (failure == null && statusCode >= 200 && statusCode < 300) {
							listener.onSuccess(statusCode, result);
						} else {
							listener.onFailure(statusCode, result, failure);
						}
						listener.onFinish();
					}
				});
			}
		});
	}

	private static String address(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		int hostStart = url.indexOf("://") + 3;
		int pathStart = url.indexOf('/', hostStart);
		return server + (pathStart < 0 ? "" : url.substring(pathStart));
	}
}
