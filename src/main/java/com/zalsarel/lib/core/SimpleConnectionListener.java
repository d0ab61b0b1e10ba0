/*
 * Implements each of the six ConnectionCallback methods with an empty body. A subclass can
 * override only the callbacks it needs, and any connection progress, errors or read data it does
 * not override are silently discarded.
 */
package com.zalsarel.lib.core;

import com.zalsarel.lib.core.response.BaseAppResponseV2;
import com.zalsarel.lib.core.response.entity.HistoryRecord;
import com.zalsarel.lib.core.response.entity.ScaleLogEntity;
import com.zalsarel.lib.core.response.entity.VersionPowerInfo;

/**
 * 连接回调接口的空实现。
 */
public class SimpleConnectionListener implements ConnectionCallback {
	
	@Override
	public void onReadVersionData(VersionPowerInfo info) {
	}

	@Override
	public void onReadScaleLog(ScaleLogEntity data) {
	}

	@Override
	public void onReadHistoryData(HistoryRecord data) {

	}

	@Override
	public void onRequestCompletely() {

	}

	@Override
	public void onConnecting(BaseAppResponseV2.ResponseCommandType type) {

	}

	@Override
	public void onConnectError(int code) {

	}

}
