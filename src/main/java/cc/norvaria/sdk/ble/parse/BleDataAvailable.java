/*
 * Takes each raw notification frame and has BodyDataParser.parseData1 split it into items keyed by
 * type code. It then posts one task per heart-rate or breathing-rate item to handler and drops
 * every other code. One shared instance is exposed through getInstance, and the parser's base time
 * is static, so all callers share one timeline.
 */
package cc.norvaria.sdk.ble.parse;

import android.os.Handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BleDataAvailable {
	private static BleDataAvailable instance = new BleDataAvailable();
	public synchronized static BleDataAvailable getInstance() {
		return instance;
	}

	public Handler handler = new DataHandler(this);
	public final String TAG = BleDataAvailable.class.getSimpleName();
	
	public void onDataAvailable(byte[] data) {
		HashMap map = BodyDataParser.parseData1(data);
		// time stamp and state frames carry no body data
		if (map == null) {
			return;
		}
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			// Keys are Integer codes and the map holds one entry per code, so a frame with two
			// heart-rate items still yields only one task.
			switch (((Integer) key).intValue()) {
			case BodyDataParser.CODE_HEART_RATE:
				handler.post(new UploadDataTask(this, (BodyDataMeta) value));
				break;
			case BodyDataParser.CODE_BREATHING_RATE:
				handler.post(new BreathDataTask(this, (BodyDataMeta) value));
				break;
			default:
			}
		}
	}

}
