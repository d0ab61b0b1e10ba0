/*
 * Elder data callbacks keyed by an int request type, such as the three codes declared here.
 * Interface fields are implicitly static final, and responses carry a DataBean subtype.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.lib.model.DataBean;

public interface MiaoElderDataLinstener<T> {

    public int DAILY_PAPER_DATA = 10005;
    public int FAMILY_REMINDER_LIST_DATA = 10004;
    public int WEAR_INFO_DATA = 10006;

    <T extends DataBean> void onElderDataResponse(int requestType, T dataBean);

    void onError(int requestType, int errorCode, String errMsg);
}
