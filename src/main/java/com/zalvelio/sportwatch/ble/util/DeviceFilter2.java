/*
 * Classifies scanned Bluetooth devices by model prefix, which is the text of the device name
 * before the first underscore. The static initializer fills fixed model lists once, when the class
 * loads. Each query checks for a null device or empty name, takes the prefix and looks it up by
 * exact, case-sensitive match in one list: isSearchDevice uses searchableModels, isPairingDevice
 * uses dualModels and isSportDevice uses filterModels.
 */
package com.zalvelio.sportwatch.ble.util;

import android.text.TextUtils;

import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备过滤
 */
public final class DeviceFilter2 {
	private static List<String> basicModels = new ArrayList<String>();
	private static List<String> searchableModels = new ArrayList<String>();
	private static List<String> sportModels = new ArrayList<String>();
	private static List<String> strapModels = new ArrayList<String>();
	private static List<String> pairableModels = new ArrayList<String>();
	private static List<String> legacyModels = new ArrayList<String>();
	private static List<String> dualModels = new ArrayList<String>();
	private static Map<String, String> modelDisplayNames = new HashMap<String, String>();

	/**
	 * This list is the one isSportDevice checks; it holds the F and S series.
	 */
	private static List<String> filterModels = new ArrayList<String>();

	static {
		basicModels.clear();
		basicModels.add("G1");
		basicModels.add("G4");
		basicModels.add("E1");
		basicModels.add("E2");
		basicModels.add("E1S");
		basicModels.add("E1HR");
		basicModels.add("E1H");
		basicModels.add("E1Pay");
		basicModels.add("E1P");

		searchableModels.clear();
		searchableModels.add("G3");
		searchableModels.add("G4");
		searchableModels.add("E1");
		searchableModels.add("E2");
		searchableModels.add("E1S");
		searchableModels.add("E1HR");
		searchableModels.add("E1H");
		searchableModels.add("E1Pay");
		searchableModels.add("E1P");
		searchableModels.add("F2");
		searchableModels.add("F3");
		searchableModels.add("S5");
		searchableModels.add("S6");
		searchableModels.add("C1");
		searchableModels.add("C1B");
		searchableModels.add("C1C");
		searchableModels.add("C2");

		strapModels.clear();
		strapModels.add("S1");
		strapModels.add("S2");
		strapModels.add("S3");

		pairableModels.add("E2");
		pairableModels.add("E1HR");
		pairableModels.add("E1H");
		pairableModels.add("E1Pay");
		pairableModels.add("E1P");
		pairableModels.add("F2");
		pairableModels.add("F3");
		pairableModels.add("S5");
		pairableModels.add("S6");
		pairableModels.add("C1");
		pairableModels.add("C1B");
		pairableModels.add("C1C");
		pairableModels.add("C2");

		sportModels.add("C1");
		sportModels.add("C1B");
		sportModels.add("C1C");
		sportModels.add("E1HR");
		sportModels.add("E1H");

		filterModels.add("F1");
		filterModels.add("F2");
		filterModels.add("F3");
		filterModels.add("S1");
		filterModels.add("S2");
		filterModels.add("S3");
		filterModels.add("S5");
		filterModels.add("S6");
		
		dualModels.add("E2");

		// Both heart-rate model codes map to the same display label.
		modelDisplayNames.put("E1HR", "E1-hr");
		modelDisplayNames.put("E1H", "E1-hr");
	}

	/**
	 * 是否可搜索设备
	 */
	public static boolean isSearchDevice(BluetoothDeviceSearchResult device) {
		if (device == null || TextUtils.isEmpty(device.getName())) {
			return false;
		}
		// "E1HR_1234" gives "E1HR", and a name with no underscore is used whole, so "C2" matches.
		// A lowercase "e1hr_1" does not match.
		String prefix = device.getName().split("_")[0];
		return searchableModels.contains(prefix);
	}

	/**
	 * 是否是可配对设备
	 */
	public static boolean isPairingDevice(BluetoothDeviceSearchResult device) {
		if (device == null || TextUtils.isEmpty(device.getName())) {
			return false;
		}
		String prefix = device.getName().split("_")[0];
		// The prefix is empty when the name starts with an underscore; such a name is rejected.
		if (TextUtils.isEmpty(prefix)) {
			return false;
		}
		// Only the E2 prefix passes, so "E2_AB" gives true and "C1_AB" gives false.
		return dualModels.contains(prefix);
	}
	
	/**
	 * 判断是否是指定设备
	 */
	public static boolean isSportDevice(BluetoothDeviceSearchResult device){
		if (device == null || TextUtils.isEmpty(device.getName())) {
			return false;
		}
		String prefix = device.getName().split("_")[0];
		// "S5_01" gives true. "C1_01" gives false because filterModels, not sportModels, is
		// checked.
		return filterModels.contains(prefix);
	}

}
