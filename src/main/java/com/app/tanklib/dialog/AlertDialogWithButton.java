package com.app.tanklib.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A prompt dialog whose content and buttons the caller sets.
 */
public class AlertDialogWithButton extends Dialog {

	public AlertDialogWithButton(Context context) {
		// Adds nothing to Dialog; content and buttons are set on the instance.
		super(context);
	}
}
