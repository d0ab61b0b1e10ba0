/*
 * A Runnable that reports the first byte of a body-data frame to BleConnectionManger as callback
 * type 4.
 */
package cc.norvaria.sdk.ble.parse;

import cc.norvaria.sdk.ble.manger.BleConnectionManger;

/**
 * 呼吸率（BPM）交给主监听者：bleDataCallBack(4, 值)
 */
final class BreathDataTask implements Runnable {
	private final BodyDataMeta meta;

	BreathDataTask(BleDataAvailable available, BodyDataMeta meta) {
		this.meta = meta;
	}

	@Override
	public void run() {
		// & 0xFF reads the byte unsigned, so 0x96 gives 150, not -106.
		BleConnectionManger.getInstance().execCallBack(4, meta.data[0] & 0xFF);
	}
}
