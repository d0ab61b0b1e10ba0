/*
 * Receives the current-sport result as a DataBean, or an error code and message.
 */
package cn.garrotro.brisavan.sport.net;

import cn.jalvovio.lib.model.DataBean;

public interface MiaoCurrentDataListener {
    void onError(int statusCode, String message);

    <T extends DataBean> void onDataResponse(T sportBean);
}
