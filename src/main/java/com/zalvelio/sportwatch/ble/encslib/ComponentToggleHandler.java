/*
 * Handler that repeatedly disables and then re-enables the NotificationService component through
 * the BLEManager context. Each handled message schedules the next one 30 seconds later, so a
 * single first message keeps the cycle going until the pending messages are removed.
 */
package com.zalvelio.sportwatch.ble.encslib;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.zalvelio.sportwatch.ble.BLEManager;

final class ComponentToggleHandler extends Handler {
	final EncsNotificationManager owner;

    ComponentToggleHandler(EncsNotificationManager owner) {
		   this.owner = owner;
	 }

	@Override
    public final void handleMessage(Message msg) {
		// Disable and re-enable the notification listener component
		PackageManager pm = BLEManager.getContext().getPackageManager();
		// Disabling and then enabling switches the component off and on again, and DONT_KILL_APP
		// keeps the app process running during the change.
		pm.setComponentEnabledSetting(new ComponentName(BLEManager.getContext(), NotificationService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(new ComponentName(BLEManager.getContext(),  NotificationService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		// Repeat every 30s
		this.sendEmptyMessageDelayed(0, 30000);
	}
}
