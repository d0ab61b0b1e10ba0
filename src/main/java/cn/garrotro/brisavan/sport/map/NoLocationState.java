/*
 * Tracks a sport state, starting at START, from broadcasts. The constructor registers a receiver
 * on Common.ACTION_BTN_STATE. The receiver copies the extra of the same name into the current
 * state whenever that extra is present.
 */
package cn.garrotro.brisavan.sport.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.garrotro.brisavan.sport.Common;
import cn.garrotro.brisavan.sport.map.eume.LocationEnum;

/**
 * 无GPS运动的状态：跟随运动按钮的广播（开始、暂停、继续、结束）
 */
public class NoLocationState {
    private final Context ctx;
    private LocationEnum mCurrentState = LocationEnum.START;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocationEnum state = intent.getParcelableExtra(Common.ACTION_BTN_STATE);
            if (state != null) {
                mCurrentState = state;
            }
        }
    };

    public NoLocationState(Context ctx) {
        this.ctx = ctx;
        ctx.registerReceiver(receiver, new IntentFilter(Common.ACTION_BTN_STATE));
    }

    public void onDestory() {
        if (receiver != null) {
            ctx.unregisterReceiver(receiver);
            // Setting the receiver to null makes a second onDestory skip unregistering, which
            // would otherwise throw because the receiver is no longer registered.
            receiver = null;
        }
    }
}
