package com.app.tanklib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in one SharedPreferences file. The application calls
 * init(Context) once at start; getInstance() then serves every screen.
 */
public class TPreferences {

	private static final String NAME = "tanklib_preferences";
	private static TPreferences instance;

	private final SharedPreferences preferences;

	private TPreferences(Context context) {
		// Uses the application context, so the statically held instance does not keep an activity
		// alive.
		preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized void init(Context context) {
		// A second init replaces the instance; both instances read the same file.
		instance = new TPreferences(context);
	}

	public static TPreferences getInstance() {
		// Fails loudly instead of returning null when used before init.
		if (instance == null) {
			throw new IllegalStateException("TPreferences.init(Context) has not been called");
		}
		return instance;
	}

	/**
	 * The stored value, or null when the key was never set.
	 */
	public String getStringData(String key) {
		return preferences.getString(key, null);
	}

	public void setStringData(String key, String value) {
		// apply writes to disk in the background; the new value can be read at once.
		preferences.edit().putString(key, value).apply();
	}
}
