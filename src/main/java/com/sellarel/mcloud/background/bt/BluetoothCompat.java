package com.sellarel.mcloud.background.bt;

/**
 * How classic Bluetooth is driven on this phone: which socket to open, whether to bond first, and
 * how long to let the stack settle after the last search or connection before the next one.
 * The secure socket to the service record is the default.
 */
public class BluetoothCompat {

	/** The stack needs this long after a search or disconnect before it connects reliably. */
	private static final long SETTLE_MILLIS = 2000;

	/**
	 * These flags are static, so the socket choice applies to every connection in the process.
	 */
	public static boolean useInsecureSocket = false;
	public static boolean useChannelSocket = false;
	public static boolean useInsecureChannelSocket = false;

	private static boolean bond = false;
	private static long lastActivity = 0;

	public static void init(Object settings) {
		lastActivity = System.currentTimeMillis();
	}

	/** Marks the end of an activity of the stack (search, connection). */
	public static void update() {
		lastActivity = System.currentTimeMillis();
	}

	/** What is left of the settle time. */
	public static long getDelay() {
		// If the last activity was 500 ms ago, 1500 ms are left; after 2000 ms or more, 0 is left.
		long gap = System.currentTimeMillis() - lastActivity;
		return gap >= SETTLE_MILLIS ? 0 : SETTLE_MILLIS - gap;
	}

	public static boolean needBond() {
		return bond;
	}

	public static boolean restartOnFailure() {
		return false;
	}

	public static boolean requestEnableByUser() {
		return false;
	}
}
