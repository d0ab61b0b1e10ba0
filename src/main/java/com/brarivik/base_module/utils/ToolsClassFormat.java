/*
 * Static helpers convert between strings, numbers, byte arrays, lists, URLs and Bundles. The
 * parsing helpers never throw on bad input; they return a caller-chosen default or a MIN_VALUE
 * sentinel, and convertBytesToMB and getVersionArray build on those sentinels. byteToList and
 * listToByte form a round trip through #-separated text. saveObjToBundle and obtainObjFromBundle
 * form a second round trip, keying Bundle entries by field name.
 */
package com.brarivik.base_module.utils;

import android.annotation.TargetApi;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 数据转换工具类
 */
public class ToolsClassFormat {

	/**
	 * byte[]转List<String>
	 * @param data
	 * @return List<String>
	 */
	public static List<String> byteToList(byte[] data) {
		// Bytes are decoded with the platform default charset, and a null or empty array gives
		// null rather than an empty list.
		if (data == null)
			return null;
		String strData = new String(data);
		if (strData.equals(""))
			return null;
		List<String> listData = new ArrayList<String>(); // 用来保存分割后的数据
		// split drops trailing empty pieces, so the trailing # written by listToByte adds no empty
		// entry: a#b# gives [a, b]. An element that itself contained # comes back as several
		// entries.
		String[] Data = strData.split("#");
		for (String str : Data) {
			listData.add(str); // 分割
		}
		return listData;
	}

	/**
	 * list<String>转byte[]
	 * @param listData
	 * @return byte[]
	 */
	public static byte[] listToByte(List<String> listData) {
		StringBuffer Sbu = new StringBuffer();// 用来保存byte到缓存数组
		if (listData != null && listData.size() > 0) {
			for (int i = 0; i < listData.size(); i++) {
				// Null entries are skipped and each kept entry is followed by #. An empty or null
				// list therefore yields an empty array, which byteToList turns into null.
				if (listData.get(i) != null && listData.get(i) != "") {
					Sbu.append(listData.get(i));
					Sbu.append("#"); // 分隔符
				}
			}
		}
		return Sbu.toString().getBytes();
	}

	/**
	 * 毫秒转换为时分秒
	 * @param time : ms
	 * @return
	 */
	public static String showTimeCount(long time) {
		// Inputs of 100 hours or more give 00:00:00 instead of a three-digit hour.
		if (time >= 360000000) {
			return "00:00:00";
		}
		String timeCount = "";
		long hourc = time / 3600000;
		// Prefixing 0 and keeping the last two characters pads each part to two digits: 3725000 ms
		// gives hourc 1, minuec 2 and secc 5, so the result is 01:02:05.
		String hour = "0" + hourc;
		hour = hour.substring(hour.length() - 2, hour.length());

		long minuec = (time - hourc * 3600000) / (60000);
		String minue = "0" + minuec;
		minue = minue.substring(minue.length() - 2, minue.length());

		long secc = (time - hourc * 3600000 - minuec * 60000) / 1000;
		String sec = "0" + secc;
		sec = sec.substring(sec.length() - 2, sec.length());

		timeCount = hour + ":" + minue + ":" + sec;
		return timeCount;
	}

	// 保留x位小数
	public static float getNearFloat(int decimal, double yuanFloat) {
		float result = (float) 0.0;
		try {
			// Rounding is HALF_UP on the double's exact binary value, so decimal 2 with 3.14159
			// gives 3.14. NaN or infinity makes the constructor throw, and the catch then returns
			// the plain cast.
			result = new BigDecimal(yuanFloat).setScale(decimal, BigDecimal.ROUND_HALF_UP).floatValue();
		} catch (Exception e) {
			result = (float) yuanFloat;
		}
		return result;
	}

	/**
	 * Returns the smallest of the three arguments, e.g. (5, 3, 4) gives 3.
	 */
	public static int getMinValue(int num, int length, int num1) {
		int res = num > length ? length : num;
		return res > num1 ? num1 : res;
	}

	public static String convertBytesToMB(String str) {
		long data = stringToLong(str);
		// Long.MIN_VALUE is the failure marker from stringToLong, so unparsable text gives null.
		if (Long.MIN_VALUE != data) {
			BigDecimal big = new BigDecimal(data);
			final BigDecimal mbBig = new BigDecimal(1024 * 1024);
			final BigDecimal kbBig = new BigDecimal(1024);
			// Both divisions round up to two places, and the MB form is used only above 1. For
			// example, 1572864 gives 1.5MB, while 2048 gives 0.01 MB and falls through to 2.0KB.
			float mb = big.divide(mbBig, 2, BigDecimal.ROUND_UP).floatValue();
			if (mb > 1) {
				return mb + "MB";
			} else {
				float kb = big.divide(kbBig, 2, BigDecimal.ROUND_UP).floatValue();
				return kb + "KB";
			}
		} else {
			return null;
		}
	}

