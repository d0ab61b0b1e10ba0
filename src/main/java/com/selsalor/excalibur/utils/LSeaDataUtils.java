/*
 * Turns a map into JSON text through org.json's JSONObject.
 */
package com.selsalor.excalibur.utils;

import org.json.JSONObject;

import java.util.HashMap;

public class LSeaDataUtils {

	/** Map 转 JSON 文本 */
	public static String hashMapToJson(HashMap map) {
		return new JSONObject(map).toString();
	}
}
