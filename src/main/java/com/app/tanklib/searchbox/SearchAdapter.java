package com.app.tanklib.searchbox;

import android.widget.BaseAdapter;

/**
 * Adapter of a SearchBox's result list: the box hands it each new search text.
 */
public abstract class SearchAdapter extends BaseAdapter {

	/**
	 * Called on every text change, including the change to empty when the box is cleared.
	 */
	public abstract void filter(String searchString);
}
