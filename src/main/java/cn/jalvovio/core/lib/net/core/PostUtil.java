/*
 * Sends POST requests through HttpUtil, writing mData as the request body while the connection is
 * built. Because run calls createHttpConnection again for each retry, the body is encoded and
 * written again on every attempt.
 */
package cn.jalvovio.core.lib.net.core;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

// 执行POST请求

public class PostUtil extends HttpUtil {

    /**
     * This is the only constructor that keeps uploadUrl; it uses a 10 s timeout, while the others
     * use the given timeout or 5 s.
     */
    public PostUtil(int apiId, String url, String data, int mark,OnHttpResponseListener listener, Object dataListener, boolean needCache, String uploadUrl) {
        super(apiId, url, 0, 10000, mark,listener, dataListener,needCache,uploadUrl);
        mData = data;
    }

    /**
     * Path becomes mUrlPath, so a 200 response deletes that path when needCache is true, and
     * saveFailUrl does not record a failure.
     */
    public PostUtil(int apiId, String url,  String data, int mark,  String Path, boolean needCache) {
        super(apiId, url, 0, 5000, mark, Path,needCache,null);
        mData = data;
    }

    protected PostUtil(int apiId, String url, int p, int t,String data, int mark, boolean needCache) {
        super(apiId, url, p, t, mark, null,needCache,null);
        mData = data;
    }

    protected PostUtil(int apiId, String url, int p, int t, String data, int mark,OnHttpResponseListener l, boolean needCache) {
        super(apiId, url, p, t, mark, l, null, needCache, null);
        mData = data;
    }

    protected PostUtil(int apiId, String url, int p, int t, String data, int mark, String Path,boolean needCache) {
        super(apiId, url, p, t, mark, Path,needCache,null);
        mData = data;
    }

    @Override
    protected HttpURLConnection createHttpConnection() throws IOException {
        HttpUtil.METHOD="POST";
        HttpURLConnection conn = super.createHttpConnection();
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        conn.setDoOutput(true);

        // A null or empty mData sends no body even though output stays enabled; otherwise the
        // bytes use mCharset, which every constructor here sets to UTF-8, so "a=é" gives a
        // Content-Length of 4.
        if (!TextUtils.isEmpty(mData)) {
            byte[] data = mData.getBytes(mCharset);

            try {
                // Content-Length must be set before getOutputStream opens the connection, because
                // headers set after that are not sent.
                conn.setRequestProperty("Content-Length",String.valueOf(data.length));
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.flush();
                out.close();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return conn;
    }

}
