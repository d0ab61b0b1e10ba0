package cn.brisavan.stepcounter.lib;

import android.content.BroadcastReceiver;

/**
 * 基础通知栏点击监听者
 */
public abstract class BaseClickBroadcast extends BroadcastReceiver {
}
