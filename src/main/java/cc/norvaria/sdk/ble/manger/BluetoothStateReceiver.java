/*
 * Reacts to Bluetooth adapter state broadcasts: when the adapter reaches off it stops scanning and
 * reports a disconnect through the service's connect callback, and when it reaches on it restarts
 * scanning.
 */
package cc.norvaria.sdk.ble.manger;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class BluetoothStateReceiver extends BroadcastReceiver {
	private BleService service;
	
	BluetoothStateReceiver(BleService service){
		super();
		this.service = service;	
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing extra yields 0, which matches no case, so nothing happens; the two
		// transitional states are ignored as well.
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);// 本地蓝牙适配器的新的状态

		switch (state) {
		case BluetoothAdapter.STATE_OFF: // 蓝牙关闭
			Log.i("Norvaria SDK : ", "STATE_ON");
			this.service.stopScan();
			this.service.coreConnectCallback.reDisconnect();
			break;
		case BluetoothAdapter.STATE_TURNING_OFF: // 正在关闭
			break;
		case BluetoothAdapter.STATE_TURNING_ON: // 正在打开

			break;
		case BluetoothAdapter.STATE_ON: // 打开状态
			Log.i("Norvaria SDK : ", "STATE_ON");
			this.service.startScan();
			break;
		}
	}
}
