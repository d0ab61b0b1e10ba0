/*
 * Builds its layout in code, a horizontal row with a spinner and a text view, and lets callers set
 * the text by chaining message().
 */
package com.app.tanklib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small waiting dialog: a spinner and one line of text, not cancelable by touching outside.
 */
public class ProgressDialog extends Dialog {

	private final TextView messageView;

	public ProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Density converts 16dp to pixels: on a 2.0 screen this is 32, on a 1.5 screen it is 24.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setPadding(padding, 0, 0, 0);
		layout.addView(messageView);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Returns the dialog itself, so a caller can follow with show() in the same expression.
	 */
	public ProgressDialog message(String message) {
		messageView.setText(message);
		return this;
	}
}
