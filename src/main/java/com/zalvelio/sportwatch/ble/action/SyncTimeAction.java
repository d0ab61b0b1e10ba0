/*
 * Sends the phone's current local date and time, with its UTC offset when asked, and turns the
 * watch's status byte into a Boolean result.
 */
package com.zalvelio.sportwatch.ble.action;

import com.zalvelio.sportwatch.ble.util.ByteUtils2;
import com.zalvelio.sportwatch.ble.util.NumberBytesUtils;

import java.util.Calendar;

/**
 * 同步时间。请求 'T' 1 年-2000 月 日 时 分 秒 时区分钟(2, LE)；手表回 'T' 1 结果（0 成功）。
 */
public final class SyncTimeAction extends BaseAction<Boolean> {

	private final boolean withTimeZone;
	private boolean success;

	public SyncTimeAction(boolean withTimeZone) {
		this.withTimeZone = withTimeZone;
	}

	@Override
	public void fillRequest(byte[] request) {
		Calendar c = Calendar.getInstance();
		request[0] = 'T';
		request[1] = 1;
		// Subtracting 2000 lets the year fit in one byte.
		request[2] = (byte) (c.get(Calendar.YEAR) - 2000);
		// Calendar months count from 0, so adding 1 gives 1 to 12.
		request[3] = (byte) (c.get(Calendar.MONTH) + 1);
		request[4] = (byte) c.get(Calendar.DAY_OF_MONTH);
		request[5] = (byte) c.get(Calendar.HOUR_OF_DAY);
		request[6] = (byte) c.get(Calendar.MINUTE);
		request[7] = (byte) c.get(Calendar.SECOND);
		if (withTimeZone) {
			// Offset in minutes, low byte first, at bytes 8 and 9; for example, 480 is written as
			// 0xE0 then 0x01.
			NumberBytesUtils.putShortLE(request, (short) ByteUtils2.getTimeZoneOffsetMinutes(), 8);
		}
	}

	@Override
	public boolean isResponseValid(byte[] response) {
		return response.length >= 3 && response[0] == 'T' && response[1] == 1;
	}

	@Override
	public void parseResponse(byte[] response) {
		// Any nonzero status byte counts as failure.
		success = response[2] == 0;
	}

	@Override
	protected void notifyResult() {
		setResult(success);
	}
}
