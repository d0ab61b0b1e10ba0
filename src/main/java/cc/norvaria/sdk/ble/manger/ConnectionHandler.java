/*
 * Routes messages to the BleConnectionManger: a few what codes call manager methods directly or
 * pass bytes to BleDataAvailable, and every other code is handed to each registered listener's
 * bleDispatchMessage.
 */
package cc.norvaria.sdk.ble.manger;

import android.os.Handler;
import android.os.Message;

import cc.norvaria.sdk.ble.parse.BleDataAvailable;
import cc.norvaria.sdk.ble.utils.DeviceInfo;

import java.util.Map;

final class ConnectionHandler extends Handler {

	private BleConnectionManger manager;

	public ConnectionHandler(BleConnectionManger manger) {
		super();
		this.manager = manger;
	}

	@Override
	public final synchronized void handleMessage(Message msg) {
		// Any exception, such as a ClassCastException from msg.obj, ends handling of this message
		// silently; in the default case it also skips the listeners after the one that threw.
		try {
			// With no listeners every message is dropped, including codes that would only reach
			// the manager.
			if (this.manager.listeners.isEmpty()) {
				return;
			}
			switch (msg.what) {
			case 140:
				Object obj = msg.obj;
				break;
			case 130:// 连接成功
				final DeviceInfo info = (DeviceInfo) msg.obj;
				this.manager.reconnectSucceed(info);
				break;
			case 141:
				BleDataAvailable.getInstance().onDataAvailable(
						(byte[]) msg.obj);
				break;
			case 142:
				break;
			case 115:
				this.manager.reGarmentState();
				break;
			case 116:
				break;

			case 113:
				this.manager.reDisconnect();
				break;
			case 114: // core模块数据
				this.manager.reCoreState(((byte[]) msg.obj));
				break;
			case 117:
				byte[] battery = ((byte[]) msg.obj);
				this.manager.reBattery(battery);
				break;
			// Codes without their own case, such as 110, 111 or 144, are broadcast to every
			// listener in the map.
			default:
				for (Object entext : this.manager.listeners.entrySet()) {
					((BleConnectionInterface) ((Map.Entry) entext).getValue()).bleDispatchMessage(msg);
				}
				break;
			}
		} catch (Exception e) {
		}
	}
}
