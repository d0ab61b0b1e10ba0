/*
 * Issues GET requests through HttpUtil, setting the method on each connection the base class
 * builds and defaulting the timeout to 15 s.
 */
package cn.jalvovio.core.lib.net.core;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GetUtil extends HttpUtil {

	public static final int mTimeOut = 15000;

	/**
	 * is becomes mNeedCache; priority defaults to 0 and the timeout to mTimeOut.
	 */
	public GetUtil(int apiId, String url, int mark, OnHttpResponseListener listener, Object dataListener,boolean is) {
		super(apiId, url, 0, mTimeOut, mark, listener, dataListener,is,null);
	}

	public GetUtil(int apiId, String url, int p, int t, int mark, OnHttpResponseListener listener,boolean is) {
		super(apiId, url, p, t, mark, listener, null,is,null);
	}

	public GetUtil(int apiId, String url, int p, int t, int mark,boolean is) {
		super(apiId, url, p, t, mark, null,is,null);
	}

	public GetUtil(int apiId, String url, int mark,boolean is) {
		super(apiId, url, 0, mTimeOut, mark, null,is,null);
	}

	/**
	 * Path becomes mUrlPath, so on a 200 run deletes that path when is is true, and saveFailUrl
	 * never records this request.
	 */
	public GetUtil(int apiId, String url, int mark, String Path,boolean is) {
		super(apiId, url, 0, mTimeOut, mark, Path,is,null);
	}

	@Override
	protected HttpURLConnection createHttpConnection() throws IOException {
		// METHOD is static, so the fallback run uses when it has no connection is whichever method
		// any instance set last.
		HttpUtil.METHOD = "GET";
		HttpURLConnection conn = super.createHttpConnection();
		conn.setRequestMethod("GET");
		conn.setDoOutput(false);
		return conn;
	}

}
