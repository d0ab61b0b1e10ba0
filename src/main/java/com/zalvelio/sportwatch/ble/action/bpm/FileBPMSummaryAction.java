/*
 * Lists the heart-rate files on the watch. Every valid packet is counted, and those that hold a
 * name code add one holder to the list. The action finishes once the count reaches the total that
 * each packet announces.
 */
package com.zalvelio.sportwatch.ble.action.bpm;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.bpm.entity.FileBPMNameHolder;
import com.zalvelio.sportwatch.ble.util.ByteUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取心率文件列表。请求 'B' 1；手表每个文件回一包：'B' 1 文件总数 序号 文件名编码(7)。
 * 没有文件时回一包总数为 0。
 */
public final class FileBPMSummaryAction extends BaseAction<List<FileBPMNameHolder>> {

	private final List<FileBPMNameHolder> nameList = new ArrayList<FileBPMNameHolder>();
	/**
	 * Counts every valid packet, including the zero-total packet and any packet too short to hold
	 * a name.
	 */
	private int received;

	public FileBPMSummaryAction() {
		setActionType(4);
	}

	@Override
	public void fillRequest(byte[] request) {
		request[0] = 'B';
		request[1] = 1;
	}

	@Override
	public boolean isResponseValid(byte[] response) {
		return response.length >= 4 && response[0] == 'B' && response[1] == 1;
	}

	@Override
	public void parseResponse(byte[] response) {
		int total = ByteUtils2.toUnsigned(response[2]);
		// A name is read only when the packet reaches byte 10 (4 + 7 bytes); a shorter packet is
		// still counted.
		if (total > 0 && response.length >= 11) {
			byte[] fileNameCode = new byte[7];
			System.arraycopy(response, 4, fileNameCode, 0, 7);
			FileBPMNameHolder holder = new FileBPMNameHolder();
			holder.setFileNameCode(fileNameCode);
			nameList.add(holder);
		}
		// With total 3, the third packet finishes the action; with total 0, the first packet
		// finishes it with an empty list.
		if (++received >= total) {
			finish();
		}
	}

	@Override
	protected void notifyResult() {
		setResult(nameList);
	}

	@Override
	public boolean isMultiPackage() {
		return true;
	}

	@Override
	public void reset() {
		received = 0;
		nameList.clear();
	}
}
