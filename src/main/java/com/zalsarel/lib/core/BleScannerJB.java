/*
 * Receives scale advertisements from one shared MODeviceScanner, picks a decoder by the protocol
 * version string the scanner reports, and turns each packet's flags into one ScaleStatusListener
 * callback: idle, scale down, scaling preview or locked weight with impedance. startScan stores
 * the filter and listener so that the restart timer can start scanning again with the same
 * settings. Each matched packet replaces the restart timer, and when it fires, scanning is stopped
 * and started again unless terminate has cleared the listener. terminate also drops the singleton,
 * so the next get builds a new scanner.
 */
package com.zalsarel.lib.core;

import android.content.Context;
import android.os.ParcelUuid;

import com.zalsarel.lib.core.scan.MODeviceScanner;
import com.zalsarel.lib.core.scan.ScanFilter;
import com.zalsarel.lib.core.scan.protocal.DTOManafactureBase;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV1;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV2;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV3;
import com.zalsarel.lib.core.utils.CustomTimer;
import com.zalsarel.lib.core.utils.Trace;

/**
 * General manager for BLE scanning.
 */
public class BleScannerJB {

	public static final ParcelUuid MO_CON_SERVICE_UUID = ParcelUuid
			.fromString("0000a400-0000-1000-8000-00805f9b34fb");
	public static final ParcelUuid MO_DFU_SERVICE_UUID = ParcelUuid
			.fromString("00001580-0000-1000-8000-00805f9b34fb");

	public static final int ERROR_NEED_OUTFEET = -1;
	public static final int ERROR_NEED_WAIT_IMP = -2;
	public static final int ERROR_INPUT_ANTENATAL = -4;
	public static final int ERROR_WEIGHTING_OK = -5;
	public static final int ERROR_NORMAL_WRONG_MODE = -6;

	/**
	 * Derived from each packet's mode flag: 0 gives NORMAL and any other value gives SAFE.
	 */
	public enum ScaleMode {
		SAFE,
		NORMAL;
	}

	/**
	 * One method is called per decoded packet, except for V1 status values outside 0 to 3, which
	 * produce no call.
	 */
	public interface ScaleStatusListener {
		/**
		 * Scale reports data but no weight on it.
		 * @param deviceMac
		 */
		void onScaleDown(String deviceMac, ScaleMode currentMode);

		/**
		 * Scale is idle.
		 * @param deviceMac
		 */
		void onIdle(String deviceMac, ScaleMode currentMode);

		/**
		 * Scaling.
		 * 
		 * @param deviceMac
		 * @param previewData
		 */
		void onScaling(String deviceMac, double previewData);

		/**
		 * Scale has been locked.
		 * 
		 * @param deviceMac
		 * @param weight
		 * @param impedance
		 */
		void onLockedWeight(String deviceMac, double weight, float impedance,
				ScaleMode scaleMode, Boolean isImpedanced);
	}

	private static BleScannerJB sInstance;
	private MODeviceScanner mDeviceScanner;
	private ScaleStatusListener onSupportListener;
	/**
	 * Restart timer: replaced on every matched packet and null when none is pending.
	 */
	private CustomTimer mTimer;
	private ScanFilter scanFilter;
	
	private BleScannerJB() {
	}

	/**
	 * Lazily creates the singleton. The Context matters only on the first call, or on the first
	 * call after terminate; later calls reuse the scanner built then.
	 */
	public static BleScannerJB get(Context context) {
		if (sInstance == null) {
			sInstance = new BleScannerJB();
			sInstance.mDeviceScanner = new MODeviceScanner(context);
		}
		return sInstance;
	}

	/**
	 * The restart path calls this again with the saved filter and listener. It does not start the
	 * restart timer itself; that happens only when a packet of a known version arrives.
	 */
	public void startScan(ScanFilter filter, ScaleStatusListener onSupportListener) {
		this.scanFilter = filter;
		this.onSupportListener = onSupportListener;
		mDeviceScanner.setScanFilter(filter);
		mDeviceScanner.setDeviceScanListener(mDeviceScanListener);
		mDeviceScanner.startScan();
	}

	/**
	 * Created with the instance and handed to the scanner on every startScan, so each restart
	 * routes packets back into dispatchCallbackForVersionDiffs.
	 */
	private MODeviceScanner.DeviceScanListener mDeviceScanListener = new MODeviceScanner.DeviceScanListener() {

		@Override
		public void onDeviceScanned(String address, String version,
				DTOManafactureBase deviceManafacture) {
			dispatchCallbackForVersionDiffs(address, version, deviceManafacture);
		}
	};

	/**
	 * Dispatch by protocol version of the scanned device.
	 * 
	 * @param address
	 * @param version
	 * @param data
	 */
	private void dispatchCallbackForVersionDiffs(String address,
			String version, DTOManafactureBase data) {

		// Versions are matched ignoring case, and data must be the matching DTO subclass or the
		// cast throws ClassCastException. Unknown versions are dropped and leave the restart timer
		// untouched.
		if ("MO".equalsIgnoreCase(version)) {
			onHandleManafactureDataV1(address, (DTOScaleManafactureV1) data);
			startTickTimer();
		} else if ("M1".equalsIgnoreCase(version)) {
			onHandleManafactureDataV2(address, (DTOScaleManafactureV2) data);
			startTickTimer();
		} else if ("M2".equalsIgnoreCase(version)) {
			onHandleManafactureDataV3(address, (DTOScaleManafactureV3) data);
			startTickTimer();
		}
	}

