package com.yc.pedometer.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.yc.pedometer.utils.GlobalVariable;

/**
 * 向手环发送指令。手环的蓝牙连接（本SDK的 BluetoothLeService）不在这部分代码中，
 * 没有连接时指令不发送，只记日志。
 */
public class WriteCommandToBLE {
	private static final String TAG = "WriteCommandToBLE";
	private static WriteCommandToBLE instance;
	private final Context context;

	private WriteCommandToBLE(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized WriteCommandToBLE getInstance(Context context) {
		if (instance == null) {
			instance = new WriteCommandToBLE(context);
		}
		return instance;
	}

	/**
	 * 把保存的天气预报(GetWeather存入SettingSP)发给手环
	 */
	public void sendKeyWeatherForecast() {
		SharedPreferences sp = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
		Log.i(TAG, "weather " + sp.getString("todayWeather", null) + " " + sp.getString("todayCurrentTmp", null)
				+ ": no band connected, not sent");
	}
}
