/*
 * Replays stored HTTP requests: a file holding a JSON description is read through FileManager and
 * turned into a GetUtil or PostUtil task. The task is then handed to the shared network thread
 * pool. Both request methods read the same url, headers, APIId and mark fields, and POST also
 * reads param. Headers are kept as nested JSON text and converted to a map by jsonToHashMap, while
 * hashMapToJson does the reverse.
 */
package cn.jalvovio.core.lib.cache;

import android.util.Log;

import cn.jalvovio.core.lib.net.core.GetUtil;
import cn.jalvovio.core.lib.net.core.PostUtil;
import cn.jalvovio.core.lib.threadpool.BasePriorityTask;
import cn.jalvovio.core.lib.threadpool.ThreadPoolManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheDataRequestManager {
    private final String TAG = this.getClass().getSimpleName();
    private static CacheDataRequestManager cacheManager = null;

    private CacheDataRequestManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CacheDataRequestManager getInstance() {
        if (cacheManager == null) {
            cacheManager = new CacheDataRequestManager();
        }
        return cacheManager;
    }

    public void setGETRequset(String filename) {
        String requestJson = FileManager.getInstance().readStringFromFile(filename);
        Log.i(TAG, "setGETRequset===" + filename);
        try {
            JSONObject json = new JSONObject(requestJson);
            String url = json.optString("url");
            String headers = json.optString("headers");
            // A missing headers field gives an empty string, which fails to parse inside
            // jsonToHashMap and yields an empty map instead of aborting the request.
            HashMap<String, String> headersMap = jsonToHashMap(headers);
            // Missing APIId or mark fields default to 0 through optInt.
            int APIId = json.optInt("APIId");
            int mark = json.optInt("mark");
            GetUtil getUtil = new GetUtil(APIId, url, mark, filename, true);
            execute(getUtil.addHeaders(headersMap));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public void setPOSTRequset(String filename) {
        String requestJson = FileManager.getInstance().readStringFromFile(filename);
        Log.i(TAG, "setPOSTRequset===" + filename);
        try {
            JSONObject json = new JSONObject(requestJson);
            String url = json.optString("url");
            String headers = json.optString("headers");
            HashMap<String, String> headersMap = jsonToHashMap(headers);
            String param = json.optString("param");

            int APIId = json.optInt("APIId");
            int mark = json.optInt("mark");
            PostUtil postUtil = new PostUtil(APIId, url, param, mark, filename, true);
            execute(postUtil.addHeaders(headersMap));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    protected void execute(final BasePriorityTask task) {
        // The task runs asynchronously on the pool named NET_THREAD_POOL, so callers return before
        // the request finishes.
        ThreadPoolManager.getInstance().getThreadPoolEntity("NET_THREAD_POOL").execute(task);
    }

    /**
     * Builds one flat JSON object, so a map {Accept=text/html} becomes {"Accept":"text/html"}.
     */
    public String hashMapToJson(HashMap<String, String> params) {
        JSONObject json = new JSONObject();
        for (String key : params.keySet()) {
            try {
                json.put(key, params.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    public HashMap<String, String> jsonToHashMap(String json) {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            JSONObject jobj = new JSONObject(json);
            Iterator<String> keys = jobj.keys();
            while (keys.hasNext()) {
                String key = String.valueOf(keys.next());
                // optString turns non-string values into text, so {"n":5} stores "5" and a nested
                // object stores its JSON text.
                String value = jobj.optString(key);
                params.put(key, value);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return params;
    }

}
