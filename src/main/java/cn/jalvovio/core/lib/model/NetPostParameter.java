/*
 * Carries one request for NetRequestManager: the target url, a tag that selects how the response
 * is parsed, device identifiers, a form-parameter map and two callbacks. The manager reads these
 * fields to build the request. For uploads it also writes open_id and access_token straight into
 * the params map held here.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.core.lib.net.core.OnHttpResponseListener;

import java.util.HashMap;

/**
 * POST 请求的参数：地址、标识 tag、表单参数和回调
 */
public class NetPostParameter {

    private String device_no;
    private String device_sn;
    private String url;
    private int tag;
    /**
     * Starts as an empty map, so getParams returns null only after setParams(null).
     * NetRequestManager.requestUploadData adds open_id and access_token to this same map in place.
     */
    private HashMap<String, Object> params = new HashMap<>();
    private OnHttpResponseListener onHttpResponseListener;
    /**
     * Typed as Object; passed unchanged to the HTTP task and handed back as the last argument of
     * onHttpResponseFail.
     */
    private Object dataListener;

    public String getDevice_no() {
        return device_no;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public OnHttpResponseListener getOnHttpResponseListener() {
        return onHttpResponseListener;
    }

    public void setOnHttpResponseListener(OnHttpResponseListener onHttpResponseListener) {
        this.onHttpResponseListener = onHttpResponseListener;
    }

    public Object getDataListener() {
        return dataListener;
    }

    public void setDataListener(Object dataListener) {
        this.dataListener = dataListener;
    }
}
