/*
 * Callbacks delivering one DataBean subtype, or an error code with message.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.lib.model.DataBean;

public interface MiaoLocalDataListener {

    <T extends DataBean>void onLocalDataResponse(T dataBean);

    void onError(int errCode,String msg);

}
