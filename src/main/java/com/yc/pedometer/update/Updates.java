/*
 * Tracks the band's firmware version and compares it with a local one. After
 * registerBroadcastReceiver, each READ_BLE_VERSION_ACTION broadcast overwrites the stored version;
 * DataProcessing sends these on an F2 packet. getBLEVersionStatus then compares the stored value
 * with the string it is given, and returns VERSION_UNKNOWN until a broadcast has arrived.
 */
package com.yc.pedometer.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.yc.pedometer.sdk.OnServerCallbackListener;
import com.yc.pedometer.utils.GlobalVariable;

/**
 * 固件升级：记下手环连接后报的固件版本（READ_BLE_VERSION_ACTION），和本地固件文件的版本比较
 */
public class Updates {
	/** 本地固件比手环的新，可以升级 */
	public static final int VERSION_NEWER = 1;
	/** 手环已是最新 */
	public static final int VERSION_SAME = 0;
	/** 还不知道手环的版本 */
	public static final int VERSION_UNKNOWN = -1;
	private static Updates instance;
	private final Context context;
	private Handler handler;
	private OnServerCallbackListener serverCallbackListener;
	private String bleVersion;
	/**
	 * Keeps the receiver from being registered twice on the application context.
	 */
	private boolean registered;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// A broadcast without the extra resets the version to null, which makes the status
			// unknown again.
			bleVersion = intent.getStringExtra("version");
		}
	};

	private Updates(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized Updates getInstance(Context context) {
		if (instance == null) {
			instance = new Updates(context);
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setOnServerCallbackListener(OnServerCallbackListener listener) {
		serverCallbackListener = listener;
	}

	public void registerBroadcastReceiver() {
		if (!registered) {
			context.registerReceiver(receiver, new IntentFilter(GlobalVariable.READ_BLE_VERSION_ACTION));
			registered = true;
		}
	}

	/**
	 * 版本号按数字比较，如 "V1.2.10" 比 "V1.2.9" 新
	 */
	public int getBLEVersionStatus(String localVersion) {
		if (bleVersion == null || localVersion == null) {
			return VERSION_UNKNOWN;
		}
		// Everything except digits and dots is removed before splitting, so "V1.2.10" becomes the
		// parts 1, 2, 10. Absent or empty parts count as 0, so "1.2" equals "1.2.0".
		String[] local = localVersion.replaceAll("[^0-9.]", "").split("\\.");
		String[] ble = bleVersion.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(local.length, ble.length); i++) {
			int l = i < local.length && !local[i].isEmpty() ? Integer.parseInt(local[i]) : 0;
			int b = i < ble.length && !ble[i].isEmpty() ? Integer.parseInt(ble[i]) : 0;
			if (l != b) {
				// The first differing part decides. A lower local part also gives VERSION_SAME, so
				// only a strictly newer local version yields VERSION_NEWER; 1.2.10 against 1.2.9
				// compares 10 with 9 and returns VERSION_NEWER.
				return l > b ? VERSION_NEWER : VERSION_SAME;
			}
		}
		return VERSION_SAME;
	}
}
