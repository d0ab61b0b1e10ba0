/*
 * Builds and queues signed calls to the open-platform API. Each public method first runs
 * checkInit, which needs the app id and secret, or checkUser, which also needs open_id and
 * access_token and adds them to the parameters. If a check fails, it reports code 1001 or 1002
 * through onHttpResponseFail and sends nothing. Otherwise it fills a parameter map and passes it
 * to get or post. These build a GetUtil or PostUtil task, add headers from NetUtils.makeHeader
 * with a fresh sequence number, and queue it on NET_THREAD_POOL. The tag given to each task tells
 * the response side which API answered.
 */
package cn.jalvovio.core.lib.net;

import android.text.TextUtils;

import cn.jalvovio.core.lib.commons.Constants;
import cn.jalvovio.core.lib.model.NetParameter;
import cn.jalvovio.core.lib.model.NetPostParameter;
import cn.jalvovio.core.lib.net.core.GetUtil;
import cn.jalvovio.core.lib.net.core.OnHttpResponseListener;
import cn.jalvovio.core.lib.net.core.PostUtil;
import cn.jalvovio.core.lib.threadpool.BasePriorityTask;
import cn.jalvovio.core.lib.threadpool.ThreadPoolManager;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoCheckBindListener;
import cn.jalvovio.lib.listeners.MiaoDeviceDetailListener;
import cn.jalvovio.lib.listeners.MiaoDeviceListListener;
import cn.jalvovio.lib.listeners.MiaoDeviceTypeListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiHeartDataListener;
import cn.jalvovio.lib.listeners.MiaoSetDataSourceListener;
import cn.jalvovio.lib.listeners.MiaoUnBindAllListener;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 请求操作：每个请求带一个 tag，回调时 MiaoHealthImpl / MiaoHealthElderImpl 按 tag 解析
 */
public class NetRequestManager {

    /**
     * Tag values travel with each task back to the response listener. Two requests sharing a tag
     * are parsed alike, as requestSearchDevice does with API_DEVICE_LIST.
     */
    public static final int API_CONFIG = 10001;
    public static final int API_CREATE_USER = 10002;
    public static final int API_DEVICE_TYPE_LIST = 10003;
    public static final int API_DEVICE_LIST = 10004;
    public static final int API_CHECK_DEVICE_BIND = 10005;
    public static final int API_BIND_LIST_BY_FUNCTION = 10006;
    public static final int API_BIND_DEVICE = 10007;
    public static final int API_UNBIND_DEVICE = 10008;
    public static final int API_DEVICE_LIST_BY_FUNCTION = 10026;
    public static final int API_UNBIND_ALL_DEVICE = 10038;
    public static final int API_DEVICE_DETAIL = 10040;
    public static final int API_SET_DATA_SOURCE = 10047;
    /**
     * 分页请求的每页条数
     */
    private static final int PAGE_SIZE = 20;

    private static NetRequestManager netRequestManager;

    /**
     * Counter behind the sequence-no header. It is read and advanced only through the synchronized
     * nextSequence, so each request gets a distinct number starting at 0.
     */
    private static long sequence_no = 0;

    /**
     * synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized NetRequestManager getInstance() {
        if (netRequestManager == null) {
            netRequestManager = new NetRequestManager();
        }
        return netRequestManager;
    }

    private NetRequestManager() {

    }

    /**
     * 初始化：校验应用并取 open_key
     */
    public void requestConfig(OnHttpResponseListener onHttpResponseListener) {
        // Only the app id and secret are checked here, and no open_id or access_token is added to
        // this request.
        if (!checkInit(API_CONFIG, onHttpResponseListener, null)) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        // open_appid is sent in the query string as well as in the open-appid header.
        map.put("open_appid", Constants.getOpenAppId());
        get(API_CONFIG, Urls.GET_CONFIG, map, onHttpResponseListener, null);
    }

    /**
     * 注册用户身份，得到 open_id 和 access_token
     */
    public void requestCreateUser(String userKey, OnHttpResponseListener onHttpResponseListener) {
        if (!checkInit(API_CREATE_USER, onHttpResponseListener, null)) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("open_appid", Constants.getOpenAppId());
        // makePostParameter does not encode values, so free-form POST values such as user_key are
        // URL-encoded here; a null key is sent as "".
        map.put("user_key", encode(userKey));
        post(API_CREATE_USER, Urls.CREATE_USER, map, onHttpResponseListener, null, false, null);
    }

