/*
 * Keeps one toast at a time in a static field: each new message cancels the one still showing.
 */
package com.dallavan.hcn.pub.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 只保留一个 Toast：新的提示替换正在显示的那一个
 */
public class ToastSingle {
    private static Toast toast;

    public static void showToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        // Uses the application context so the stored toast does not hold on to the caller's
        // context.
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
