/*
 * Dispatches client requests to BleService by what code, one at a time because handleMessage is
 * synchronized. Most codes call a single service method, some unbox a Boolean from obj first, and
 * unknown codes go to Handler's default handling.
 */
package cc.norvaria.sdk.ble.manger;

import android.os.Handler;
import android.os.Message;

import cc.norvaria.sdk.ble.utils.MyBleDevice;

final class ServiceHandler extends Handler {
	private BleService service;

	public final synchronized void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			// 将该客户端加入客户端列表
			case 10:
				// Records the sender's replyTo; only one messenger is kept, so a later
				// registration replaces the earlier one.
				service.clientMessenger = msg.replyTo;
				break;
			case 11:
				service.scanDevice();
				break;
			case 12:
				service.handleClientRequest(msg);
				break;
			case 13:
				service.cancelConnect(msg);
				break;
			case 14:
				service.loadRunningDeviceBattery();
				break;
			case 18:
				service.transferData();
				break;
			case 21:
				// A null or non-Boolean obj throws here, and the catch below discards it, so the
				// request is ignored.
				boolean isAuto = (Boolean) msg.obj;
				service.informDownloadEcgData(isAuto);
				break;
			case 22:
				boolean needRe = (Boolean) msg.obj;
				service.stopTextEcgData(needRe);
				break;
			case 23:
				service.writeCommand(msg);
				break;
			case 24:
				service.informConnectCore(msg);
				break;
			case 25:
				service.disconnect(false);
				break;
			case 26:
				service.reqOTAData(msg);
				break;
			case 28:
				boolean disOkObj =  (Boolean) msg.obj;
				service.loadDiscoverService(disOkObj);
				break;
			case 29:
				boolean switchState = (Boolean) msg.obj;
				service.updateSwitchState(switchState);
				break;
			case 30:
				service.removeClient();
				break;
			case 31:
				service.scanTargetDevice((String) msg.obj);
				break;
			case 32:
				// The serial is stored before the request is handled, so ReconnectThread and
				// TargetDeviceScanCallback, which read deviceSn, work with this device from then
				// on.
				this.service.deviceSn = ((MyBleDevice) msg.obj).getDeviceSn();				
				service.handleClientRequest(msg);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		} catch (Exception e) {
		}
	}

	private ServiceHandler(BleService service) {
		super();
		this.service = service;
	}

	ServiceHandler(BleService service, byte unused) {
		this(service);
	}
}
