/*
 * Downloads a URL with a plain GET and streams the response body into the file at filePath,
 * reporting that path through the success callback instead of the body text. It reuses HttpUtil's
 * run loop, which builds the connection through createHttpConnection here and calls handleResponse
 * only after a 200 status.
 */
package cn.jalvovio.core.lib.net.core;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/** 下载文件 */
public class FileDownload extends HttpUtil {
	/**　存储路径 */
	String filePath;

	/**
	 * @param apiId       it is back by listener to callback
	 * @param url         request web Address
	 * @param filePath    存放路径
	 * @param listener    listener
	 * @param needCache
	 */
	public FileDownload(int apiId, String url, String filePath,
			OnHttpResponseListener listener, boolean needCache) {
		// Priority 0, a 5 s timeout and mark 0 are fixed, and no UrlPath is given, so deleteUrl
		// never acts while saveFailUrl can still record a failure when needCache is true.
		super(apiId, url, 0, 5000, 0, listener, null, needCache, null);
		this.filePath = filePath;
	}

	/**
	 * @param apiId       it is back by listener to callback
	 * @param url         request web Address
	 * @param filePath    存放路径
	 * @param needCache
	 */
	public FileDownload(int apiId,  String url, String filePath,
			 boolean needCache) {
		// Without a listener no callback fires unless setOnHttpResponseListener is called before
		// start, so the file on disk is the only result.
		super(apiId, url, 0, 5000, 0, null, needCache, null);
		this.filePath = filePath;
	}

	@Override
	protected HttpURLConnection createHttpConnection() throws IOException {
		HttpURLConnection conn = super.createHttpConnection();
		conn.setRequestMethod("GET");
		conn.setDoOutput(false);
		return conn;
	}

	@Override
	protected void handleResponse(HttpURLConnection con) {
		try {
			JSONObject result = new JSONObject();
			if (con != null) {
				int state = con.getResponseCode();
				result.put("stateCode", state);

				InputStream is = con.getInputStream();
				// FileOutputStream truncates any existing file at filePath; writing only byteRead
				// bytes of each 1024-byte read keeps a short last chunk from adding stale buffer
				// data.
				FileOutputStream outputStream = new FileOutputStream(filePath);

				int byteRead = 0;
				byte[] buffer = new byte[1024];
				while ((byteRead = is.read(buffer)) != -1) {
					outputStream.write(buffer, 0, byteRead);
				}

				is.close();
				outputStream.close();

				// response carries the saved path, not the body; if con is null, neither callback
				// fires.
				result.put("response", filePath);

				if (mOnHttpResponseListener != null) {
					mOnHttpResponseListener.onHttpResponseSuccess(mAPIId, mMark,  result, mDataListener);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handleException(HTTP_RESPONSE_FAIL_STATECODE_JSONEXCEPTION, "http:" + new Throwable().getStackTrace()[0].getLineNumber() + ":" + e.toString(), mDataListener);
		} catch (IOException e) {
			e.printStackTrace();
			handleException(HTTP_RESPONSE_FAIL_STATECODE_IOEXCEPTION, "http:" + new Throwable().getStackTrace()[0].getLineNumber() + ":" + e.toString(), mDataListener);
		}
	}

}
