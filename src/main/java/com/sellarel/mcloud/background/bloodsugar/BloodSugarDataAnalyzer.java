/*
 * Turns each audio packet from the blood sugar meter into a message for the handler stored on
 * BloodSugarCommunicater. The packet kind picks a category: 80 for a rebound, 200 for status and
 * for readings, and 1012 or 1013 for device ids. The detail is a status text or a formatted result
 * string. Nothing is sent when no communicator instance exists or when a packet leaves the
 * category at -1.
 */
package com.sellarel.mcloud.background.bloodsugar;

import android.util.Log;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioDataPacketInfo;
import com.dalravik.common.AudioUtils;
import com.dalravik.common.StatusTable;
import com.dalravik.communicate.CommunicateManager;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.HashMap;

/**
 * Parses audio packets from the blood sugar meter and forwards them to the
 * communicator's handler.
 */
class BloodSugarDataAnalyzer implements CommunicateManager.DataAnalyzeCallback {

	@Override
	public void dataAnalyze(AudioDataPacketInfo dp) {
		int category = -1;
		Object detail = null;
		int command = 0;
		int status = 0;
		if (BloodSugarCommunicater.getInstance() == null)
			return;
		int deviceid = BFactory.getDeviceNum(DeviceType.BLOOD_SUGURE);
		int childType = BFactory.getDeviceNum(DeviceType.BLOOD_SUGURE);
		// Both parts come from the same lookup, so a device number of 3 gives 3 | 3 << 16 =
		// 0x00030003.
		int deviceId = deviceid | childType << 16;
		Log.v("BloodSugarCommunicater", "model function=" + dp.packetInfo
				+ ",status=" + dp.status);
		switch (dp.packetInfo) {
		case 0x01:// rebound
			category = 80;
			command = 0;
			detail = "rebound";
			break;
		case 0x02:// status
			category = 200;
			command = dp.function;
			status = dp.status;
			// The low nibble and the unshifted high nibble are passed as two separate shorts, so
			// status 0x25 queries (0x05, 0x20).
			detail = StatusTable.query((short) (dp.status & 0x0f),
					(short) (dp.status & 0xf0));

			break;
		case 0x03:// data
			StringBuffer result = new StringBuffer();
			Log.v("BloodSugarCommunicater", "model function=" + dp.function + ",status="
					+ dp.status);
			// data type
			if ((dp.function & 0x0f) == 0x01) {
				// to get the device id from raw data
				result.append(BluetoothUtils.translateDeviceId(dp.data));

				Log.v("bloodsugar", "dev id=" + result.toString() + "device ="
						+ (dp.status & 0x0f));
				// A status low nibble of 5 picks category 1012 and any other value 1013; both
				// prefix the id with the status text and a semicolon.
				if ((dp.status & 0x0f) == 0x05) {
					category = 1012;
					// The function is repeated in both halves, so function 0x01 becomes
					// 0x00010001.
					command = dp.function | dp.function << 16;
					status = dp.status;
					result.insert(
							0,
							StatusTable.query((short) (dp.status & 0x0f),
									(short) (dp.status & 0xf0)) + ";");
				} else {
					category = 1013;
					command = dp.function | dp.function << 16;
					status = dp.status;
					result.insert(
							0,
							StatusTable.query((short) (dp.status & 0x0f),
									(short) (dp.status & 0xf0)) + ";");
				}
				detail = result.toString();
				Log.v("bloodsugar", "blood sugar result=" + detail);
				// data type
			} else if (((dp.function & 0x0f) == 0x02)
					|| ((dp.function & 0x0f) == 0x05))
			{
				float bloodSugar = 0;
				float voltage = 0;
				int temperature = 0;
				Log.v("bloodsugar", "result received");
				// With fewer than two data values the detail stays empty, but a category 200
				// message is still sent.
				if (dp.data.length >= 2) {
					if ((dp.data[0] == (short) 0xFF) && (dp.data[1]==(short) 0xFF))// 0xFF,
					{
						String pref = "血糖值过高";
						result.append(pref);
					} else if ((dp.data[0] == (short) 0x00) && (dp.data[1]==(short) 0x00)) // 0x00,
					{
						String pref = "血糖值过低";
						result.append(pref);
					} else {
						// Two values form a big-endian count in hundredths: 0x02 and 0x1C give
						// 2*256+28 = 540, shown as 5.4mmol/L.
						bloodSugar = (float) (0.01 * (dp.data[0] * 256 + dp.data[1]));
						String pref = "mmol/L";
						result.append(String.valueOf(bloodSugar));
						result.append(pref);
					}

					if ((dp.data.length >= 4)
							&& (AudioConfigurations.isShowAllResults())) {
						// Same layout in tenths of a millivolt: 0x01 and 0xF4 give 500, shown as
						// 50.0mV.
						voltage = (float) (0.1 * (dp.data[2] * 256 + dp.data[3]));
						String pref = "\t电压:";
						result.append(pref);
						result.append(String.valueOf(voltage));
						result.append("mV");
					}

					if ((dp.data.length >= 5)
							&& (AudioConfigurations.isShowAllResults())) {
						temperature = dp.data[4];
						String pref = "\t温度:";
						result.append(pref);
						result.append(String.valueOf(temperature));
						result.append("℃");
					}
				}
				category = 200;
				command = dp.function & 0x0f;
				status = dp.status;
				detail = result.toString();
			}
			break;
		default:
			break;
		}

		// Data packets with a function type other than 1, 2 or 5, and unknown packet kinds, leave
		// category at -1 and send nothing.
		if (category > 0) {
			HashMap map = new HashMap();
			map.put("status", status);
			map.put("detail", detail);
			AudioUtils.sendMessage("BloodSugarCommunicater",
					BloodSugarCommunicater.handler, category, deviceId,
					command, map);
		}
	}

}
