/*
 * Runs one BLE command request through IntentServiceCompat and retries it when the connection
 * fails, reporting each stage to a ScrenCfgListener. startConnectionRequest stores the request and
 * listener, installs the shared connection callback and starts the service. Connection errors come
 * back through dispatchConnectError, which either gives up or asks startCommandRequest to call
 * startConnectionRequest again without resetting the counters. The retry count and start time
 * carry over between these calls, so each new request must pass reset true.
 */
package com.zalsarel.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zalsarel.android.api.ble.ErrorParser;
import com.zalsarel.lib.core.ConnectRequestInfo;
import com.zalsarel.lib.core.ConnectionCallback;
import com.zalsarel.lib.core.IntentServiceCompat;
import com.zalsarel.lib.core.SimpleConnectionListener;
import com.zalsarel.lib.core.response.BaseAppResponseV2;
import com.zalsarel.lib.core.response.entity.VersionPowerInfo;

public class BleConnectionHelper {
	/**
	 * Checked after the count is raised, so the fifth error ends the request: at most four retries
	 * follow the first attempt.
	 */
	private static final int MAX_RETRY_TIMES = 5;
	/**
	 * In milliseconds, counted from the last startConnectionRequest call made with reset true.
	 */
	private static final int MAX_TIME_OUT = 50 * 1000;

	private int mRetryTimes = 0;
	private long mStartTime;
	private ScrenCfgListener mResultListener;
	private ConnectRequestInfo mRequestInfo;
	private Context mContext;
	private Handler mHandler;

	/**
	 * Passes service events on to the ScrenCfgListener; only connection errors go through the
	 * retry logic, and the other events reach the listener directly, without posting to the
	 * handler.
	 */
	private ConnectionCallback mConnectionCallback = new SimpleConnectionListener() {

		@Override
		public void onReadVersionData(VersionPowerInfo versionInfo) {
			mResultListener.onVersionPowerRead(versionInfo);
		}

		@Override
		public void onConnecting(BaseAppResponseV2.ResponseCommandType type) {
			mResultListener.onConnecting();
		}

		@Override
		public void onConnectError(int errorCode) {
			dispatchConnectError(errorCode);
		}

		@Override
		public void onRequestCompletely() {
			// Reads the stored request, so onSuccess reports the command type of the most recent
			// attempt.
			BaseAppResponseV2.ResponseCommandType type = mRequestInfo.getCommandType();
			mResultListener.onSuccess(type);
		}

	};

	private BleConnectionHelper() {
	}

	/**
	 * The handler is bound to the context's main looper, so retry decisions and delayed restarts
	 * run on the main thread.
	 */
	public static BleConnectionHelper newInstance(Context context) {
		BleConnectionHelper helper = new BleConnectionHelper();
		helper.mStartTime = 0;
		helper.mRetryTimes = 0;
		helper.mContext = context;
		helper.mHandler = new Handler(context.getMainLooper());

		return helper;
	}

	public void startConnectionRequest(ConnectRequestInfo requestInfo, ScrenCfgListener resultListener, boolean reset) {
		// With reset false, as on retries, the count and the 50-second window carry over from
		// earlier attempts.
		mRetryTimes = reset ? 0 : mRetryTimes;
		mStartTime = reset ? System.currentTimeMillis() : mStartTime;
		mRequestInfo = requestInfo;
		mResultListener = resultListener;

		Intent intent = new Intent(mContext, IntentServiceCompat.class);
		intent.putExtra("requestInfo", requestInfo);

		// A static field, so a request started afterwards by any helper replaces this callback.
		IntentServiceCompat.mCallback = mConnectionCallback;
		mContext.startService(intent);
	}

	private void dispatchConnectError(final int error) {
		final String errorMessage = ErrorParser.parse(error);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mRetryTimes++;

				// Example: the fifth error raises mRetryTimes to 5, which is not under 5, so
				// onConnectFailed is called; an error 51 s after the reset start also fails, even
				// on the first retry.
				boolean underMaxRetry = mRetryTimes < MAX_RETRY_TIMES;
				boolean timeOut = System.currentTimeMillis() - mStartTime >= MAX_TIME_OUT;
				if (!underMaxRetry || timeOut) {
					mResultListener.onConnectFailed(error, errorMessage);
				} else {
					mResultListener.onReconnecting();
					startCommandRequest();
				}
			}
		});
	}

	private void startCommandRequest() {
		// Waits 500 ms, then restarts with reset false so the retry count and start time are kept.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startConnectionRequest(mRequestInfo, mResultListener, false);
			}

		}, 500);
	}

	public interface ScrenCfgListener {

		void onConnecting();

		void onReconnecting();

		void onConnectFailed(int error_code, String error_message);

		void onSuccess(BaseAppResponseV2.ResponseCommandType type);

		void onVersionPowerRead(VersionPowerInfo versionInfo);
	}

}
