/*
 * Asks the watch for the calorie and distance totals of one step file, chosen by the summary
 * holder's name code, and fills a reused count holder from the single reply packet.
 */
package com.zalvelio.sportwatch.ble.action.step;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepCountDataHolder;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepSummaryHolder;
import com.zalvelio.sportwatch.ble.util.NumberBytesUtils;

/**
 * 获取一个计步文件的统计。请求 'S' 3 文件名编码(7)；手表回 'S' 3 卡路里*10(4, LE) 距离米(4, LE)。
 */
public final class FileStepCountAction extends BaseAction<FileStepCountDataHolder> {

	/**
	 * One holder is used for every run; reset prepares it again before each request.
	 */
	private final FileStepCountDataHolder countData = new FileStepCountDataHolder();
	private FileStepSummaryHolder summaryHolder;

	private FileStepCountAction() {
		setActionType(3);
	}

	public static FileStepCountAction create(FileStepSummaryHolder summaryHolder) {
		FileStepCountAction action = new FileStepCountAction();
		action.summaryHolder = summaryHolder;
		return action;
	}

	@Override
	public void fillRequest(byte[] request) {
		request[0] = 'S';
		request[1] = 3;
		System.arraycopy(summaryHolder.getFileNameCode(), 0, request, 2, 7);
	}

	@Override
	public boolean isResponseValid(byte[] response) {
		return response.length >= 10 && response[0] == 'S' && response[1] == 3;
	}

	@Override
	public void parseResponse(byte[] response) {
		// Both values are little-endian ints taken as sent, with no scaling, so the calorie value
		// stays in tenths.
		countData.setKcal(NumberBytesUtils.getIntLE(response, 2));
		countData.setDistance(NumberBytesUtils.getIntLE(response, 6));
		// success becomes true only here, after a valid packet; reset sets it back to false.
		countData.setSuccess(true);
	}

	@Override
	protected void notifyResult() {
		callbackResult(countData);
	}

	/**
	 * Links the holder to its file so the result shows which file the counts belong to.
	 */
	@Override
	public void reset() {
		countData.setSuccess(false);
		countData.setFileStepSummaryHolder(summaryHolder);
	}
}
