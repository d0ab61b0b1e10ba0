package com.app.tanklib.bitmap;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * A screen's images kept by their URL, dropped together when the screen closes.
 */
public class IndexUrlCache {

	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	/**
	 * Call when the screen closes; the bitmaps are only dropped from the map, not recycled.
	 */
	public void cleanAll() {
		cache.clear();
	}
}