	public static float stringToFloat(String str, float defaultV) {
		float result;
		try {
			result = Float.parseFloat(str);
		} catch (Exception e) {
			result = defaultV;
		}
		return result;
	}

	public static float stringToFloat(String str) {
		float result;
		try {
			result = Float.parseFloat(str);
		} catch (Exception e) {
			// On failure this returns Float.MIN_VALUE, the smallest positive float, so a caller
			// testing for failure must compare against that exact value.
			result = Float.MIN_VALUE;
		}
		return result;
	}


	public static long stringToLong(String str) {
		Long result;
		try {
			result = Long.valueOf(Long.parseLong(str));
		} catch (Exception e) {
			result = Long.MIN_VALUE;
		}
		return result;
	}

	public static double stringToDouble(String str, double defaultV) {
		double result;
		try {
			result = Double.parseDouble(str);
		} catch (Exception e) {
			result = defaultV;
		}
		return result;
	}

	public static double stringToDouble(String str) {
		double result;
		try {
			result = Double.parseDouble(str);
		} catch (Exception e) {
			result = Double.MIN_VALUE;
		}
		return result;
	}

	public static int stringToInt(String str) {
		// Integer.MIN_VALUE stays as the result when parsing fails.
		Integer result = Integer.MIN_VALUE;
		try {
			result = Integer.valueOf(Integer.parseInt(str));
		} catch (Exception e) {

		}
		return result;
	}

	public static String getFileNameFromUrl(String url) {
		if (url != null) {
			try {
				url = url.substring(url.lastIndexOf("/") + 1);
			} catch (Exception e) {
				return null;
			}
			if (url != null && url.contains("?")) {
				url = url.substring(0, url.indexOf("?"));
				return url;
			}
			return url;
		}
		return null;
	}

	public static int[] getVersionArray(String version) {
		if (version != null) {
			// Each dot-separated part goes through stringToInt, so 1.2.10 gives [1, 2, 10] and a
			// non-numeric part becomes Integer.MIN_VALUE.
			String[] vs = version.split("\\.");
			int[] intArr = new int[vs.length];
			for (int i = 0; i < vs.length; i++) {
				intArr[i] = ToolsClassFormat.stringToInt(vs[i]);
			}
			return intArr;
		}
		return null;
	}

	public static String hideStr(String org) {
		if (org != null) {
			String head, tail;
			// Strings of up to 10 characters become nine asterisks. Longer ones keep their first 3
			// and last 4 characters, e.g. abcdefghijk gives abc******hijk.
			if (org.length() <= 10) {
				return "*********";
			} else {
				head = org.substring(0, 3);
				tail = org.substring(org.length() - 4, org.length());
			}
			return head + "******" + tail;
		}
		return null;
	}

	public static List<String> convertStrToStrList(String str, String deparator) {
		List<String> result = null;
		if (str != null && deparator != null) {
			// The separator is a regular expression, so the caller must escape characters such as
			// . or |.
			String[] strs = str.split(deparator);
			if (strs != null) {
				result = new ArrayList<String>();
				for (String s : strs) {
					// Blank pieces and any piece containing a space are dropped.
					if (s != null && s.trim().length() > 0 && !s.contains(" ")) {
						result.add(s);
					}
				}
				return result;
			}
		}
		return result;
	}


	public static float[] convertStrToFloatArr(String str, String deparator) {
		float[] result = null;
		if (str != null && deparator != null) {
			String[] strs = str.split(deparator);
			if (strs != null) {
				result = new float[strs.length];
				for (int i = 0; i < strs.length; i++) {
					// Unparsable pieces become 0, e.g. 1.5,x,2 split on a comma gives [1.5, 0, 2].
					result[i] = stringToFloat(strs[i], 0);
				}
				return result;
			}
		}
		return result;
	}

	public static String convertListToStr(List<Object> list) {
		String result = null;
		if (list != null) {
			result = "";
			for (int i = 0; i < list.size(); i++) {
				Object temp = list.get(i);
				// Only String elements are joined, and the comma is left off by index. When the
				// last element is not a String the result ends with a comma, e.g. [a, 1] gives a,.
				if (temp instanceof String) {
					if (i == list.size() - 1) {
						result += (String) temp;
					} else {
						result += (String) temp + ",";
					}
				}
			}
		}
		return result;
	}

