/*
 * Builds and queues the HTTP tasks for the standard sport API. Each request method assembles query
 * or body parameters, usually adding the stored open_id and access_token, and wraps them in a
 * GetUtil, PostUtil or UploadUtil tagged with an API_ constant. The GET and POST tasks also get
 * headers built from an incrementing sequence number, and every task is submitted to the shared
 * NET_THREAD_POOL. A task carries two callbacks: the OnHttpResponseListener that parses the raw
 * reply (MiaoSportImpl), and the caller's typed listener, which is passed through untouched so the
 * parser can cast it back by tag.
 */
package cn.garrotro.brisavan.sport.net;

import android.content.Context;
import android.text.TextUtils;

import cn.jalvovio.core.lib.commons.Constants;
import cn.jalvovio.core.lib.model.NetPostParameter;
import cn.jalvovio.core.lib.net.NetUtils;
import cn.jalvovio.core.lib.net.core.GetUtil;
import cn.jalvovio.core.lib.net.core.OnHttpResponseListener;
import cn.jalvovio.core.lib.net.core.PostUtil;
import cn.jalvovio.core.lib.threadpool.BasePriorityTask;
import cn.jalvovio.core.lib.threadpool.ThreadPoolManager;

import java.io.File;
import java.util.HashMap;

/**
 * 请求操作
 */
public class NetRequestManager {

    /**
     * These tags route replies in MiaoSportImpl's success and failure handlers. Each value must
     * stay distinct and match the case labels there.
     */
    public static final int API_GET_SPORT_WAY = 10001;
    public static final int API_UPLOAD_FILE = 10002;
    public static final int API_SAVE_SPORT_DATA = 10003;
    public static final int API_GET_DATA_SOURCE = 10004;
    public static final int API_GET_URL_LINKS = 10005;
    public static final int API_GET_CURRENT_SPORT = 100006;
    private static NetRequestManager netRequestManager;


    /**
     * Taken and incremented once per GET or POST request, so consecutive requests pass 0, 1, 2 and
     * so on to makeHeader. Uploads don't take a number, and the counter lasts for the whole
     * process.
     */
    private static long sequence_no = 0;

    /**
     * Created on first use, and every request method runs on this shared instance.
     */
    public static NetRequestManager getInstance() {
        if (netRequestManager == null) {
            netRequestManager = new NetRequestManager();
        }
        return netRequestManager;
    }

    private NetRequestManager() {

    }

    public void uploadFile(OnHttpResponseListener onHttpResponseListener, MiaoSportUploadListener stringCallback, String extra, File file) {

        // Uploads get no token parameters and no sequence-numbered headers. UploadUtil writes its
        // own multipart body.
        execute(new UploadUtil(Urls.UPLOAD_IMG, onHttpResponseListener, stringCallback, extra, file));
    }

    public void getSportWay(Context context, OnHttpResponseListener onHttpResponseListener, MiaoSportWayListener responseListener) {
        HashMap<String, Object> map = new HashMap<>();
        setToken(map);
        // NetUtils.makeURL puts the token parameters into the query string of the GET URL.
        String url = NetUtils.makeURL(Urls.GET_SPORT_WAY, map);
        GetUtil net = new GetUtil(API_GET_SPORT_WAY, url, 0, onHttpResponseListener, responseListener, false);
        HashMap<String, String> headers = NetUtils.makeHeader(sequence_no++);
        net.addHeaders(headers);
        execute(net);
    }

    public void getDataSource(Context context, OnHttpResponseListener onHttpResponseListener, MiaoDataSourceListener responseListener) {
        HashMap<String, Object> map = new HashMap<>();
        setToken(map);
        map.put("functional_type", 1);//参数为1
        String url = NetUtils.makeURL(Urls.GET_DATA_SOURCE, map);
        GetUtil net = new GetUtil(API_GET_DATA_SOURCE, url, 0, onHttpResponseListener, responseListener, false);
        HashMap<String, String> headers = NetUtils.makeHeader(sequence_no++);
        net.addHeaders(headers);
        execute(net);
    }

    public void saveSportData(NetPostParameter parameter, MiaoSportSaveListener responseListener) {
        // The token is added to the same map that MiaoSportImpl already filled with the device
        // keys. It must be added before makePostParameter so that the serialized body includes it.
        setToken(parameter.getParams());
        String content = NetUtils.makePostParameter(parameter.getParams());
        // The tag and response handler come from the parameter object, so the 10003 tag set in
        // MiaoSportImpl decides how the reply is dispatched.
        PostUtil postUtil = new PostUtil(parameter.getTag(), parameter.getUrl(), content, 0, parameter.getOnHttpResponseListener(),
                responseListener, true, null);
        HashMap<String, String> headers = NetUtils.makeHeader(sequence_no++);
        postUtil.addHeaders(headers);
        execute(postUtil);
    }

    public void getUrlLinks(OnHttpResponseListener onHttpResponseListener, MiaoUrlLinksListener responseListener) {
        // No token is added: the URL-links request is built from an empty parameter map.
        HashMap<String, Object> map = new HashMap<>();
        String url = NetUtils.makeURL(Urls.GET_URL_LINKS, map);
        GetUtil net = new GetUtil(API_GET_URL_LINKS, url, 0, onHttpResponseListener, responseListener, false);
        HashMap<String, String> headers = NetUtils.makeHeader(sequence_no++);
        net.addHeaders(headers);
        execute(net);
    }

    /**
     * The parameters come in the reverse order of the other methods: typed listener first,
     * response handler second.
     */
    public void getCurrentSport(MiaoCurrentDataListener listener, OnHttpResponseListener onHttpResponseListener) {
        HashMap<String, Object> map = new HashMap<>();
        setToken(map);
        String url = NetUtils.makeURL(Urls.GET_CURRENT_SPORY, map);
        GetUtil net = new GetUtil(API_GET_CURRENT_SPORT, url, 0, onHttpResponseListener, listener, false);
        HashMap<String, String> headers = NetUtils.makeHeader(sequence_no++);
        net.addHeaders(headers);
        execute(net);
    }

    /**
     * Every request is queued on the pool named NET_THREAD_POOL. Each request method returns once
     * its task is submitted, before any reply arrives.
     */
    protected void execute(BasePriorityTask poolTask) {
        ThreadPoolManager.getInstance().getThreadPoolEntity("NET_THREAD_POOL").execute(poolTask);
    }

    private boolean checkInit(int tag, OnHttpResponseListener onHttpResponseListener) {
        if (TextUtils.isEmpty(Constants.getOpenAppId()) || TextUtils.isEmpty(Constants.getOpenSecret())) {
            onHttpResponseListener.onHttpResponseFail(tag, 0, 1001, "请先初始化", null);
            return false;
        }
        return true;
    }

    private boolean checkUserToken(int tag, OnHttpResponseListener onHttpResponseListener) {
        if (TextUtils.isEmpty(Constants.getOpenId()) || TextUtils.isEmpty(Constants.getAccessToken())) {
            onHttpResponseListener.onHttpResponseFail(tag, 0, 1002, "请先获取用户token", null);
            return false;
        }
        return true;
    }

    /**
     * The credentials are read each time a request is built, so a token stored later applies from
     * the next request on.
     */
    private void setToken(HashMap<String, Object> map) {
        map.put("open_id", Constants.getOpenId());
        map.put("access_token", Constants.getAccessToken());
    }

}
