package com.sellarel.mcloud.background.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The recorders' time code: seconds since EPOCH in the upper 24 bits, the low byte left free (the
 * heart-rate records put their interval there). Millis are counted from EPOCH too.
 */
public class TimeCodec {

	/** 2000-01-01 00:00:00 UTC */
	public static final long EPOCH = 946684800000L;

	public static long toMillis(int code) {
		// For example, 0x00003C05 is 60 seconds, or 60000 ms. The low byte 05 is ignored.
		return ((code >>> 8) & 0xFFFFFFL) * 1000L;
	}

	public static int fromMillis(long millis) {
		// Whole seconds only, with the low byte 0. 2^24 s and 0 s give the same code.
		return (int) (((millis / 1000L) & 0xFFFFFFL) << 8);
	}

	public static String formatDirTime(long millis) {
		// A new formatter per call, as SimpleDateFormat is not thread-safe. Uses the default time
		// zone.
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(millis));
	}

	public static String formatFolderTime(long millis) {
		return formatDirTime(millis);
	}

	public static String formatLogTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(millis));
	}
}
