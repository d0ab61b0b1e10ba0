package com.dallavan.hcn.pub.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 *         功能描述:字符串工具<br/>
 */

public class StringUtils {
	/**
	 * 描述：判断字符串是否为null或空
	 */
	public static boolean isEmpty(String str) {

		return (str == null || str.length() <= 0) ? true : false;
	}
	/**
	 * 描述：判断列表是否为null或空
	 */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.size() == 0;
	}
	/**
	 *通过key获取Value
	 * 要使用此方法的字符串格式必须是使用“&”连接其中key,value用"="分割
	 */
	public static String getValueByKey(String param, String key) {
		try {
			// Matching compares the text before the first "=" of each pair (after the "?" of a
			// link) with the key exactly, and the first such pair wins; a null param is caught
			// below and gives "".
			for (String temp : param.split("&")) {
				String name = temp.split("=", 2)[0];
				if (name.substring(name.lastIndexOf("?") + 1).equals(key)) {
					// With no "=" in the pair, indexOf gives -1 and the whole pair is returned.
					return temp.substring(temp.indexOf("=") + 1);
				}
			}
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 将时间字符串转化为long型
	 * @param date 日期字符串
	 * @param formatStr 日期字符串格式
	 * @return   返回long型时间点
	 * @throws java.text.ParseException  若传入的字符串格式和formatStr制定的格式不匹配，则可能引发。
	 */
	public static long stringToLong(String date, String formatStr) throws ParseException {
		Date myDate = stringToDate(date, formatStr);
		if (myDate == null) {
			// SimpleDateFormat.parse throws rather than returning null, so this branch only guards
			// the call's contract.
			return 0;
		}
		return dateToLong(myDate);
	}
	/**
	 * 将日期字符串转换为时间
	 * @param date   字符串
	 * @param formatStr 格式
	 * @return  返回date对象
	 * @throws java.text.ParseException  若传入的字符串格式和formatStr制定的格式不匹配，则可能引发。
	 */
	public static Date stringToDate(String date, String formatStr) throws ParseException {
		// A new formatter per call because SimpleDateFormat is not thread-safe; it uses the
		// default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		return sdf.parse(date);
	}
	/**
	 * 将时间对象转换成当前时间的毫秒时间点
	 * @param date Date 对象
	 * @return  long,毫秒时间点
	 */
	public static long dateToLong(Date date) {
		return date.getTime();
	}


	//格式化输出费用（元）
	public static String formatFeeWithLabel(double fee){
		// Always two decimals with at least one integer digit: 0.5 gives "¥0.50", 12.345 gives
		// "¥12.34" or "¥12.35" under HALF_EVEN rounding.
		DecimalFormat df = new DecimalFormat("#0.00");
		return "¥"+df.format(fee);
	}
	//格式化剂量
	public static String formatQuantityWithLabel(double dosis){
		// Rounds to a whole number with HALF_EVEN: 2.5 gives "x2", 3.5 gives "x4".
		DecimalFormat df = new DecimalFormat("#0");
		return "x" + df.format(dosis);
	}
}
