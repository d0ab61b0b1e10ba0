/*
 * Base page whose onCreate installs the shared title layout and looks up the left icon, the centre
 * title and the content area before it runs the four subclass hooks.
 */
package com.selsalor.excalibur.view.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsalor.excalibur.R;

/**
 * 带标题栏的页面：标题栏先于 loadViewLayout 建好，setContentView 的布局放在标题栏下；
 * 依次调用 loadViewLayout、findViews、addListener、logicData
 */
public abstract class LSeaActionBarActivity extends Activity {

	protected Context baseContext;
	protected ImageView iv_title_left;
	protected TextView tv_title_center;
	private ViewGroup content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseContext = this;
		// The superclass version is called here because the overridden setContentView inflates
		// into content, which is still null at this point.
		super.setContentView(R.layout.lsea_activity_actionbar);
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_center = (TextView) findViewById(R.id.tv_title_center);
		content = (ViewGroup) findViewById(R.id.lsea_content);
		// content is found before this call, so a setContentView made inside loadViewLayout has a
		// place to inflate into.
		loadViewLayout();
		findViews();
		addListener();
		logicData();
	}

	@Override
	public void setContentView(int layoutResID) {
		// The content area is cleared first, so a second call replaces the earlier layout instead
		// of stacking beneath it.
		content.removeAllViews();
		LayoutInflater.from(this).inflate(layoutResID, content, true);
	}

	protected abstract void loadViewLayout();

	protected abstract void findViews();

	protected abstract void addListener();

	protected abstract void logicData();
}
