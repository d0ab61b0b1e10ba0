/*
 * Delivers sport records to a listener by listening for an in-app broadcast. getData stores the
 * context and, for the DATA_RECORD tag, registers a receiver that passes each broadcast's
 * SportData to the listener. onDestory must run later on the same model so the receiver is
 * unregistered through that stored context.
 */
package cn.garrotro.brisavan.sport.mvp.sportnorecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.garrotro.brisavan.sport.Common;
import cn.garrotro.brisavan.sport.bean.SportData;
import cn.garrotro.brisavan.sport.mvp.base.ModelDataImpl;

public class SportNoRecordModel extends ModelDataImpl {
    private Context ctx;
    @Override
    public void getData(Context ctx, String tag) {
        this.ctx = ctx;
        // Any other tag stores the context but registers nothing.
        if(tag==Common.DATA_RECORD){
            requestData();
        }
    }

    /**
     * 註冊廣播接收，獲取其它模塊接口數據
     */
    private void requestData() {
        if(receiver==null)
            receiver = new LocationReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Common.DATA_RECORD);
            // On API level TIRAMISU and up the receiver is registered as not exported, so
            // broadcasts from other apps never reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ctx.registerReceiver(receiver, filter);
            }
    }

    private BroadcastReceiver receiver;
    class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction()== Common.DATA_RECORD){
                SportData data=intent.getParcelableExtra(Common.DATA_RECORD);
                // A broadcast that arrives before setListener is called is dropped here.
                if(listener!=null){
                    listener.onDataBack(Common.DATA_RECORD,data);
                }
            }
        }
    }
    /**
     * 界面销毁时释放资源
     */
    public void onDestory() {
        unRegisterListener();
    }

    private void unRegisterListener() {
        if (receiver != null) {
            ctx.unregisterReceiver(receiver);
        }
        // Clearing the field lets a later getData create and register a fresh receiver.
        receiver = null;
    }
}
