/*
 * Base for protocol tasks: subclasses override run and handleMessage. Commands are sent by
 * serializing an object to JSON bytes and writing them through the Protocol singleton. A Handler
 * on the main looper carries work to the UI thread.
 */
package com.solmeza.multi.nativeprotocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.solmeza.multi.util.ByteDataConvertUtil;
import com.solmeza.multi.util.GsonUtil;

public class BaseRunnable implements Runnable {
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseRunnable.this.handleMessage(msg);
            super.handleMessage(msg);
        }
    };
    protected Gson gson = new Gson();

    protected int writeJsonData(Object object, ProtocolEvt cmd) {
        String json_str = GsonUtil.toJson(object);
        byte[] jsonData = ByteDataConvertUtil.getJsonByte(json_str);
        // Returns the int that Protocol.WriteJsonData reports, with the command's index taken from
        // cmd.toIndex().
        return Protocol.getInstance().WriteJsonData(jsonData, cmd.toIndex());
    }

    protected int writeJsonData(ProtocolEvt cmd) {
        return writeJsonData("{}", cmd);
    }


    @Override
    public void run() {

    }

    /**
     * Runs the task at once when already on the main thread; otherwise it posts the task and
     * returns before the task runs.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public void handleMessage(Message msg) {
    }
}
