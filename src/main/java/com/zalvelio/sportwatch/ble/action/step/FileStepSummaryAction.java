/*
 * Lists the step files on the watch. Each packet that carries a name code is turned into a holder
 * with the file's date and time zone, decoded from that code. Duplicate holders are skipped, and
 * the action finishes once the packet count reaches the announced total.
 */
package com.zalvelio.sportwatch.ble.action.step;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepSummaryHolder;
import com.zalvelio.sportwatch.ble.util.ByteUtils2;
import com.zalvelio.sportwatch.ble.util.NumberBytesUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 获取计步文件列表。请求 'S' 1 型号标志；手表每个文件回一包：'S' 1 文件总数 序号 文件名编码(7)，
 * 编码为 年-2000 月 日 时区分钟(2, LE) 0 0。没有文件时回一包总数为 0。
 */
public final class FileStepSummaryAction extends BaseAction<List<FileStepSummaryHolder>> {

	private final List<FileStepSummaryHolder> summaryList = new ArrayList<FileStepSummaryHolder>();
	private boolean ezonS;
	private int received;

	private FileStepSummaryAction() {
		setActionType(1);
	}

	public static FileStepSummaryAction create(boolean isEzonS) {
		FileStepSummaryAction action = new FileStepSummaryAction();
		action.ezonS = isEzonS;
		return action;
	}

	@Override
	public void fillRequest(byte[] request) {
		request[0] = 'S';
		request[1] = 1;
		// Byte 2 carries the model flag given to create.
		request[2] = (byte) (ezonS ? 1 : 0);
	}

	@Override
	public boolean isResponseValid(byte[] response) {
		return response.length >= 4 && response[0] == 'S' && response[1] == 1;
	}

	@Override
	public void parseResponse(byte[] response) {
		int total = ByteUtils2.toUnsigned(response[2]);
		// A name is read only from packets of 11 or more bytes when the total is nonzero; other
		// valid packets still count toward finishing.
		if (total > 0 && response.length >= 11) {
			byte[] fileNameCode = new byte[7];
			System.arraycopy(response, 4, fileNameCode, 0, 7);
			// clear() zeroes the time fields, so the date falls at midnight; the month byte is
			// 1-based, so subtracting 1 fits Calendar, where 1 becomes 0.
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(2000 + ByteUtils2.toUnsigned(fileNameCode[0]), ByteUtils2.toUnsigned(fileNameCode[1]) - 1,
					ByteUtils2.toUnsigned(fileNameCode[2]));
			FileStepSummaryHolder holder = new FileStepSummaryHolder();
			holder.setFileNameCode(fileNameCode);
			holder.setDate(ByteUtils2.createShortDateFormat(), c.getTime());
			// Bytes 3 and 4 of the code hold the time zone in minutes, low byte first.
			holder.setTimezone(NumberBytesUtils.getShortLE(fileNameCode, 3));
			// Whether a repeated file is skipped depends on FileStepSummaryHolder.equals.
			if (!summaryList.contains(holder)) {
				summaryList.add(holder);
			}
		}
		// With total 0, the first packet finishes the action with an empty list.
		if (++received >= total) {
			finish();
		}
	}

	@Override
	protected void notifyResult() {
		setResult(summaryList);
	}

	@Override
	public boolean isMultiPackage() {
		return true;
	}

	@Override
	public void reset() {
		received = 0;
		summaryList.clear();
	}
}
