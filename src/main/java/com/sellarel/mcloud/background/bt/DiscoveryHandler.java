/*
 * Turns discovery messages into calls on the shared Bluetooth2Helper: code 8192 starts a search
 * and code 8193 cancels it. After a cancel, if the helper's searchState is 0, it posts a result
 * message to the helper's callback handler.
 */
package com.sellarel.mcloud.background.bt;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.abHelper.BFactory;

class DiscoveryHandler extends Handler {
    final Bluetooth2Helper helper;

    DiscoveryHandler(Bluetooth2Helper helper) {
        super();
        this.helper = helper;

    }

    @Override
    public void handleMessage(android.os.Message msg) {
        Log.v("BT2_Discovery", "handleMessage +"+msg.what);
        switch (msg.what) {
            case 8192:
                // If the adapter is off, pendingDiscovery is set before startSearch is called;
                // startSearch is called either way.
                if (!helper.adapter.isEnabled()) {
                    helper.pendingDiscovery = true;
                }
                helper.startSearch();

                break;
            case 8193:
                helper.cancelSearch();
                if (helper.searchState == 0) {
                    Log.v("BT2_Discovery", "...end ACTION_CANCEL_SEARCH device type=" + helper.deviceNum);
                    Message m = helper.callbackHandler.obtainMessage();
                    m.what = 12289;
                    int pt = BFactory.getParentType(helper.deviceNum);
                    // The device number goes in the high 16 bits and the parent type is OR'd into
                    // the low bits, so deviceNum 3 gives 3 << 16 = 196608 OR the parent type.
                    m.arg1 = pt | (helper.deviceNum << 16);
                    helper.callbackHandler.sendMessage(m);
                }
                break;
        }

        super.handleMessage(msg);
    }
}
