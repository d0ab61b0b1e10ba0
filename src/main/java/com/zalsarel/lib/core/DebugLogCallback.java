package com.zalsarel.lib.core;

/**
 * 调试日志回调接口。
 */
public interface DebugLogCallback {
	
	/**
	 * 消息回调。
	 * @param message
	 */
	void onConenctionMessage(String message);

}
