/*
 * Writes to the standard streams behind one static switch that starts enabled. print goes to
 * stdout, and printWithTag goes to stderr as "tag >> message".
 */
package com.zalvelio.sportwatch.ble.util;

/**
 * 控制台日志
 */
public final class ConsoleLog {

	private static boolean enabled = true;

	public static void print(String str) {
		if (enabled) {
			System.out.println(str);
		}
	}

	public static void setEnabled(boolean enabled) {
		ConsoleLog.enabled = enabled;
	}

	public static void printWithTag(String tag, String str) {
		if (enabled) {
			System.err.println(tag + " >> " + str);
		}
	}
}
