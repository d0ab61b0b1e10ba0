package com.buihha.audiorecorder;

import android.os.Environment;

/**
 * Stand-in for the mp3 recorder library's storage helper: a() is the folder recordings go under,
 * the external storage root.
 */
public class c {

	public static String a() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