    public void requestDeviceTypeList(OnHttpResponseListener onHttpResponseListener, MiaoDeviceTypeListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        // checkUser puts open_id and access_token into map before the request-specific fields are
        // added. If it fails, the listener has already been told and nothing is sent.
        if (checkUser(API_DEVICE_TYPE_LIST, map, onHttpResponseListener, listener)) {
            get(API_DEVICE_TYPE_LIST, Urls.GET_DEVICE_TYPE_LIST, map, onHttpResponseListener, listener);
        }
    }

    public void requestDeviceList(long product_type, int page_no, OnHttpResponseListener onHttpResponseListener, MiaoDeviceListListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        if (checkUser(API_DEVICE_LIST, map, onHttpResponseListener, listener)) {
            map.put("product_type", product_type);
            map.put("page_no", page_no);
            // Page size is fixed at 20; page_no is passed through as the caller gave it.
            map.put("page_size", PAGE_SIZE);
            get(API_DEVICE_LIST, Urls.GET_DEVICE_LIST, map, onHttpResponseListener, listener);
        }
    }

    public void requestDeviceListByFunction(DataTypeEnum function_id, int page_no, OnHttpResponseListener onHttpResponseListener, MiaoDeviceListListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        if (checkUser(API_DEVICE_LIST_BY_FUNCTION, map, onHttpResponseListener, listener)) {
            // The server field is named functional_id and takes the enum's code.
            map.put("functional_id", function_id.getCode());
            map.put("page_no", page_no);
            map.put("page_size", PAGE_SIZE);
            get(API_DEVICE_LIST_BY_FUNCTION, Urls.GET_DEVICE_LIST_BY_FUNCTION, map, onHttpResponseListener, listener);
        }
    }

    /**
     * 搜索结果与设备列表同形，按设备列表（10004）解析
     */
    public void requestSearchDevice(long product_type, String keywords, OnHttpResponseListener onHttpResponseListener, MiaoDeviceListListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        // Uses the device-list tag rather than a tag of its own, so the search result is parsed
        // like a device list.
        if (checkUser(API_DEVICE_LIST, map, onHttpResponseListener, listener)) {
            map.put("product_type", product_type);
            map.put("keywords", keywords);
            get(API_DEVICE_LIST, Urls.SEARCH_DEVICE, map, onHttpResponseListener, listener);
        }
    }

    public void getDeviceDetail(String device_sn, OnHttpResponseListener onHttpResponseListener, MiaoDeviceDetailListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        if (checkUser(API_DEVICE_DETAIL, map, onHttpResponseListener, listener)) {
            // GET values are URL-encoded later by NetUtils.makeURL, so device_sn goes in unencoded
            // here.
            map.put("device_sn", device_sn);
            get(API_DEVICE_DETAIL, Urls.GET_DEVICE_DETAIL, map, onHttpResponseListener, listener);
        }
    }

    public void requestBindListByFunction(DataTypeEnum dataTypeEnum, int page_no, OnHttpResponseListener onHttpResponseListener) {
        HashMap<String, Object> map = new HashMap<>();
        if (checkUser(API_BIND_LIST_BY_FUNCTION, map, onHttpResponseListener, null)) {
            map.put("functional_id", dataTypeEnum.getCode());
            map.put("page_no", page_no);
            map.put("page_size", PAGE_SIZE);
            get(API_BIND_LIST_BY_FUNCTION, Urls.GET_BIND_LIST_BY_FUNCTION, map, onHttpResponseListener, null);
        }
    }

    public void setDeviceDataSource(String device_sn, String device_no, DataTypeEnum data_type, int data_source, OnHttpResponseListener onHttpResponseListener, MiaoSetDataSourceListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        if (checkUser(API_SET_DATA_SOURCE, map, onHttpResponseListener, listener)) {
            map.put("device_sn", device_sn);
            // device_no is encoded here because POST body values are not encoded later; device_sn
            // is put in as given.
            map.put("device_no", encode(device_no));
            map.put("functional_id", data_type.getCode());
            map.put("data_source", data_source);
            post(API_SET_DATA_SOURCE, Urls.SET_DATA_SOURCE, map, onHttpResponseListener, listener, false, null);
        }
    }

    public void requestCheckDeviceBind(String device_sn, String device_no, OnHttpResponseListener onHttpResponseListener, MiaoCheckBindListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        if (checkUser(API_CHECK_DEVICE_BIND, map, onHttpResponseListener, listener)) {
            map.put("device_sn", device_sn);
            // On this GET path device_no is left unencoded because makeURL encodes every query
            // value; encoding it here too would encode it twice.
            map.put("device_no", device_no);
            get(API_CHECK_DEVICE_BIND, Urls.CHECK_DEVICE_BIND, map, onHttpResponseListener, listener);
        }
    }

