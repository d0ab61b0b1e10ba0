/*
 * Shows an alert with a fixed title and message; its confirm button has no listener, so tapping it
 * just closes the dialog.
 */
package com.wellarix.utils;

import android.app.AlertDialog;
import android.content.Context;

public class SmartPregnantbtUtil {
    public static void alertDialog(Context cxt, String content) {
        new AlertDialog.Builder(cxt)
                .setTitle("提示")
                .setMessage(content)
                .setPositiveButton("确定", null)
                .show();
    }
}