	/**
	 * When scanning serially, will reset timer every if valid device matched. So delay restart as below.
	 */
	private void startTickTimer() {
		// Stopping first keeps at most one timer live: after a burst of packets, only the timer
		// created by the latest one remains.
		stopTimer();

		mTimer = new CustomTimer(2, new CustomTimer.CustomTimerCallback() {
			@Override
			protected void onTimeout(String tag) {
				// terminate nulls the listener, so a timeout that fires afterwards does not start
				// scanning again.
				if (isTerminate()) {
					return;
				}

				Trace.d("Restart BLE scanning at fixed duration..");

				// stopScan also stops and clears this timer; startScan then resumes with the
				// filter and listener saved by the last startScan.
				stopScan();
				startScan(scanFilter, onSupportListener);
			}
		}, "");
	}
	
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.stop();
			mTimer = null;
		}
	}

	private void onHandleManafactureDataV1(String address,
			DTOScaleManafactureV1 deviceManafacture) {
		Trace.e("device:" + address + "\tonHandleMOManafactureData");
		
		if (onSupportListener == null) {
			return;
		}
		
		int statusFlag = deviceManafacture.getStatusFlag();
		// Raw values are fixed-point: for example, raw weight 6543 becomes 65.43 and raw impedance
		// 5127 becomes 512.7.
		double weight = deviceManafacture.getWeight() / 100.0;
		float impedance = deviceManafacture.getImpedance() / 10.0f;

		Trace.w(deviceManafacture.toString());

		ScaleMode currentMode = deviceManafacture.getScaleModeFlag() == 0 ? ScaleMode.NORMAL
				: ScaleMode.SAFE;

		// Status 0 and 1 report idle, 2 reports a preview or scale down, and 3 reports a locked
		// weight; any other value produces no callback.
		switch (statusFlag) {
		/* Fall through. */
		case 0:
		case 1:
			onSupportListener.onIdle(address, currentMode);
			break;
		case 2:
			// A zero or negative weight in status 2 is reported as scale down rather than as a
			// preview.
			if (weight > 0) {
				onSupportListener.onScaling(address, weight);
			} else {
				onSupportListener.onScaleDown(address, currentMode);
			}
			break;
		case 3:
			// V1 has no impedance flag, so impedance is reported as measured only in NORMAL mode.
			onSupportListener.onLockedWeight(address, weight, impedance,
					currentMode, currentMode == ScaleMode.NORMAL ? true : false);
			break;
		default:
			break;
		}
	}

	private void onHandleManafactureDataV2(String address,
			DTOScaleManafactureV2 deviceManafacture) {
		
		if (onSupportListener == null) {
			return;
		}

		Trace.i("manufacturer: " + deviceManafacture.toString());
		// The reported values come from getRealWeight and getRealImp without further scaling,
		// while the zero check below uses getWeight.
		double impWeight = deviceManafacture.getRealWeight();
		float impedance = deviceManafacture.getRealImp();
		ScaleMode currentMode = deviceManafacture.getScaleModeFlag() == 0 ? ScaleMode.NORMAL
				: ScaleMode.SAFE;

		double weight = deviceManafacture.getWeight();
		// Weight flag 1 with locked flag 1 gives a locked result; weight flag 1 alone gives a
		// preview or scale down; any other weight flag means idle.
		if (deviceManafacture.getScaleWeightFlag() == 1) {
			if (deviceManafacture.getScaleLockedFlag() == 1) {
				Boolean isImpedanced = deviceManafacture
						.getScaleImpedianceFlag() == 1 ? true : false;
				onSupportListener.onLockedWeight(address, impWeight, impedance,
						currentMode, isImpedanced);
			} else {
				if (weight > 0) {
					onSupportListener.onScaling(address, impWeight);
				} else {
					onSupportListener.onScaleDown(address, currentMode);
				}
			}
		} else {
			Trace.e("onIdle status weight: " + weight + ", scaleWeightFlag: "
					+ deviceManafacture.getScaleWeightFlag());
			onSupportListener.onIdle(address, currentMode);
		}
	}

	private void onHandleManafactureDataV3(String address,
			DTOScaleManafactureV3 data) {

		if (onSupportListener == null) {
			return;
		}

		// Same flags as V2; weight and impedance are raw values in 0.01 kg and 0.1 ohm.
		double weight = data.getWeight() / 100.0;
		float impedance = data.getImpedance() / 10.0f;
		ScaleMode currentMode = data.getScaleModeFlag() == 0 ? ScaleMode.NORMAL
				: ScaleMode.SAFE;

		if (data.getScaleWeightFlag() == 1) {
			if (data.getScaleLockedFlag() == 1) {
				// Unlike V1, whether impedance was measured comes from the packet's own flag.
				onSupportListener.onLockedWeight(address, weight, impedance,
						currentMode, data.getScaleImpedianceFlag() == 1);
			} else if (weight > 0) {
				onSupportListener.onScaling(address, weight);
			} else {
				onSupportListener.onScaleDown(address, currentMode);
			}
		} else {
			onSupportListener.onIdle(address, currentMode);
		}
	}

	/**
	 * Exceptions from the scanner are caught and only printed.
	 */
	public void stopScan() {
		try {
			mDeviceScanner.stopScan();
			stopTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void terminate() {
		// The timer is stopped here first because an exception from the scanner inside stopScan
		// skips its stopTimer call.
		stopTimer();
		stopScan();
		// A null listener makes isTerminate true, so the handlers return early and a pending
		// timeout skips the restart.
		this.onSupportListener = null;
		// The next get call builds a fresh instance and scanner.
		sInstance = null;
	}

	private boolean isTerminate() {
		return this.onSupportListener == null;
	}
}