    public void requestBindDevice(String device_sn, String device_no, OnHttpResponseListener onHttpResponseListener) {
        HashMap<String, Object> map = new HashMap<>();
        if (checkUser(API_BIND_DEVICE, map, onHttpResponseListener, null)) {
            map.put("device_sn", device_sn);
            map.put("device_no", encode(device_no));
            // needCache false means a failed bind is not stored for resending.
            post(API_BIND_DEVICE, Urls.BIND_DEVICE, map, onHttpResponseListener, null, false, null);
        }
    }

    public void requestUnBindDevice(String device_sn, String device_no, OnHttpResponseListener onHttpResponseListener) {
        HashMap<String, Object> map = new HashMap<>();
        if (checkUser(API_UNBIND_DEVICE, map, onHttpResponseListener, null)) {
            map.put("device_sn", device_sn);
            map.put("device_no", encode(device_no));
            post(API_UNBIND_DEVICE, Urls.UNBIND_DEVICE, map, onHttpResponseListener, null, false, null);
        }
    }

    public void requestUnBindAllDevice(OnHttpResponseListener onHttpResponseListener, MiaoUnBindAllListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        if (checkUser(API_UNBIND_ALL_DEVICE, map, onHttpResponseListener, listener)) {
            // The body carries only open_id and access_token, with no device fields.
            post(API_UNBIND_ALL_DEVICE, Urls.UNBIND_ALL_DEVICE, map, onHttpResponseListener, listener, false, null);
        }
    }

    /**
     * 上传测量数据；失败的请求存下，稍后重发
     */
    public void requestUploadData(NetPostParameter parameter, String uploadPath) {
        // checkUser writes open_id and access_token into the caller's own params map, so this call
        // changes the NetPostParameter.
        if (checkUser(parameter.getTag(), parameter.getParams(), parameter.getOnHttpResponseListener(), parameter.getDataListener())) {
            // Of the calls shown here, only uploads pass needCache true along with uploadPath. The
            // params values go into the body exactly as the caller stored them.
            post(parameter.getTag(), parameter.getUrl(), parameter.getParams(), parameter.getOnHttpResponseListener(),
                    parameter.getDataListener(), true, uploadPath);
        }
    }

    /**
     * 查询一段时间的数据
     */
    public void requestDate(NetParameter parameter) {
        // Uses the listener stored in the parameter; the overload below takes an explicit
        // heart-data listener instead.
        requestDateFor(parameter, parameter.getDataListener());
    }

    public void requestDate(NetParameter parameter, MiaoQueryApiHeartDataListener listener) {
        requestDateFor(parameter, listener);
    }

    /**
     * Shared by both requestDate overloads; only the listener passed along with the request
     * differs.
     */
    private void requestDateFor(NetParameter parameter, Object listener) {
        HashMap<String, Object> map = new HashMap<>();
        if (checkUser(parameter.getTag(), map, parameter.getOnHttpResponseListener(), listener)) {
            map.put("device_sn", parameter.getDevice_sn());
            map.put("device_no", parameter.getDevice_no());
            map.put("start_time", parameter.getStart_time());
            map.put("end_time", parameter.getEnd_time());
            // Paging is optional: when pageNo is 0 or less, neither page_no nor page_size is sent.
            if (parameter.getPageNo() > 0) {
                map.put("page_no", parameter.getPageNo());
                map.put("page_size", parameter.getPageSize());
            }
            get(parameter.getTag(), parameter.getUrl(), map, parameter.getOnHttpResponseListener(), listener);
        }
    }

    /**
     * 老人设备数据查询
     */
    public void requestElderDate(NetPostParameter parameter) {
        // Copies the caller's params, so open_id, access_token and the device fields land in the
        // copy and the parameter object is left unchanged.
        HashMap<String, Object> map = new HashMap<>(parameter.getParams());
        if (checkUser(parameter.getTag(), map, parameter.getOnHttpResponseListener(), parameter.getDataListener())) {
            map.put("device_sn", parameter.getDevice_sn());
            map.put("device_no", parameter.getDevice_no());
            get(parameter.getTag(), parameter.getUrl(), map, parameter.getOnHttpResponseListener(), parameter.getDataListener());
        }
    }

