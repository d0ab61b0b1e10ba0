/*
 * Shows a message as a short Android toast on the given context.
 */
package com.selsalor.excalibur.utils;

import android.content.Context;
import android.widget.Toast;

public class LSeaToastUtils {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
