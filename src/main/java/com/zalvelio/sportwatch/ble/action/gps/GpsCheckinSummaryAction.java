/*
 * Command-7 action that asks again for listed GPS check-in packages with header 67, 6. It counts
 * the prefixed replies it gets and fails when the watch reports a file-name error.
 */
package com.zalvelio.sportwatch.ble.action.gps;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.gps.entity.FileGpsCheckinHolder;
import com.zalvelio.sportwatch.ble.util.ByteUtils2;
import com.zalvelio.sportwatch.ble.util.Logger2;

import java.util.HashMap;
import java.util.Map;

public final class GpsCheckinSummaryAction extends
		BaseAction<Map<String, FileGpsCheckinHolder>> {

	private Map<String, FileGpsCheckinHolder> mCheckinMap;
	private int packageSum;
	private int minPkgNo;
	private int maxPkgNo;

	protected GpsCheckinSummaryAction() {
		setCommand(7);
		mCheckinMap = new HashMap<String, FileGpsCheckinHolder>();
		packageSum = 0;
		minPkgNo = 0;
		maxPkgNo = 0;
	}

	@Override
	public final boolean isMultiPackage() {
		return true;
	}

	@Override
	public final boolean isResponseValid(byte[] packageData) {
		// Every package is accepted here, so the error check lives in parseResponse.
		return true;
	}

	@Override
	public final void fillRequest(byte[] packageData) {
		packageData[0] = 67;
		packageData[1] = 6;
		// Writes package numbers minPkgNo through maxPkgNo, one per byte from index 2; both start
		// at 0, so only 0 is listed.
		int i = minPkgNo;
		while(i <= maxPkgNo) {
			packageData[(i - minPkgNo) + 2] = (byte) i;
			i++;
		}
	}

	@Override
	public final void parseResponse(byte[] packageData) {
		if ("".equals(ByteUtils2.bytesToText(packageData, 1))) {
			packageSum++;
			ByteUtils2.toUnsigned(packageData[1]);
			Logger2.info("packageSum :" + packageSum);
		} else if("FILENAMEERROR".equals(ByteUtils2.bytesToText(packageData, 13))){
			this.fail();
		}
	}

	@Override
	protected final void notifyResult() {
		this.setResult(mCheckinMap);
	}

	@Override
	public final void reset() {
		// Only the counter is cleared; the base reset is not called.
		packageSum = 0;
	}

}
