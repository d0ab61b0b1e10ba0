/*
 * Broadcasts a check failure on the same local error action the Bluetooth service uses, with the
 * code repeated in the message (code 3 gives "check exception 3"); no device address is attached.
 */
package com.dravanex.qnble.blemanage.profile;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 参数检查出错时，以错误广播告知连接状态的接收者。
 */
public class CheckException {

    public static void sendCheckException(Context context, int code) {
        Intent intent = new Intent(BleProfileService.BROADCAST_ERROR);
        intent.putExtra(BleProfileService.EXTRA_ERROR_CODE, code);
        intent.putExtra(BleProfileService.EXTRA_ERROR_MESSAGE, "check exception " + code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
