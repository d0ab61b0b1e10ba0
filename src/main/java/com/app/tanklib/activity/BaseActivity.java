package com.app.tanklib.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.app.tanklib.R;
import com.app.tanklib.view.BsoftActionBar;

/**
 * Base of the library's own screens: keeps the context and finds the title bar of the layout.
 */
public class BaseActivity extends Activity {

	public Context baseContext;
	public BsoftActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseContext = this;
	}

	/**
	 * The layout's bar with the id actionbar.
	 */
	public void findActionBar() {
		// Stays null when the layout has no view with this id; call after setContentView.
		actionBar = (BsoftActionBar) findViewById(R.id.actionbar);
	}
}