    /**
     * 老人设备设置上传
     */
    public void uploadElderDate(NetPostParameter parameter) {
        HashMap<String, Object> map = new HashMap<>();
        // Each value becomes text through String.valueOf and is then URL-encoded; a null value
        // becomes the text "null". This runs before checkUser, so the open_id and access_token it
        // adds are not encoded.
        for (String key : parameter.getParams().keySet()) {
            map.put(key, encode(String.valueOf(parameter.getParams().get(key))));
        }
        if (checkUser(parameter.getTag(), map, parameter.getOnHttpResponseListener(), parameter.getDataListener())) {
            map.put("device_sn", parameter.getDevice_sn());
            // As with bind and unbind, device_sn goes in as given while device_no is encoded.
            map.put("device_no", encode(parameter.getDevice_no()));
            post(parameter.getTag(), parameter.getUrl(), map, parameter.getOnHttpResponseListener(), parameter.getDataListener(), false, null);
        }
    }

    /**
     * 按开放平台的规则给参数签名（盐为 open_secret）
     */
    public String getSign(JSONObject jsonObject) {
        // Signs the JSON object's fields with open_secret as the salt; NetUtils.getSign shows how
        // the signed string is built.
        return NetUtils.getSign(jsonObject, Constants.getOpenSecret());
    }

    /**
     * Headers are built for each request, so every call gets its own timestamp, sequence number
     * and signature. The task is queued rather than run on the calling thread.
     */
    private void get(int tag, String url, HashMap<String, Object> map, OnHttpResponseListener onHttpResponseListener, Object listener) {
        GetUtil net = new GetUtil(tag, NetUtils.makeURL(url, map), 0, onHttpResponseListener, listener, false);
        net.addHeaders(NetUtils.makeHeader(nextSequence()));
        execute(net);
    }

    private void post(int tag, String url, HashMap<String, Object> map, OnHttpResponseListener onHttpResponseListener, Object listener, boolean needCache, String uploadUrl) {
        // The form body is built from map without encoding; needCache and uploadUrl are handed to
        // PostUtil as given.
        PostUtil net = new PostUtil(tag, url, NetUtils.makePostParameter(map), 0, onHttpResponseListener, listener, needCache, uploadUrl);
        net.addHeaders(NetUtils.makeHeader(nextSequence()));
        execute(net);
    }

    /**
     * Synchronized on the class so concurrent requests never share a number. The post-increment
     * returns the current value, so the first request gets 0.
     */
    private static synchronized long nextSequence() {
        return sequence_no++;
    }

    protected void execute(BasePriorityTask poolTask) {
        // Every request goes through the pool named NET_THREAD_POOL; being protected, this method
        // can be overridden to run tasks differently.
        ThreadPoolManager.getInstance().getThreadPoolEntity("NET_THREAD_POOL").execute(poolTask);
    }

    private boolean checkInit(int tag, OnHttpResponseListener onHttpResponseListener, Object listener) {
        // A null or empty app id or secret fails the check.
        if (TextUtils.isEmpty(Constants.getOpenAppId()) || TextUtils.isEmpty(Constants.getOpenSecret())) {
            if (onHttpResponseListener != null) {
                // With no onHttpResponseListener the failure is silent, but the method still
                // returns false so nothing is sent.
                onHttpResponseListener.onHttpResponseFail(tag, 0, 1001, "请先初始化", listener);
            }
            return false;
        }
        return true;
    }

    /**
     * 需要初始化和用户 token 的请求：检查后把 open_id、access_token 放进参数
     */
    private boolean checkUser(int tag, HashMap<String, Object> map, OnHttpResponseListener onHttpResponseListener, Object listener) {
        if (!checkInit(tag, onHttpResponseListener, listener)) {
            return false;
        }
        // Runs only after checkInit has passed, so a missing app setup reports 1001 even when the
        // user token is also missing.
        if (TextUtils.isEmpty(Constants.getOpenId()) || TextUtils.isEmpty(Constants.getAccessToken())) {
            if (onHttpResponseListener != null) {
                onHttpResponseListener.onHttpResponseFail(tag, 0, 1002, "请先获取用户token", listener);
            }
            return false;
        }
        // Added to the map the caller passed in, which for requestUploadData belongs to the
        // NetPostParameter.
        map.put("open_id", Constants.getOpenId());
        map.put("access_token", Constants.getAccessToken());
        return true;
    }

    private static String encode(String value) {
        // A null value is sent as an empty field instead of the text "null".
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this fallback to the raw value is not reached
            // in practice.
            return value;
        }
    }
}
