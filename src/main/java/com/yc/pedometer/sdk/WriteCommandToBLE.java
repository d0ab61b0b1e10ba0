/*
 * Builds command packets for the band and writes each one through the BluetoothLeService held by
 * the BLEServiceOperate singleton. Every public method reduces its arguments to single bytes and
 * goes through send, so none of them waits for or returns the band's answer. Long channel data is
 * split into numbered packets. The weather command takes no arguments and reads its values from
 * the SettingSP preferences.
 */
package com.yc.pedometer.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.yc.pedometer.utils.GlobalVariable;

/**
 * 向手环发送指令（通过 BLEServiceOperate 的 BluetoothLeService，指令格式见 DataProcessing）：
 * A9 个人信息，B1/B2/B3 同步计步/睡眠/心率，B4 测心率，C1 通道指令（每包 [C1][序号][总数][最多17字节]），
 * C2 关闭通道，D1 消息振动，E1 天气 [天气代码 高][低][当前温度][最高][最低]。没有连接时指令不发送，只记日志。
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
	 * Reads two hex digits per byte, so "0A1B" gives {0x0A, 0x1B}. An odd trailing digit is
	 * ignored, and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] hexString2Bytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * A write reported as failed is logged with its command byte and otherwise dropped.
	 */
	private void send(byte... command) {
		if (!BLEServiceOperate.getInstance(context).getBleService().write(command)) {
			Log.i(TAG, String.format("command %02X: no band connected, not sent", command[0]));
		}
	}

	/**
	 * 步长(cm)，体重(kg)，熄屏时间(秒)，目标步数，是否区分跑步，是否离线测心率，离线测心率的间隔(分钟)
	 */
	public void sendStepLenAndWeightToBLE(int stepLen, int weight, int offScreenTime, int stepTarget,
			boolean truckSteps, boolean offlineRate, int offlineRatePerMinute) {
		// Each value is cut to its low byte, so a weight over 255 wraps. The target goes high byte
		// first, so 10000 becomes 0x27 0x10. In the flag byte, bit 0 means run tracking and bit 1
		// means offline heart rate.
		send((byte) 0xA9, (byte) stepLen, (byte) weight, (byte) offScreenTime, (byte) (stepTarget >> 8),
				(byte) stepTarget, (byte) ((truckSteps ? 1 : 0) | (offlineRate ? 2 : 0)), (byte) offlineRatePerMinute);
	}

	public void syncAllStepData() {
		send((byte) 0xB1);
	}

	public void syncAllSleepData() {
		send((byte) 0xB2);
	}

	public void syncAllRateData() {
		send((byte) 0xB3);
	}

	/**
	 * 1 开始测心率，2 停止
	 */
	public void sendRateTestCommand(int mode) {
		send((byte) 0xB4, (byte) mode);
	}

	public void sendAPDUToBLE(byte[] apdu) {
		// Rounds up to whole 17-byte chunks: 40 bytes give three packets of 17, 17 and 6, numbered
		// 0 to 2. An empty array sends nothing, and the number and total are single bytes.
		int count = (apdu.length + 16) / 17;
		for (int i = 0; i < count; i++) {
			int from = i * 17;
			int n = Math.min(17, apdu.length - from);
			byte[] packet = new byte[3 + n];
			packet[0] = (byte) 0xC1;
			packet[1] = (byte) i;
			packet[2] = (byte) count;
			System.arraycopy(apdu, from, packet, 3, n);
			send(packet);
		}
	}

	public void closeBLEchannel() {
		send((byte) 0xC2);
	}

	/**
	 * 消息提醒振动次数
	 */
	public void sendQQWeChatVibrationCommand(int times) {
		send((byte) 0xD1, (byte) times);
	}

	/**
	 * 把保存的天气预报(GetWeather存入SettingSP)发给手环
	 */
	public void sendKeyWeatherForecast() {
		SharedPreferences sp = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
		// A missing or non-numeric value becomes 0, because Integer.parseInt throws
		// NumberFormatException for null as well.
		int weather = number(sp.getString("todayWeather", null));
		// Each temperature is sent as one signed byte, so -5 goes out as 0xFB; the weather code is
		// split high byte first.
		send((byte) 0xE1, (byte) (weather >> 8), (byte) weather, (byte) number(sp.getString("todayCurrentTmp", null)),
				(byte) number(sp.getString("todayTmpMax", null)), (byte) number(sp.getString("todayTmpMin", null)));
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
