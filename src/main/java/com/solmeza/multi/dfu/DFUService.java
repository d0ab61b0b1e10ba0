/*
 * Nordic DFU base service launched by DFUManager.upgrade(), with no notification target and debug
 * enabled.
 */
package com.solmeza.multi.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DFUService extends DfuBaseService {
	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return null;
	}

	@Override
	protected boolean isDebug() {
		return true;
	}
}
