/*
 * Each public method builds the action for one watch request, attaches the caller's callback and
 * optional progress listener, and hands it to the BLEManager singleton to run. Results come back
 * asynchronously through the callback, not as return values. The summary requests return file
 * lists whose holders are then passed into the matching data or count requests, so a list request
 * has to finish before its files can be fetched.
 */
package com.zalvelio.sportwatch.ble;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.bpm.FileBPMDataAction;
import com.zalvelio.sportwatch.ble.action.bpm.FileBPMSummaryAction;
import com.zalvelio.sportwatch.ble.action.bpm.entity.FileBPMDataHolder;
import com.zalvelio.sportwatch.ble.action.bpm.entity.FileBPMNameHolder;
import com.zalvelio.sportwatch.ble.action.step.FileStepCountAction;
import com.zalvelio.sportwatch.ble.action.step.FileStepDataAction;
import com.zalvelio.sportwatch.ble.action.step.FileStepSummaryAction;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepCountDataHolder;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepDataHolder;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepSummaryHolder;
import com.zalvelio.sportwatch.ble.callback.OnBleProgressListener;
import com.zalvelio.sportwatch.ble.callback.OnBleRequestCallback;

import java.util.List;

/**
 * 向已连接的手表请求数据，结果从 callback 返回（status 为 OnBleRequestCallback 的状态）
 */
public final class BluetoothLERequest {

	/**
	 * Callback and listener are set before execute so they are in place when the action starts and
	 * ends; a null listener just means no progress calls, because BaseAction checks for null.
	 */
	private static <T> void request(BaseAction<T> action, OnBleRequestCallback<T> callback,
			OnBleProgressListener progressListener) {
		action.setCallback(callback);
		action.setProgressListener(progressListener);
		BLEManager.getInstance().execute(action);
	}

	/**
	 * isEzonS becomes the model flag byte in the request.
	 */
	public static void getStepSummaryList(boolean isEzonS, OnBleRequestCallback<List<FileStepSummaryHolder>> callback) {
		request(FileStepSummaryAction.create(isEzonS), callback, null);
	}

	/**
	 * summaryHolder must come from getStepSummaryList, since its file name code selects the file;
	 * progress is reported as a percentage of the packets received.
	 */
	public static void getStepData(FileStepSummaryHolder summaryHolder, boolean isEzonS,
			OnBleRequestCallback<FileStepDataHolder> callback, OnBleProgressListener progressListener) {
		request(FileStepDataAction.create(summaryHolder, isEzonS), callback, progressListener);
	}

	/**
	 * A single reply packet carries the counts, so no progress listener is taken.
	 */
	public static void getStepCountData(FileStepSummaryHolder summaryHolder,
			OnBleRequestCallback<FileStepCountDataHolder> callback) {
		request(FileStepCountAction.create(summaryHolder), callback, null);
	}

	public static void getBPMSummaryList(OnBleRequestCallback<List<FileBPMNameHolder>> callback) {
		request(new FileBPMSummaryAction(), callback, null);
	}

	/**
	 * nameHolder must come from getBPMSummaryList; the listener sees progress as the 240 packets
	 * arrive.
	 */
	public static void getBPMFileData(FileBPMNameHolder nameHolder, OnBleRequestCallback<FileBPMDataHolder> callback,
			OnBleProgressListener progressListener) {
		request(FileBPMDataAction.create(nameHolder), callback, progressListener);
	}
}
