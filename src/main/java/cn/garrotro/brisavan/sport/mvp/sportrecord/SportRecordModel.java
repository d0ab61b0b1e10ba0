/*
 * Turns in-app DATA_RECORD broadcasts into listener callbacks. getData keeps the context and, only
 * for the DATA_RECORD tag, registers a receiver whose SportData extra is handed to the listener.
 * onDestory unregisters it through the kept context, so it must follow getData on the same model.
 */
package cn.garrotro.brisavan.sport.mvp.sportrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.garrotro.brisavan.sport.Common;
import cn.garrotro.brisavan.sport.bean.SportData;
import cn.garrotro.brisavan.sport.mvp.base.ModelDataImpl;

public class SportRecordModel extends ModelDataImpl {

    private Context ctx;

    @Override
    public void getData(Context ctx, String tag) {
        this.ctx = ctx;
        // Other tags only store the context, and no receiver is registered.
        if (tag == Common.DATA_RECORD) {
            requestGaoDeData();
        }
    }

    private void requestGaoDeData() {
        if (receiver == null)
            receiver = new LocationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Common.DATA_RECORD);
        // From API level TIRAMISU the not-exported flag keeps broadcasts from other apps away from
        // this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, filter);
        }
    }

    class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == Common.DATA_RECORD) {
                SportData data = intent.getParcelableExtra(Common.DATA_RECORD);
                // With no listener set yet, the received data is discarded.
                if (listener != null) {
                    listener.onDataBack(Common.DATA_RECORD, data);
                }
            }
        }
    }

    private BroadcastReceiver receiver;

    public void onDestory() {
        unRegisterListener();
    }

    private void unRegisterListener() {
        if (receiver != null) {
            ctx.unregisterReceiver(receiver);
        }
        // Clearing the field lets a later getData build and register a new receiver.
        receiver = null;
    }
}
