/*
 * Callbacks delivering one HeartListBean, or an error code with message.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.lib.model.HeartListBean;

public interface MiaoQueryApiHeartDataListener {

    void onApiDataResponse(HeartListBean dataBean);
    void onError(int code, String errMsg );
}
