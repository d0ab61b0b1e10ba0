/*
 * A Handler bound to the main looper, so messages posted to it run on the main thread.
 */
package cc.norvaria.sdk.ble.parse;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程把解析出的数据交给连接管理器
 */
final class DataHandler extends Handler {

	DataHandler(BleDataAvailable available) {
		super(Looper.getMainLooper());
	}
}
