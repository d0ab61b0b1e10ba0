/*
 * Shows Android toasts, short or long, from a string resource or text, all through one private
 * helper. showTaostOnUiThread posts the toast to the activity's UI thread and shows any object's
 * toString.
 */
package com.cysavia.band.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class Toaster {

	private static void show(Context context, CharSequence text, int duration) {
		// Toast needs a Looper on the calling thread, so one is prepared when missing; Looper.loop
		// is not called here.
		if (Looper.myLooper() == null)
			Looper.prepare();
		Toast.makeText(context, text, duration).show();
	}

	public static void showShort(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showShort(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	public static void showLong(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	public static void showTaostOnUiThread(final Activity activity, final Object object) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				show(activity, object.toString(), Toast.LENGTH_SHORT);
			}
		});
	}

}
