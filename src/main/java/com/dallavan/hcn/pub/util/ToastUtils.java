/*
 * Shows a single toast from any thread, posting it to the main looper when the caller is on
 * another thread.
 */
package com.dallavan.hcn.pub.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 提示信息：调用方可能在后台任务（doInBackground）里提示，所以统一转到主线程显示
 */
public class ToastUtils {

    public static void showMessage(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastSingle.showToast(context, msg);
            return;
        }
        // A new Handler on the main looper is made for each post from a background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastSingle.showToast(context, msg);
            }
        });
    }
}
