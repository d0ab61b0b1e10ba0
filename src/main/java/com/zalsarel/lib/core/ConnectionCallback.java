package com.zalsarel.lib.core;

import com.zalsarel.lib.core.response.BaseAppResponseV2;
import com.zalsarel.lib.core.response.entity.HistoryRecord;
import com.zalsarel.lib.core.response.entity.ScaleLogEntity;
import com.zalsarel.lib.core.response.entity.VersionPowerInfo;

/**
 * 蓝牙连接相关回调接口。
 */
public interface ConnectionCallback {

	/**
	 * 正在请求数据。
	 * @param type
	 */
	void onConnecting(BaseAppResponseV2.ResponseCommandType type);

	/**
	 * 请求完毕。
	 */
	void onRequestCompletely();
	
	/**
	 * 访问连接错误。
	 * @param code
	 */
	void onConnectError(int code);

	/**
	 * 接收历史数据回调。
	 * <p>
	 * <b>注意： 历史数据大小不定，请在子线程中做具体处理方法。</b>
	 * @param data
	 */
	void onReadHistoryData(HistoryRecord data);

	/**
	 * 接收秤日志回调。
	 * @param data
	 */
	void onReadScaleLog(ScaleLogEntity data);

	/**
	 * 接收版本与电量信息回调。
	 * @param info
	 */
	void onReadVersionData(VersionPowerInfo info);
	
}
