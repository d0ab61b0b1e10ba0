/*
 * Shows short toasts from any thread by posting them to a Handler bound to the main looper, using
 * the application context stored by init.
 */
package cn.garrotro.brisavan.sport.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 提示，可在任意线程调用
 */
public class MToast {
    private static Context context;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void showToast(String msg) {
        // Without an earlier init call, the message is dropped without any notice.
        if (context != null) {
            showToast(context, msg);
        }
    }

    public static void showToast(final Context ctx, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
