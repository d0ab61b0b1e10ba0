/*
 * Plain mutable container that gathers everything one network call needs into a single object. It
 * holds device identifiers, a start and end time, paging values, an integer tag, a URL and up to
 * four callback listeners. Nothing is checked: unset strings and listeners stay null and unset
 * numbers stay 0, so callers must fill in whatever a given request reads.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.core.lib.net.core.OnHttpResponseListener;
import cn.jalvovio.lib.listeners.MiaoElderDataLinstener;
import cn.jalvovio.lib.listeners.MiaoElderLinstener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;

public class NetParameter {


    private String device_no;
    private String device_sn;
    /**
     * Stored as long; the time unit is whatever the caller uses, since nothing here converts it.
     */
    private long start_time;
    private long end_time;
    /**
     * Listener slots are independent of each other, and any of them may be left null.
     */
    private OnHttpResponseListener onHttpResponseListener;
    /**
     * Paging values default to 0 unless set.
     */
    private int pageNo;
    private int pageSize;
    private MiaoQueryApiDataListener dataListener;
    private MiaoElderDataLinstener elderDataLinstener;
    private MiaoElderLinstener elderLinstener;
    /**
     * Free integer tag with no meaning assigned in this class; defaults to 0.
     */
    private int tag;
    private String url;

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

    public MiaoElderLinstener getElderLinstener() {
        return elderLinstener;
    }

    public void setElderLinstener(MiaoElderLinstener elderLinstener) {
        this.elderLinstener = elderLinstener;
    }

    public MiaoElderDataLinstener getElderDataLinstener() {
        return elderDataLinstener;
    }

    public void setElderDataLinstener(MiaoElderDataLinstener elderDataLinstener) {
        this.elderDataLinstener = elderDataLinstener;
    }

    public MiaoQueryApiDataListener getDataListener() {
        return dataListener;
    }

    /**
     * The only setter for dataListener, under the name setDataLuistener; it fills the field that
     * getDataListener returns.
     */
    public void setDataLuistener(MiaoQueryApiDataListener dataLuistener) {
        this.dataListener = dataLuistener;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public String getDevice_no() {
        return device_no;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    public long getEnd_time() {
        return end_time;
    }

    /**
     * The parameter is called endTime but it fills end_time, the field read by getEnd_time.
     */
    public void setEnd_time(long endTime) {
        this.end_time = endTime;
    }

    public OnHttpResponseListener getOnHttpResponseListener() {
        return onHttpResponseListener;
    }

    public void setOnHttpResponseListener(OnHttpResponseListener onHttpResponseListener) {
        this.onHttpResponseListener = onHttpResponseListener;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
