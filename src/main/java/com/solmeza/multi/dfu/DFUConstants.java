package com.solmeza.multi.dfu;

public class DFUConstants {
	
	/**
	 * The log tag
	 */
	public static final String LOG_TAG = "IDO_BLE_DFU";
}
