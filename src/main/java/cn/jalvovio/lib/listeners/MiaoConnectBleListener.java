/*
 * BLE connection callbacks: DataBean subtypes tagged by DataTypeEnum, status and device messages
 * keyed by an int device code, and errors with code and text.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.model.DataBean;

public interface MiaoConnectBleListener {

    <T extends DataBean> void onBleDataResponse(DataTypeEnum dataType, T dataBean);

    void onBleStatusChange(int deviceCode, String stateMsg);

    void onBleDeviceMsg(int deviceCode, Object msg);

    void onError(int errorCode, String errCode);
}
