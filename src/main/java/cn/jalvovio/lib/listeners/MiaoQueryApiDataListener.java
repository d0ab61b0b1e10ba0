/*
 * Callbacks delivering an ArrayList of DataBean subtypes tagged by DataTypeEnum, or an error code
 * with message.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.model.DataBean;

import java.util.ArrayList;

public interface MiaoQueryApiDataListener {

    <T extends DataBean> void onApiDataResponse(DataTypeEnum dataType, ArrayList<T> dataBean);
    void onError(int code, String errMsg);
}
