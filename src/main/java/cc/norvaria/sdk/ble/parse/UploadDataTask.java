/*
 * A Runnable that reports the first byte of a body-data frame to BleConnectionManger as callback
 * type 3.
 */
package cc.norvaria.sdk.ble.parse;

import cc.norvaria.sdk.ble.manger.BleConnectionManger;

/**
 * 心率（BPM）交给主监听者：bleDataCallBack(3, 值)
 */
final class UploadDataTask implements Runnable {
	private final BodyDataMeta meta;

	UploadDataTask(BleDataAvailable available, BodyDataMeta meta) {
		this.meta = meta;
	}

	@Override
	public void run() {
		// & 0xFF reads the byte unsigned, so 0xB4 gives 180, not -76.
		BleConnectionManger.getInstance().execCallBack(3, meta.data[0] & 0xFF);
	}
}
