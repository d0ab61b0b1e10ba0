/*
 * Runs an Android bound service that receives client requests through a Messenger wrapped around
 * messageHandler and answers through clientMessenger via sendMessage. It keeps a per-device
 * DeviceInfo2 record in stateMap, but one shared worker and one shared discovery object, so every
 * search, research or child-open replaces whatever the previous call left there. Closing a device
 * runs closeConnection, then cancelSearch, then removes the map entry. A partial wake lock is
 * taken in onCreate and released on any close or on destroy.
 */
package com.sellarel.mcloud.background;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.DeviceSearcher;
import com.sellarel.mcloud.background.abHelper.RelayClient;

import java.util.HashMap;
import java.util.Map;

public class MMeasureService extends Service {
	/**
	 * Single slots for all devices: openChildDevice and closeConnection overwrite or clear them
	 * regardless of which device set them.
	 */
	RelayClient worker;
	DeviceSearcher discovery;

	private Messenger serviceMessenger = null;

	private PowerManager.WakeLock wakeLock;

	Messenger clientMessenger = null;
	/**
	 * Absent keys read as DISCONNECTED in getState; closeDevice is the only shown path that
	 * removes an entry.
	 */
	Map<DeviceType, DeviceInfo2> stateMap = new HashMap<DeviceType, DeviceInfo2>();
	Handler messageHandler = new MeasureServiceHandler(this);

	public enum ConnectionState {
		DISCONNECTED, PROBING, SEARCHING, FOUND, RESEARCH, OPENING, OPENED,
	}

	/**
	 * Packs order into what, subOrder into arg1 and statusCode into arg2; returns 0 both on
	 * success and when no client is attached (the message is silently dropped), and -1 only when
	 * the send throws RemoteException.
	 */
	int sendMessage(int order, int subOrder, int statusCode, Object object) {
		Log.i("MClientService", "replyTo +");
		if (null == clientMessenger) {
			return 0;
		}
		int ret = 0;

		Message replyMsg = Message.obtain();
		replyMsg.what = order;
		replyMsg.arg1 = subOrder;
		replyMsg.arg2 = statusCode;
		replyMsg.obj = object;

		try {
			clientMessenger.send(replyMsg);
		} catch (RemoteException e) {
			ret = -1;
			e.printStackTrace();
		}
		Log.i("MClientService", "replyTo -");
		return ret;
	}

	/**
	 * The notice goes out before closing, so the client hears of the failure even when stateMap
	 * has no entry and closeDevice does nothing.
	 */
	void reportAndClose(DeviceType deviceType) {
		// notify client of the device status
		sendMessage(100, BFactory.getDeviceNum(deviceType), 1008, null);
		// force to close this device
		closeDevice(deviceType);
	}

	/**
	 * Cancels the current discovery first, then swaps in the child type's discovery; the parent's
	 * device number is linked to the child's through setChild, and closeConnection later resets
	 * that link to 0.
	 */
	void openChildDevice(DeviceType deviceType, DeviceType childType, String macParam, int baudUpdData) {
		Log.i("MClientService", "open +" + macParam + ",child=" + childType);
		if (discovery != null)
			discovery.cancel();
		discovery = BFactory.getDiscovery(childType);
		if (discovery == null) {
			reportAndClose(childType);
			return;
		}
		discovery.init(this);

		// send command to worker
		worker = BFactory.getWorker(childType);
		if (worker == null)
			return;
		worker.init(macParam, baudUpdData);
		BFactory.setChild(BFactory.getDeviceNum(deviceType), BFactory.getDeviceNum(childType));
		Log.i("MClientService", "open -");
	}

	/**
	 * init must precede search because the discovery is handed this service before any work
	 * starts.
	 */
	final void searchDevice(DeviceType deviceType, String keyword) {
		Log.i("MClientService", "search +");
		discovery = BFactory.getDiscovery(deviceType);
		if (discovery == null) {
			reportAndClose(deviceType);
			return;
		}
		discovery.init(this);
		discovery.search(deviceType, keyword);
		Log.i("MClientService", "search -");
	}

	/**
	 * worker.uninit runs before BFactory.closeWorker so the worker is shut down before the factory
	 * drops it.
	 */
	void closeConnection(DeviceInfo2 info) {
		Log.i("MClientService", "closeEx +");
		if (worker != null) {
			worker.uninit();
			BFactory.closeWorker(info.childType);
			worker = null;
		}
		if (info != null) {
			info.workerParam = null;
			info.state = ConnectionState.DISCONNECTED;
			BFactory.setChild(BFactory.getDeviceNum(info.deviceType), 0);
		}
		releaseWakeLock();
		Log.i("MClientService", "closeEx -");
	}