	/**
	 * 保存对象复杂数据类型(bundle只能保存部分数据类型)
	 * @param bundle
	 * @param obj
	 * @return void
	 */
	public static <T> void saveObjToBundle(Bundle bundle, T obj) {
		if (bundle != null && obj != null) {
			// getDeclaredFields covers only the object's own class, not its superclasses.
			// Primitive int and long fields arrive boxed and are stored; null values, other types
			// and unreadable fields are skipped.
			Field[] fields = obj.getClass().getDeclaredFields();
			for (Field f : fields) {
				String name = f.getName();
				Object value = null;
				try {
					f.setAccessible(true);
					value = f.get(obj);
				} catch (IllegalAccessException e) {
				} catch (IllegalArgumentException e) {
				}
				if (value instanceof String) {
					bundle.putString(name, (String) value);
				} else if (value instanceof Long) {
					bundle.putLong(name, (Long) value);
				} else if (value instanceof Integer) {
					bundle.putInt(name, (Integer) value);
				}
			}
		}
	}

	/**
	 * 
	 * @Description: 从Bundle获取对象
	 * @param bundle
	 * @param clazz
	 * @return
	 * <T> T
	 */
	public static <T> T obtainObjFromBundle(Bundle bundle, Class<T> clazz) {
		if (bundle != null && clazz != null) {
			Object obj;
			try {
				obj = clazz.newInstance();
			} catch (InstantiationException e) {
				return null;
			} catch (IllegalAccessException e) {
				return null;
			}
			Field[] fields = obj.getClass().getDeclaredFields();
			for (Field f : fields) {
				f.setAccessible(true);
				String name = f.getName();
				// Every field is read with its stored type, so String, Long and Integer values are
				// restored. The class needs an accessible no-arg constructor.
				Object value = bundle.get(name);
				try {
					// A name missing from the Bundle gives null, which cannot be set on a
					// primitive field. That case and any type mismatch throw
					// IllegalArgumentException, which is swallowed, so the field keeps its
					// constructor value.
					f.set(obj, value);
				} catch (IllegalAccessException e) {
				} catch (IllegalArgumentException e) {
				}
			}
			return (T) obj;
		}
		return null;
	}


	/**
	 * @Description: 通过字符串List获取拼接的字符串
	 * @param strList
	 * @param deparator
	 * @return String
	 */
	public static String obtainStrByList(List<String> strList, String deparator) {
		String str = "";
		if (strList == null){
			return str;
		}
		// A null list gives an empty string, and a null separator joins with nothing. Null
		// elements are appended as the text null, and [a, b] with - gives a-b.
		if (deparator == null){
			deparator = "";
		}
		for (int i = 0; i < strList.size(); i++){
			if (i == strList.size() - 1){
				str += strList.get(i);
			} else {
				str += strList.get(i) + deparator;
			}
		}
		return str;
	}

	
	/** 
	 * @Description: 通过url获取其参数（不含参数或者格式不正确则返回空数据）
	 * @param url
	 * @return Map<String,String>
	 */
	public static Map<String, String> obtainParamByUrl(String url) {
		Map<String, String> param = new HashMap<String, String>();
		if (url == null) {
			return param;
		}

		if (url.contains("?")) {
			// The character class splits on a literal ?, and only the text between the first and
			// second ? is parsed.
			String[] orgArr = url.split("[?]");
			if (orgArr != null && orgArr.length > 1) {
				String str = orgArr[1];
				if (str != null) {
					String[] strArr = str.split("&");
					if (strArr != null) {
						for (String tempStr : strArr) {
							String[] tempArr = tempStr.split("=");
							// Only pairs with exactly one = are kept, so a=1&b&c=2=3 gives {a=1}.
							// A pair like a= is dropped too, and a repeated key keeps its last
							// value.
							if (tempArr != null && tempArr.length == 2) {
								param.put(tempArr[0], tempArr[1]);
							}
						}
					}
				}
			}
		}
		return param;
	}

	/**
	 * @Description: 获取没有拼接参数的URL字段链接
	 * @param url
	 * @return
	 * String
	 */
	public static String obtainUrlByUrl(String url){
		if (url == null) {
			return "";
		}
		
		if (url.contains("?")) {
			String[] orgArr = url.split("[?]");
			if (orgArr != null && orgArr.length > 1) {
				return orgArr[0];
			}
		}
		return "";
	}
	
	/**
	 * @Description: 小数位处理(四舍五入)
	 * @param bgGitDecimalVal
	 * @return String
	 */
	@TargetApi(9)
	public static String obtainStrByVal(double bgGitDecimalVal) {
		// Uses the default locale's NumberFormat, so grouping and decimal marks follow the device
		// locale. There is exactly one decimal, rounded half up: 2.25 gives 2.3, and 1234.56 gives
		// 1,234.6 in an English locale.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setRoundingMode(RoundingMode.HALF_UP);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		return nf.format(bgGitDecimalVal);
	}
	
}
