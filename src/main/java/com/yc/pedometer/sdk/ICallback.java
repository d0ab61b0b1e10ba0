/*
 * Callback for band results. DataProcessing.receive calls OnResult for sync ends and A9 replies,
 * and OnDataResult with channel payloads minus the command byte.
 */
package com.yc.pedometer.sdk;

/**
 * 手环连接和指令的结果。status：20 已连接，19 已断开，6 服务和通知已就绪，8 个人信息已设置，
 * 2 计步同步完成，5 睡眠同步完成，23 心率同步完成；OnDataResult 32 通道已打开，33 通道已关闭，34 通道指令的应答
 */
public interface ICallback {
	void OnResult(boolean result, int status);

	void OnDataResult(boolean result, int status, byte[] data);

	void onCharacteristicWriteCallback(int status);

	void onControlDialCallback(boolean response, int command, int result);

	void onQueryDialModeCallback(boolean support, int colorType, int skinType, int faceMaxId);

	void onIbeaconWriteCallback(boolean success, int operation, int response, String param);
}
