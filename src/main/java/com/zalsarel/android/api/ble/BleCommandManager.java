/*
 * Runs a BLE configuration command through IntentServiceCompat and then watches the target
 * device's advertisements for its outcome. startCommandWithIntentService puts mConnectionCallback
 * in the service's static field and starts the service. Connection errors go to
 * dispatchConnectError, which retries after 500 ms until more than five retries or 50 seconds from
 * the fresh start. When a wifi or display command completes, mScanHandler restarts a scan every 6
 * seconds. Each matching advertisement's flag becomes an OK, ERROR or UPDATEING result for the
 * listener, and final results and close end the scan loop.
 */
package com.zalsarel.android.api.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zalsarel.android.api.R;
import com.zalsarel.android.api.utils.TextUtil;
import com.zalsarel.lib.core.BleScannerJB;
import com.zalsarel.lib.core.ConnectRequestInfo;
import com.zalsarel.lib.core.ConnectionCallback;
import com.zalsarel.lib.core.IntentServiceCompat;
import com.zalsarel.lib.core.SimpleConnectionListener;
import com.zalsarel.lib.core.response.BaseAppResponseV2.ResponseCommandType;
import com.zalsarel.lib.core.scan.parser.FlagTranslator;
import com.zalsarel.lib.core.scan.parser.ScanUtils;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV2;
import com.zalsarel.lib.core.utils.Trace;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BleCommandManager {

	public interface ScrennCfgListener {
		public static final int BLE_RESULT_OK = 1, BLE_RESULT_ERROR = 2, BLE_RESULT_UPDATEING = 3;

		/**
		 * Called from the connection callback, the UI thread and the scan callback, with a
		 * localized or translated message.
		 */
		void onBleCommandResult(int result, ResponseCommandType type, String resultMessage);
	}

	/**
	 * With the check mRetryTimes > MAX_RETRY_TIMES, the sixth error aborts, so up to five retries
	 * follow the first attempt.
	 */
	private static final int MAX_RETRY_TIMES = 5;
	/**
	 * Milliseconds measured from mStartTime, which only a fresh command sets.
	 */
	private static final int MAX_TIME_OUT = 50000;

	private Activity mActivity;
	private ConnectRequestInfo mRequestInfo;
	private int mRetryTimes = 0;
	private long mStartTime;

	private ScrennCfgListener mResultListener;
	/**
	 * Last translated flag message, kept so repeated advertisements log only when the text
	 * changes.
	 */
	private String transMessage;

	public BleCommandManager(Activity activity) {
		mActivity = activity;
	}

	public void startCommandWithIntentService(ConnectRequestInfo info, ScrennCfgListener ScrennCfgListener,
			boolean freshNewCommand) {
		// Retries from startCommandRequest pass false, so the count and start time carry across
		// attempts.
		mRetryTimes = freshNewCommand ? 0 : mRetryTimes;
		mStartTime = freshNewCommand ? System.currentTimeMillis() : mStartTime;

		mRequestInfo = info;
		mResultListener = ScrennCfgListener;
		Intent intent = new Intent(mActivity, IntentServiceCompat.class);
		intent.putExtra("requestInfo", info);
		// Only the most recently started manager's callback is held in this static field.
		IntentServiceCompat.mCallback = mConnectionCallback;
		mActivity.startService(intent);
	}

	private ConnectionCallback mConnectionCallback = new SimpleConnectionListener() {

		@Override
		public void onConnecting(ResponseCommandType type) {
			mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_UPDATEING, mRequestInfo.getCommandType(), mActivity.getString(R.string.ble_connecting));
			Trace.e("\n->***onConnecting with command: " + type.name());
		}

		@Override
		public void onConnectError(int error) {
			Trace.e("\n->***onConnectError, error: " + error);
			dispatchConnectError(error);
		}

		@Override
		public void onRequestCompletely() {
			Trace.e("\n->***命令成功完成 for command: " + mRequestInfo.getCommandType().name());
			// Result handling runs on the UI thread, the same thread that mScanHandler was built
			// on.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dispatchSucceedResult();
				}
			});
		}
	};

	/**轮询广播是否成功*/
	private Handler mScanHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The old scan is stopped before a new one so scanCallback is not registered twice.
			stopScan(false);
			startScan();
			// Re-arms message 0, so the loop keeps going until stopScan(true) removes it.
			sendEmptyMessageDelayed(0, 6000);
		};
	};
	private ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			onHandleManafactureData(result.getScanRecord(), result.getDevice());
		}
	};

	/**执行完成功*/
	protected void dispatchSucceedResult() {
		// Only wifi and display commands wait for an advertised result; other types end here
		// without a listener call.
		switch (mRequestInfo.getCommandType()) {
		case request_config_wifi:
		case request_config_display:
			Trace.e("Continue starting ble scanning to detect desired result...");
			mScanHandler.sendEmptyMessageDelayed(0, 6000);
			break;
		}
	}

	private void startScan() {
		// Low latency and no report delay deliver every match as it is seen.
		ScanSettings settings = new ScanSettings.Builder()
				.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
				.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
				.setReportDelay(0)
				.setUseHardwareBatchingIfSupported(true)
				.setUseHardwareCallbackTypesIfSupported(true)
				.build();

		List<ScanFilter> ScanFilters = new ArrayList<ScanFilter>();
		ScanFilter filter = null;
		// Only advertisements carrying this service UUID reach scanCallback.
		ParcelUuid mUuid = BleScannerJB.MO_CON_SERVICE_UUID;
		filter = new ScanFilter.Builder()
				.setServiceUuid(mUuid)
				.build();
		ScanFilters.add(filter);
		BluetoothLeScannerCompat.getScanner().startScan(ScanFilters, settings, scanCallback);
	}

	private void stopScan(boolean disableTimeOut) {
		BluetoothLeScannerCompat compat = BluetoothLeScannerCompat.getScanner();
		if (compat != null) {
			compat.stopScan(scanCallback);
		}

		// Passing true also cancels the pending poll message, which ends the 6-second restart
		// loop.
		if (disableTimeOut) {
			mScanHandler.removeMessages(0);
		}
	}

	private void startCommandRequest() {
		// Waits 500 ms before resending the same request as a retry.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startCommandWithIntentService(mRequestInfo, mResultListener, false);
			}
		}, 500);
	}

	/**连接出错*/
	private void dispatchConnectError(final int error) {
		// Unlisted error codes give null, which is then only used in log text.
		final String errorMessage = ErrorParser.parse(error);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRetryTimes++;
				boolean abort = mRetryTimes > MAX_RETRY_TIMES;
				// For example, a third error 20 s after the fresh start gives 3 <= 5 and 20000 <
				// 50000, so it retries.
				boolean isOutOfTime = (System.currentTimeMillis() - mStartTime) >= MAX_TIME_OUT;
				if (!abort && !isOutOfTime) {
					Trace.e("连接出错： " + errorMessage + "Retry (monitor user taps start button)..." + mRetryTimes);
					mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_UPDATEING, mRequestInfo.getCommandType(), mActivity.getString(R.string.ble_reconnect));
					startCommandRequest();
				} else {
					mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_ERROR, mRequestInfo.getCommandType(), mActivity.getString(R.string.ble_connect_error));
					Trace.e("连接改设备出错，请尝试将蓝牙重启后再试. 错误类型： " + errorMessage);
				}
			}
		});
	}

	protected void onHandleManafactureData(ScanRecord scanRecord, BluetoothDevice device) {

		final String TargetDeivce = mRequestInfo.getTargetDevice();
		// Advertisements from any other address are ignored, as are all of them when the target is
		// not valid.
		if (TextUtil.isValidate(TargetDeivce) && TargetDeivce.equalsIgnoreCase(device.getAddress())) {
			SparseArray<byte[]> manafactureData = scanRecord.getManufacturerSpecificData();
			// Only the first manufacturer entry in the record is read.
			int manufacturerId = manafactureData.keyAt(0);
			byte[] manufacturerSpecificData = manafactureData.get(manufacturerId);
			if (manufacturerSpecificData == null) {
				return;
			}
			DTOScaleManafactureV2 dto = ScanUtils.parserManufacturerFromAdvertisement(manufacturerSpecificData);
			analysisManafactureResult(mRequestInfo.getCommandType(), dto);
		}
	}

	/** 判断状态值 */
	private void analysisManafactureResult(ResponseCommandType ResponseCommandType, DTOScaleManafactureV2 dto) {

		switch (ResponseCommandType) {
		case request_config_wifi:
			int Rx_WifiFlag = dto.getDisplayWifiFlag();
			String tempMessage = FlagTranslator.transWifiFlag(mActivity.getApplicationContext(), Rx_WifiFlag);
			if (!TextUtils.equals(transMessage, tempMessage)) {
				transMessage = tempMessage;
				Trace.e(transMessage);
			}
			// Flags 1 and 16 are the only ones treated as still in progress.
			boolean ishaveResult = (Rx_WifiFlag == 1 || Rx_WifiFlag == 16) ? true : false;
			// Each branch except the last stops scanning and sends a final result.
			if (Rx_WifiFlag == 0x000) {
				stopScan(true);
				// This case sends a fixed string instead of the translated flag message.
				mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_ERROR, ResponseCommandType.request_config_wifi, mActivity.getString(R.string.wifi_config_connectouttime));
				Trace.e("Done！0x000");
			} else if (Rx_WifiFlag == 0x111) {
				stopScan(true);
				mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_OK, ResponseCommandType.request_config_wifi, transMessage);
				Trace.e("Done！0x111");
			} else if (!ishaveResult) {
				stopScan(true);
				mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_ERROR, ResponseCommandType.request_config_wifi, transMessage);
				Trace.e("Done！!noResult");
			} else {
				// Scanning continues, so later advertisements can still give a final result.
				mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_UPDATEING, ResponseCommandType.request_config_wifi, transMessage);
				Trace.e("Done！BLE_RESULT_UPDATEING");
			}
			break;
		case request_config_display:
			int Rx_DisplayFreshFlag = dto.getDisplayFreshFlag();
			tempMessage = FlagTranslator.transFreshFlag(mActivity.getApplicationContext(), Rx_DisplayFreshFlag);
			if (!TextUtils.equals(transMessage, tempMessage)) {
				transMessage = tempMessage;
				Trace.e(transMessage);
			}

			// Here 0x000 and 0x011 both end in error, 0x111 ends in success, and any other flag
			// keeps polling.
			if (Rx_DisplayFreshFlag == 0x000) {
				stopScan(true);
				Trace.e("Done！");
				mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_ERROR, ResponseCommandType.request_config_display, mActivity.getString(R.string.display_config_connectouttime));
			} else if (Rx_DisplayFreshFlag == 0x011) {
				stopScan(true);
				Trace.e("Done！");
				mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_ERROR, ResponseCommandType.request_config_display, transMessage);
			} else if (Rx_DisplayFreshFlag == 0x111) {
				stopScan(true);
				Trace.e("Done！");
				mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_OK, ResponseCommandType.request_config_display, transMessage);
			} else {
				// Scanning is not stopped, so this progress message can repeat every
				// advertisement.
				mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_UPDATEING, ResponseCommandType.request_config_display, transMessage);
			}
			break;
		default:
			break;
		}
	}

	public void close() {
		// Stops result polling and scanning, and drops this manager's callback from the static
		// service field if it is still the registered one.
		stopScan(true);
		// The field is cleared only if no newer manager has replaced it.
		if (IntentServiceCompat.mCallback == mConnectionCallback) {
			IntentServiceCompat.mCallback = null;
		}
		// After this the manager cannot register a callback again, so it should not be reused.
		mConnectionCallback = null;
	}
}
