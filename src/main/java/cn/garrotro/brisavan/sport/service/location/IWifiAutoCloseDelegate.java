/*
 * Declares the hooks a location service calls to drive a Wi-Fi auto-close policy: isUseful gates
 * it, initOnServiceStarted prepares it, then each fix reports success or failure.
 */
package cn.garrotro.brisavan.sport.service.location;

import android.content.Context;

public interface IWifiAutoCloseDelegate
{
	/**
	 * 通过SDK定位成功后的处理函数
	 */
	void onLocateSuccess(Context ctx, boolean isScreenOn, boolean isMobileConnected);
	/**
	 * 通过SDK定位失败后的处理函数
	 */
	void onLocateFail(Context ctx, int cause, boolean isScreenOn, boolean isWifiOpen);
	/**
	 * service被Start后的处理函数，用来进行一些必要的Runtime数据和状态的初始化
	 */
	void initOnServiceStarted(Context ctx);
	/**
	 * 是否可用，可以根据SDK版本，rom定制情况等进行判断
	 */
	boolean isUseful(Context ctx);
}
