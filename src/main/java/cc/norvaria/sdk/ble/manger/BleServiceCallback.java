/*
 * Turns each CoreConnectInterface event into an android Message tagged with a numeric what code
 * and passes it to the service's sendClientMessage, while keeping the service's connected flag and
 * scanning in step. Connect and bond success set connected and stop scanning; a disconnect clears
 * the flag and, when a device serial is known, starts a targeted scan for it again.
 */
package cc.norvaria.sdk.ble.manger;

import android.os.Message;

import cc.norvaria.sdk.ble.parse.BodyDataParser;
import cc.norvaria.sdk.ble.utils.DeviceInfo;

final class BleServiceCallback implements CoreConnectInterface {

	private BleService service;

	BleServiceCallback(BleService service) {
		super();
		this.service = service;
	}

	@Override
	public final void reDisconnect() {
		// Cleared before the message goes out, so core data that arrives after the disconnect
		// fails the check in reCoreModle and is dropped.
		service.connected = false;
		Message msg = Message.obtain(null, 113);
		service.sendClientMessage(msg);
		
		if (service.deviceSn != null)
		{
			service.scanTargetDevice(service.deviceSn);
		}
			
		
	}

	@Override
	public final void reCoreModle(byte[] core) {
		
		if (service.connected)
		{
			Message msg = Message.obtain(null, 114);
			msg.obj = core;
			service.sendClientMessage(msg);
		}
		
		
	}

	@Override
	public final void reBodyData(byte[] bodyData) {
		Message msg = Message.obtain(null, 141);
		msg.obj = bodyData;
		service.sendClientMessage(msg);
	}

	@Override
	public final void reGarmentState(byte[] state) {
		// Only the event is reported; the state bytes are not attached to the message.
		Message msg = Message.obtain(null, 116);
		service.sendClientMessage(msg);
	}
	
	@Override
	public final void reS02Test(short type, byte[] reserve) {
		Message msg = Message.obtain(null, 144);
		// The short type widens into arg1 and the reserve bytes travel in obj.
		msg.arg1 = type;
		msg.obj = reserve;
		service.sendClientMessage(msg);
	}

	@Override
	public final void onConnectSucceed(DeviceInfo device) {
		service.connected = true;
		Message msg = Message.obtain(null, 130);
		msg.obj = device;
		service.sendClientMessage(msg);

		service.stopScan();
	}

	@Override
	public final void onBondSucceed(DeviceInfo device) {
		service.connected = true;
		Message msg = Message.obtain(null, 111);
		msg.obj = device;
		service.sendClientMessage(msg);

		service.stopScan();
	}

	@Override
	public final void reSetTimeStamp(byte[] TimeStamp) {
		// Stored on the parser rather than sent as a message, so no client receives it.
		BodyDataParser.setTimeStamp1(TimeStamp);
	}

	@Override
	public final void handleMessage(Message msg) {
		service.sendClientMessage(msg);
	}

	@Override
	public final void handleLogData(byte[] logData) {
	}
}
