/*
 * Downloads one heart-rate file chosen by a name code from the BPM summary list. Each valid packet
 * becomes a list of 18 readings filed under its packet number, and progress is reported as a
 * percentage. The action finishes on its own once all 240 packet numbers have been seen.
 */
package com.zalvelio.sportwatch.ble.action.bpm;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.bpm.entity.FileBPMDataHolder;
import com.zalvelio.sportwatch.ble.action.bpm.entity.FileBPMNameHolder;
import com.zalvelio.sportwatch.ble.util.ByteUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取一个心率文件。请求 'B' 2 文件名编码(7)；手表回 240 包：'b' 包号 18 个心率，0 为无读数。
 */
public final class FileBPMDataAction extends BaseAction<FileBPMDataHolder> {
	private static final int PACKAGE_COUNT = 240;

	private FileBPMDataHolder dataHolder;
	private FileBPMNameHolder nameHolder;

	/**
	 * Action type 5 is shown only in toString.
	 */
	private FileBPMDataAction() {
		setActionType(5);
	}

	public static FileBPMDataAction create(FileBPMNameHolder nameHolder) {
		FileBPMDataAction action = new FileBPMDataAction();
		action.nameHolder = nameHolder;
		return action;
	}

	@Override
	public void fillRequest(byte[] request) {
		request[0] = 'B';
		request[1] = 2;
		// The name code must be at least 7 bytes long, or arraycopy throws.
		System.arraycopy(nameHolder.getFileNameCode(), 0, request, 2, 7);
	}

	@Override
	public boolean isResponseValid(byte[] response) {
		// Only full 20-byte 'b' packets numbered 0 to 239 are accepted; anything else never
		// reaches parseResponse.
		return response.length == 20 && response[0] == 'b' && ByteUtils2.toUnsigned(response[1]) < PACKAGE_COUNT;
	}

	@Override
	public void parseResponse(byte[] response) {
		List<Integer> bpm = new ArrayList<Integer>();
		for (int i = 2; i < 20; i++) {
			bpm.add(ByteUtils2.toUnsigned(response[i]));
		}
		// The packet number is the map key, so a packet sent again replaces the earlier copy
		// instead of counting twice.
		dataHolder.addSinglePackage(String.valueOf(ByteUtils2.toUnsigned(response[1])), bpm);
		int received = dataHolder.getReviceMap().size();
		// For example, 120 distinct packets give 120 * 100 / 240 = 50 percent.
		notifyProgress(received * 100 / PACKAGE_COUNT);
		// If a packet number never arrives, this never fires and the action has to be ended from
		// outside.
		if (received == PACKAGE_COUNT) {
			finish();
		}
	}

	@Override
	protected void notifyResult() {
		setResult(dataHolder);
	}

	@Override
	public boolean isMultiPackage() {
		return true;
	}

	/**
	 * Each run gets a new holder, so a holder already returned as a result is not changed by a
	 * later run.
	 */
	@Override
	public void reset() {
		dataHolder = new FileBPMDataHolder();
	}
}
