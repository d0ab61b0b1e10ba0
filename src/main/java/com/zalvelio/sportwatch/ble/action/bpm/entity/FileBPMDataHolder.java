/*
 * Collects the 18-reading packets of one heart-rate file in a map keyed by packet number.
 */
package com.zalvelio.sportwatch.ble.action.bpm.entity;

import java.util.HashMap;
import java.util.List;

/**
 * 一个心率文件的数据包，按包号存放，每包 18 个心率值
 */
public class FileBPMDataHolder {
	/**
	 * Keys are packet numbers as decimal strings, so the map size equals the number of distinct
	 * packets received.
	 */
	private HashMap<String, List<Integer>> reviceMap = new HashMap<String, List<Integer>>();

	public void addSinglePackage(String packageNo, List<Integer> valueArr) {
		reviceMap.put(packageNo, valueArr);
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<String, List<Integer>> getReviceMap() {
		return reviceMap;
	}
}