	/**
	 * The lock is created once and tagged with the class name; each call acquires it again.
	 */
	final void acquireWakeLock() {
		Log.i("MClientService", "acquireWakeLock +");
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
		}
		wakeLock.acquire();
		Log.i("MClientService", "acquireWakeLock -");
	}

	/**
	 * Order matters: the connection is torn down while the entry's fields are still readable, then
	 * the search, and only then is the entry removed.
	 */
	void closeDevice(DeviceType deviceType) {
		Log.i("MClientService", "close +");
		DeviceInfo2 info = stateMap.get(deviceType);
		if (info != null) {
			closeConnection(info);
			cancelSearch(info);
			// remove from map
			Log.i("MClientService", "mStateMap.remove");
			stateMap.remove(info.deviceType);
		}
		Log.i("MClientService", "close -");
	}

	/**
	 * Same flow as searchDevice, ending in research instead of search.
	 */
	final void researchDevice(DeviceType deviceType, String keyword) {
		Log.i("MClientService", "research +");
		discovery = BFactory.getDiscovery(deviceType);
		if (discovery == null) {
			reportAndClose(deviceType);
			return;
		}
		discovery.init(this);
		discovery.research(deviceType, keyword);
		Log.i("MClientService", "research -");
	}

	/**
	 * cancel runs before uninit, and the field is nulled so a second call skips straight to
	 * clearing the keyword.
	 */
	void cancelSearch(DeviceInfo2 info) {
		Log.i("MClientService", "cancelSearch +");
		if (discovery != null) {
			discovery.cancel();
			discovery.uninit(this);
			discovery = null;
			BFactory.closeDiscovery(info.deviceType);
		}
		if (info != null) {
			info.searchKeyword = null;
		}
		Log.i("MClientService", "cancelSearch -");
	}

	final ConnectionState getState(DeviceType deviceType) {
		Log.i("MClientService", "getState +");
		DeviceInfo2 info = stateMap.get(deviceType);
		ConnectionState state = info == null ? ConnectionState.DISCONNECTED : info.state;
		Log.i("MClientService", "^_^ getState -, dev=" + deviceType + ", info=" + info + ",remain size="
				+ stateMap.size() + "mStateMap=" + stateMap.hashCode());
		return state;
	}

	/**
	 * Nulling the field after release makes the next acquireWakeLock build a fresh lock; an unheld
	 * lock is left in place.
	 */
	private void releaseWakeLock() {
		Log.i("MClientService", "releaseWakeLock +");
		if ((wakeLock != null) && (wakeLock.isHeld())) {
			wakeLock.release();
			wakeLock = null;
		}
		Log.i("MClientService", "releaseWakeLock -");
	}

	/**
	 * Maps state to a status code: SEARCHING 1002, OPENING 1011, OPENED 1012, everything else
	 * 1001; for example an unknown device reads DISCONNECTED and yields 1001.
	 */
	final int getDeviceStatus(DeviceType deviceType) {
		Log.i("MClientService", "getStatus +");
		int devStatus = 0;
		switch (getState(deviceType)) {
		case SEARCHING:
			devStatus = 1002;
			break;
		case OPENING:
			devStatus = 1011;
			break;
		case OPENED:
			devStatus = 1012;
			break;
		default:
			devStatus = 1001;
			break;
		}
		Log.i("MClientService", "getStatus -");
		return devStatus;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("MClientService", "MMeasureService onBind");
		// Each bind builds a new Messenger over the same handler, so state held by the handler
		// survives rebinding.
		this.serviceMessenger = new Messenger(this.messageHandler);
		return this.serviceMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		Log.i("MClientService", "MMeasureService Version V1.0.13@2017_03_21");
		// The callback is registered before the wake lock is acquired.
		BFactory.setCallback(this, this.messageHandler);
		acquireWakeLock();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.i("MClientService", "MMeasureService destroy");
		releaseWakeLock();
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i("MClientService", "MMeasureService onRebind");
		this.serviceMessenger = new Messenger(this.messageHandler);
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("MClientService", "MMeasureService onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("MClientService", "MMeasureService onUnbind");
		// Returning true asks the system to call onRebind for later binds; clearing
		// clientMessenger makes sendMessage drop replies until a client is set again.
		clientMessenger = null;
		return true;
	}

}
