/*
 * Port connection callbacks: DataBean subtypes tagged by DataTypeEnum, device text messages keyed
 * by code, and a data error carrying no details.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.model.DataBean;

public interface MiaoConnectPortListener {

    <T extends DataBean> void onPortDataResponse(DataTypeEnum dataType, T dataBean);

    void onPortDeviceMsg(int deviceCode,String msg);

    void onPortDataErr();

}
