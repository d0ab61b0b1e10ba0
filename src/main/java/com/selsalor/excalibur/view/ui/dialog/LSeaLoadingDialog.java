/*
 * A titleless dialog showing only a progress bar. The title feature is dropped before
 * setContentView, and the back key cannot close it.
 */
package com.selsalor.excalibur.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中
 */
public class LSeaLoadingDialog extends Dialog {

	public LSeaLoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}
}
