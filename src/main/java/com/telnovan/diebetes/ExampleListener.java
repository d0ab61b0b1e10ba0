/*
 * Logs each progress change at info level; on the first call the previous status prints as null.
 */
package com.telnovan.diebetes;

import android.util.Log;

/**
 * 把读取进度写到日志的监听
 */
public class ExampleListener implements Listener {
    @Override
    public void onProgress(Status preStatus, Status status) {
        Log.i("DiebetesPlus", "progress " + preStatus + " -> " + status);
    }
}
