/*
 * Downloads one day's per-minute step counts for a file chosen by the summary holder's name code.
 * Each valid packet becomes 18 values filed under its packet number, with progress reported as a
 * percentage. The action finishes itself when all 80 packets are in.
 */
package com.zalvelio.sportwatch.ble.action.step;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepDataHolder;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepSummaryHolder;
import com.zalvelio.sportwatch.ble.util.ByteUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取一个计步文件。请求 'S' 2 文件名编码(7) 型号标志；手表回 80 包：'s' 包号 18 个每分钟步数，
 * 第 n 包第 i 个为当天第 n*18+i 分钟。
 */
public final class FileStepDataAction extends BaseAction<FileStepDataHolder> {
	/**
	 * 80 packets of 18 values each cover 1440 minutes, one full day.
	 */
	private static final int PACKAGE_COUNT = 80;

	private final FileStepDataHolder dataHolder = new FileStepDataHolder();
	private FileStepSummaryHolder summaryHolder;
	private boolean ezonS;

	private FileStepDataAction() {
		setActionType(2);
	}

	public static FileStepDataAction create(FileStepSummaryHolder summaryHolder, boolean isEzonS) {
		FileStepDataAction action = new FileStepDataAction();
		action.summaryHolder = summaryHolder;
		action.ezonS = isEzonS;
		return action;
	}

	@Override
	public void fillRequest(byte[] request) {
		request[0] = 'S';
		request[1] = 2;
		System.arraycopy(summaryHolder.getFileNameCode(), 0, request, 2, 7);
		// Byte 9 carries the model flag given to create.
		request[9] = (byte) (ezonS ? 1 : 0);
	}

	@Override
	public boolean isResponseValid(byte[] response) {
		// Only full 20-byte 's' packets numbered 0 to 79 are accepted.
		return response.length == 20 && response[0] == 's' && ByteUtils2.toUnsigned(response[1]) < PACKAGE_COUNT;
	}

	@Override
	public void parseResponse(byte[] response) {
		List<Integer> steps = new ArrayList<Integer>();
		for (int i = 2; i < 20; i++) {
			steps.add(ByteUtils2.toUnsigned(response[i]));
		}
		dataHolder.addSinglePackage(String.valueOf(ByteUtils2.toUnsigned(response[1])), steps);
		int received = dataHolder.getRevicePackage().size();
		// For example, 40 packets give 40 * 100 / 80 = 50 percent.
		notifyProgress(received * 100 / PACKAGE_COUNT);
		// If a packet never arrives, this never fires and the action has to be ended from outside.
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

	@Override
	public void reset() {
		// The holder is reused, so it is cleared and relinked to its file before each run.
		dataHolder.clear();
		dataHolder.setFileStepSummaryHolder(summaryHolder);
	}
}
