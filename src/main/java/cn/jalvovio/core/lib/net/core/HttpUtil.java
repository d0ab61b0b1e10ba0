/*
 * Base task that performs one HTTP request on a background thread and reports the outcome to an
 * OnHttpResponseListener. run builds the connection through the overridable createHttpConnection,
 * retries non-200 responses on fresh connections, hands a 200 response to handleResponse, and on
 * final failure calls handleException and records the request through saveFailUrl. Subclasses set
 * the method and any body inside createHttpConnection, so a body is sent again on every retry.
 * When mUrlPath is set, a 200 response deletes that path through deleteUrl instead.
 */
package cn.jalvovio.core.lib.net.core;

import android.text.TextUtils;

import cn.jalvovio.core.lib.cache.CacheDataRequestManager;
import cn.jalvovio.core.lib.cache.FileManager;
import cn.jalvovio.core.lib.threadpool.BasePriorityTask;
import cn.jalvovio.core.lib.utils.MiaoLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpUtil extends BasePriorityTask {

	private final String TAG = getClass().getSimpleName();
	/**
	 * Used as errorFlag when no HTTP status applies; otherwise errorFlag is the HTTP status
	 * itself.
	 */
	public final static int HTTP_RESPONSE_FAIL_STATECODE_IOEXCEPTION = 1;
	public final static int HTTP_RESPONSE_FAIL_STATECODE_JSONEXCEPTION = 2;
	public final static int HTTP_RESPONSE_FAIL_HTTPURLCONNECTION_NULL = 3;
	protected static final String UTF8 = "UTF-8";
	protected String mUserAgent = "";// 请求 User-Agent
	protected String mUrl = "";// 网络请求地址
	protected int mPriority = 0;// 请求优先级
	protected int mTimeout = 10000;// 请求超时时长
	protected int mAPIId;// 请求用于本地回调Item标识
	protected UUID mId;// 请求ID
	protected String mCharset;// 解码格式
	protected int mMark;// 用于本地回调时，判断本次请求类型
	/**
	 * Extra attempts after the first non-200 response; with 2, up to three requests are sent.
	 */
	protected int mRetryNumber = 2;// 重连次数
	public static String METHOD = "";
	protected OnHttpResponseListener mOnHttpResponseListener;
	protected Object mDataListener;// 监听对象
	protected boolean mNeedCache = false;
	protected String mUrlPath;
	protected String mData;
	protected String uploadUrl="";
	/**
	 * Headers added through addHeader or addHeaders before start are applied to every connection,
	 * including retries.
	 */
	protected HashMap<String,String> headers=new HashMap<>();

	protected HttpUtil(int apiId, String url, int priority, int timeout, String charset, int mark,
					   OnHttpResponseListener l, Object dataListener, String UrlPath,boolean is, String uploadUrl) {
		mAPIId = apiId;
		mUrl = url;
		mPriority = priority;
		// Mirrored into the priority field inherited from BasePriorityTask.
		this.priority = mPriority;
		mTimeout = timeout;
		mId = UUID.randomUUID();
		mCharset = charset;
		mMark = mark;
		mDataListener = dataListener;
		mOnHttpResponseListener = l;
		mUrlPath = UrlPath;
		mNeedCache = is;
		this.uploadUrl=uploadUrl;
	}
	protected HttpUtil(int apiId, String url, int priority, int timeout, int mark, String UrlPath,boolean is, String uploadUrl) {
		// Sets UrlPath with no listener or data listener, so callbacks need
		// setOnHttpResponseListener before start.
		this(apiId, url, priority, timeout, UTF8, mark, null,null, UrlPath,is,null);
	}

	protected HttpUtil(int apiId, String url, int priority, int timeout, int mark,OnHttpResponseListener l,Object dataListener,boolean is, String uploadUrl) {
		this(apiId, url, priority, timeout, UTF8, mark, l, dataListener,null,is,uploadUrl);
	}


	public HttpUtil setUserAgent(String agent) {
		mUserAgent = agent;
		return this;
	}
	/**
	 * 设置监听接口
	 *
	 * @param l
	 */
	public void setOnHttpResponseListener(OnHttpResponseListener l) {
		mOnHttpResponseListener = l;
	}

	/**
	 * 获取监听接口
	 *
	 * @return
	 */
	public OnHttpResponseListener getOnHttpResponseListener() {
		return mOnHttpResponseListener;
	}

	public HttpUtil addHeader(String key,String value){
		if (headers==null){
			headers=new HashMap<String, String>();
		}
		headers.put(key, value);
		return this;
	}
	public HttpUtil addHeaders(HashMap<String,String> hashMap){
		if (headers==null){
			headers=new HashMap<String, String>();
		}
		headers.putAll(hashMap);
		return this;
	}

	/**
	 * 创建请求
	 *
	 * @return
	 * @throws IOException
	 */
	protected HttpURLConnection createHttpConnection() throws IOException {
		URL url = new URL(mUrl);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(mTimeout);
		con.setReadTimeout(mTimeout);
		con.setDoInput(true);
		con.setUseCaches(false);
		// Caller headers go on first so the defaults below can skip a User-Agent or Content-Type
		// already given; the checks match only the two spellings shown.
		if (headers!=null){
			Iterator<String> iterator=headers.keySet().iterator();
			while (iterator.hasNext()){
				String key=iterator.next();
				con.addRequestProperty(key,headers.get(key));
			}
		}
		if (!TextUtils.isEmpty(mUserAgent)&&!headers.containsKey("User-Agent")&&!headers.containsKey("user-agent")){
			con.setRequestProperty("User-Agent", mUserAgent);
		}
		if (!headers.containsKey("Content-Type")&&!headers.containsKey("content-type")){
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + UTF8);
		}
		// setRequestProperty replaces any caller value for Accept-Charset, so it is always UTF-8.
		con.setRequestProperty("Accept-Charset", UTF8);
		return con;
	}

	/**
	 * 请求网络
	 */
	@Override
	public void run() {
		HttpURLConnection con = null;
		try {
			con = createHttpConnection();
			// recodeNumber counts failed attempts; requestNumber keeps the last status code, which
			// becomes errorFlag if every attempt fails.
			int  recodeNumber= 0,requestNumber=0 ;
			do {
				// Each retry opens a new connection and sends the request again; with mRetryNumber 2
				// the loop runs three times with a 3 s pause each, about 9 s before failing.
				requestNumber=con.getResponseCode();
				if (requestNumber==HttpURLConnection.HTTP_OK) {
					// handleResponse catches its own errors, so deleteUrl runs whenever the status
					// was 200, even if reading the body failed.
					handleResponse(con);
					deleteUrl(mUrlPath);
					break;
				} else {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					recodeNumber++;
					if (mOnHttpResponseListener != null){
						// With mRetryNumber 2, reTryNum goes 1, 2, 3, so the last call reports one
						// more than reTryNumAll and comes just before the failure callback.
						mOnHttpResponseListener.onHttpResponseReTry(mAPIId, mMark, recodeNumber, mRetryNumber);
					}
					// The final failed connection is kept so saveFailUrl can read its request
					// method; it is disconnected at the end of run.
					if (recodeNumber <= mRetryNumber) {
						con.disconnect();
						con = createHttpConnection();
					}
				}
			} while (recodeNumber <= mRetryNumber);

			if (recodeNumber > mRetryNumber) {
				// errorFlag here is the last HTTP status, for example 500, not one of the
				// constants above.
				handleException(requestNumber, "网络请求失败",mDataListener);
				if (con!=null){
					saveFailUrl(con.getRequestMethod());
				}else{
					saveFailUrl(METHOD);
				}

			}
		} catch (Throwable e) {
			e.printStackTrace();
			// The number in the message is the source line of this new Throwable, not the place
			// where e was thrown.
			handleException(HTTP_RESPONSE_FAIL_STATECODE_IOEXCEPTION, "http:" + new Throwable().getStackTrace()[0].getLineNumber() + ":" + e.toString(),mDataListener);
			if (con!=null){
				saveFailUrl(con.getRequestMethod());
			}else{
				saveFailUrl(METHOD);
			}
		}
		if (con != null) {
			con.disconnect();
		}
	}

	/**
	 * 处理请求结果
	 *
	 * @param con
	 */
	protected void handleResponse(HttpURLConnection con) {
		BufferedReader br = null;
		// Each line is appended with \r\n, so a body "a\nb" becomes "a\r\nb\r\n" and the original
		// line endings are not kept.
		StringBuffer result = new StringBuffer();
		try {
			JSONObject r = new JSONObject();
			if (con != null) {
				int state = con.getResponseCode();
				if (state == HttpURLConnection.HTTP_OK) {
					// run calls this only after a 200; the else branch handles other codes by
					// reading the error stream and passing the status and body to handleException.
					r.put("stateCode", state);

					InputStream is = con.getInputStream();
					br = new BufferedReader(new InputStreamReader(is, UTF8));
					result = new StringBuffer();

					String temp = br.readLine();
					while (temp != null) {
						result.append(temp);
						result.append("\r\n");
						temp = br.readLine();
					}
					is.close();
					br.close();
					String repuestJason = new String(result.toString());
					if (!TextUtils.isEmpty(repuestJason)) {
						// When the body is empty, response is left out and the listener gets only
						// stateCode.
						r.put("response", repuestJason);
					}
					MiaoLog.i(TAG, "response====ok===" + con.getURL() + "     result============" + repuestJason);
					if (mOnHttpResponseListener != null) {
						mOnHttpResponseListener.onHttpResponseSuccess(mAPIId, mMark,  r, mDataListener);
					}
				} else {

					InputStream is = con.getErrorStream();
					br = new BufferedReader(new InputStreamReader(is, UTF8));
					result = new StringBuffer();
					String temp = br.readLine();
					while (temp != null) {
						result.append(temp);
						result.append("\r\n");
						temp = br.readLine();
					}
					is.close();
					br.close();
					String repuestJason = new String(result.toString());
					MiaoLog.i(TAG, "response====error===" + repuestJason);
					handleException(state, repuestJason, mDataListener);
				}
			} else {
				handleException(HTTP_RESPONSE_FAIL_HTTPURLCONNECTION_NULL, "httpURLConnection NULL",mDataListener);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handleException(HTTP_RESPONSE_FAIL_STATECODE_JSONEXCEPTION, "http:" + new Throwable().getStackTrace()[0].getLineNumber() + ":" + e.toString(), mDataListener);
		}  catch (Throwable e){
			e.printStackTrace();
			handleException(HTTP_RESPONSE_FAIL_STATECODE_IOEXCEPTION, "http:" + new Throwable().getStackTrace()[0].getLineNumber() + ":" + e.toString(), mDataListener);
		}
	}

	/**
	 * Builds the JSON needed to resend the request: method, url, headers, API id and mark, plus
	 * the body as param for POST.
	 */
	public String getUrlData(String type){
		JSONObject urlData=new JSONObject();
		try {
			urlData.put("type",type);
			urlData.put("url",mUrl);
			urlData.put("headers",CacheDataRequestManager.getInstance().hashMapToJson(headers));
			urlData.put("APIId",mAPIId);
			urlData.put("mark",mMark);
			if ("POST".equals(type)){
				urlData.put("param",mData);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return urlData.toString();
	}

	public void saveFailUrl(String type){
		// Saves only when mUrlPath is empty and caching is on, while deleteUrl needs mUrlPath set,
		// so one request never both saves and deletes.
		if (TextUtils.isEmpty(mUrlPath) && mNeedCache){
			FileManager.getInstance().saveUrl(getUrlData(type),type);
		}
	}

	public void deleteUrl(String path){
		if (!TextUtils.isEmpty(mUrlPath)&& mNeedCache){
			// Deletes the path passed in, which run supplies as mUrlPath.
			FileManager.getInstance().deleteDirectory(path);
		}
	}

	/**
	 * The listener argument is forwarded as the callback's dataListener; with no
	 * OnHttpResponseListener set, a failure produces no callback.
	 */
	protected void handleException(int state, String errormsg,Object listener) {
		if (mOnHttpResponseListener != null) {
			mOnHttpResponseListener.onHttpResponseFail(mAPIId, mMark, state, errormsg,listener);
		}
	}

	/**
	 * Each call starts a new thread running run, so calling start twice sends the request twice.
	 */
	public void start(){
		Thread thread = new Thread(this);
		thread.start();
	}

}
