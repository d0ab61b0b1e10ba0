package com.zalsarel.android.api;

import com.zalsarel.lib.core.response.BaseAppResponseV2;

public interface BLEConnectionConfigListener {
	/**
	 * 进入进度状态
	 */
	void onProgress(BaseAppResponseV2.ResponseCommandType type);
	/**
	 * 配置成功回调
	 */
	void onSucceed(BaseAppResponseV2.ResponseCommandType type);
	/**
	 * 配置失败回调
	 * @param code 错误码
	 * @param type 命令类型，可能为null
	 * @param message 错误消息
	 */
	void onFailure(int code, BaseAppResponseV2.ResponseCommandType type, String message);

}
