/*
 * Wraps the two REST calls of a weighing session and turns the upload response into a result code
 * for WeightStateListener. prepareMeasurement only logs failures and never notifies the listener.
 * measurement ends in one onWeightCompleted call, carrying either the server error code with null
 * data or a code derived from the returned analytics.
 */
package com.zalsarel.android.api;

import android.util.Log;

import com.zalsarel.android.api.net.ClientTokenManager;
import com.zalsarel.android.api.net.RestApi;
import com.zalsarel.android.api.net.dto.DTOGuestInfo;
import com.zalsarel.android.api.net.dto.DTOPersonalAnalyticsData;
import com.zalsarel.android.api.net.dto.MeasurementRequest;
import com.zalsarel.lib.core.BleScannerJB;

class WeightHelper {

	public static void prepareMeasurement(String scaleMacAddress, String externalUserId, DTOGuestInfo guest, final WeightStateListener stateListener) {
		String clientToken = ClientTokenManager.getClientToken();

		RestApi.get().prepareMeasurement(clientToken, scaleMacAddress, externalUserId, guest, new RestApi.RequestCallback<Object>() {
			@Override
			public void onSuccess(Object response, Object result) {

			}

			@Override
			public void onResponseError(int errorCode, String message) {
				Log.e("mo_ble", "prepareMeasurement "+message + " error code=" + errorCode);
			}
		});
	}

	public static void measurement(MeasurementRequest measurementRequest, final WeightStateListener stateListener) {
		String clientToken = ClientTokenManager.getClientToken();

		RestApi.get().measurement(clientToken, measurementRequest, new RestApi.RequestCallback<DTOPersonalAnalyticsData>() {

			@Override
			public void onResponseError(int errorCode, String message) {
				stateListener.onWeightCompleted(errorCode, null);
			}

			@Override
			public void onSuccess(Object response, DTOPersonalAnalyticsData result) {
				int code = getWeightErrorCode(result);
				stateListener.onWeightCompleted(code, result);
			}
		});
	}

	/**
	 * Example: SAFE mode with a fetal weight error gives -4; NORMAL without the impedance flag
	 * gives -1; NORMAL with the flag and a body fat of 0 gives -2; SAFE without a fetal error, or
	 * NORMAL with positive body fat, keeps -5.
	 */
	private static int getWeightErrorCode(DTOPersonalAnalyticsData data) {
		int errorCode = -5;
		if (data.getScaleMode() == BleScannerJB.ScaleMode.SAFE) {
			if (data.getFetalWeightError() != null)	{
				errorCode = -4;
			}
		} else if (data.getScaleMode() == BleScannerJB.ScaleMode.NORMAL && !data.isScaleImpFlag()) {
			errorCode = -1;
		} else if (data.getScaleMode() == BleScannerJB.ScaleMode.NORMAL && data.isScaleImpFlag() && data.getBfp() <= 0.0){
			errorCode = -2;
		} else if (data.getScaleMode() == BleScannerJB.ScaleMode.SAFE )	{
			errorCode = -6;
		}

		return errorCode;
	}
}
