/*
 * Sends a JSON request on an AsyncTask and turns the outcome into an ALDResult for the listener.
 * send runs off the main thread and returns a pair of a state string and the parsed body.
 * onPostExecute passes these to dataLoadDone, which subclasses may override. dataLoadDone maps a
 * network failure, a non-200 status, an empty body, a 401 business code, other failure codes and
 * success to results. When mIsDebug is set, the method name and params are logged first.
 */
package com.dalroro.android.common.netv2;

import android.content.Context;
import android.os.AsyncTask;

import com.dalroro.android.common.utils.JSONOpUtils;
import com.dalroro.android.common.utils.LogCat;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * JSON 请求：参数以 JSON 对象 POST（或 GET）到 HttpRequestPath 的地址，返回的 JSON 对象交给
 * dataLoadDone(path, state, object)，state 为 HTTP 状态码（"200"），连不上为 "-400"。
 * 返回的格式：{"code":"1","msg":"...","data":...}，code "1" 为成功。子类按请求标记解析 data。
 */
public class ALDBaseHttpClient {

    /** 请求结果的回调，在主线程 */
    public interface DataLoadStateListener {
        void dataLoadDone(ALDBaseHttpClient client, HttpRequestPath path, String stateCode, ALDResult result);

        void requestNeedLogin(ALDBaseHttpClient client, HttpRequestPath path, String stateCode);
    }

    /** 连不上服务器 */
    public static final String CODE_NET_ERROR = "-400";
    /** 服务器返回 HTTP 错误 */
    public static final String CODE_HTTP_ERROR = "-100";
    /** 需要重新登录 */
    public static final String CODE_NEED_LOGIN = "401";

    private static final int TIMEOUT = 15 * 1000;

    protected Context mContext;
    protected DataLoadStateListener listener;
    protected String mServerUrl;
    protected boolean mIsDebug;

    public ALDBaseHttpClient(Context context, DataLoadStateListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    /**
     * 发出请求，method 为接口名（只用于日志），isPost 为 false 时参数不发送。
     */
    protected void requestWithParams2(final JSONObject params, final String method, final HttpRequestPath hrp, final boolean isPost) {
        if (mIsDebug) {
            LogCat.i("Method：" + method + "--Params：" + params);
        }
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... voids) {
                // With isPost false, params is dropped and the connection stays a GET,
                // HttpURLConnection's default.
                return send(hrp.getUrl(), isPost ? params : null);
            }

            @Override
            protected void onPostExecute(Object[] answer) {
                // Runs on the main thread, so listeners may update views; send returns a
                // two-element array on every path.
                dataLoadDone(hrp, (String) answer[0], (JSONObject) answer[1]);
            }
        }.execute();
    }

    private static Object[] send(String url, JSONObject params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // doOutput and the body must be set before getResponseCode, which sends the request;
            // the body is the params' JSON text in UTF-8.
            if (params != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(params.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            // Any status other than 200, such as 404, returns its number as the state without
            // reading a body; dataLoadDone reports this as CODE_HTTP_ERROR.
            if (status != HttpURLConnection.HTTP_OK) {
                return new Object[]{String.valueOf(status), null};
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                // Reads 4 KB chunks into memory until the stream ends, so the whole body is held
                // before parsing.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
            // An empty or blank body gives a null object, which dataLoadDone turns into code -500.
            // Text that is not a JSON object throws here and lands in the catch below.
            return new Object[]{"200", text.isEmpty() ? null : new JSONObject(text)};
        } catch (Exception e) {
            // Every exception ends as CODE_NET_ERROR with no body, including a timeout after
            // TIMEOUT ms, an unreachable host and an unparsable reply.
            LogCat.e("ALDBaseHttpClient", "send " + url, e);
            return new Object[]{CODE_NET_ERROR, null};
        } finally {
            if (conn != null) {
                // disconnect runs on every path, after try-with-resources has closed the streams.
                conn.disconnect();
            }
        }
    }

    /**
     * 子类没有处理的请求：成功时把 data 原样交给监听者，失败时给出错误码和提示。
     */
    public void dataLoadDone(HttpRequestPath result, String state, JSONObject object) {
        // With no listener, the result is dropped and nothing else happens.
        if (listener == null) {
            return;
        }
        ALDResult alResult = new ALDResult();
        if ("200".equals(state)) {
            if (object == null) {
                alResult.setCode("-500");
                alResult.setErrorMsg("请求失败，返回数据有误！");
            } else if (checkResponseState(object, alResult)) {
                alResult.setObj(JSONOpUtils.getObject(object, "data"));
            } else if (alResult.isNeedLogin()) {
                listener.requestNeedLogin(this, result, alResult.getCode());
                return;
            }
        } else if (CODE_NET_ERROR.equals(state)) {
            alResult.setCode(CODE_NET_ERROR);
            alResult.setErrorMsg("网络异常，请检查网络连接");
        } else {
            alResult.setCode(CODE_HTTP_ERROR);
            alResult.setErrorMsg("服务器异常(" + state + ")");
        }
        // stateCode always equals the result's code. For example,
        // {"code":"1","msg":"ok","data":...} arrives as code "1" with obj taken from data.
        listener.dataLoadDone(this, result, alResult.getCode(), alResult);
    }

    /**
     * 读出返回的 code 和 msg；code 为 "1" 时成功，为 "401" 时需要登录。
     */
    protected boolean checkResponseState(JSONObject object, ALDResult alResult) {
        String code = JSONOpUtils.getStringData(object, "code");
        alResult.setCode(code);
        alResult.setErrorMsg(JSONOpUtils.getStringData(object, "msg"));
        // needLogin is set before returning; dataLoadDone reads it only when this method returns
        // false.
        alResult.setNeedLogin(CODE_NEED_LOGIN.equals(code));
        return "1".equals(code);
    }
}
