package com.app.tanklib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Holds the list of a screen that reloads on pull; getRefreshableView() is the list itself.
 */
public class PullToRefreshListView extends LinearLayout {

	private final ListView mListView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The list gets this view's attrs too, so list attributes set in the layout reach it.
		mListView = new ListView(context, attrs);
		// NO_ID stops the inner list from carrying the same id the attrs give this outer view.
		mListView.setId(NO_ID);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getRefreshableView() {
		return mListView;
	}
}
