/*
 * Turns measurement events into in-process LocalBroadcastManager intents. Each dispatch method
 * builds its own action and extras and then calls send, which adds the current MAC so receivers
 * can filter by device. dispatchMeasureState reuses the connection-state action and extra, so
 * receivers get both kinds of state on one channel and can tell them apart only by value.
 */
package com.dravanex.scale.measure;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 把测量服务的结果以本地广播发出，都带上秤的MAC（com.dravanex.ble.EXTRA_DEVICE_ADDRESS）。
 * 测量状态与连接状态同用 com.dravanex.ble.BROADCAST_CONNECTION_STATE。
 */
public class MeasureDispatcher {

    /**
     * Read at send time, so setMac or setDeviceAddress changes the address on every later
     * broadcast.
     */
    private String mac;
    private final Context context;

    public MeasureDispatcher(String mac, Context context) {
        this.mac = mac;
        this.context = context;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setDeviceAddress(String deviceAddress) {
        setMac(deviceAddress);
    }

    public void dispatchState(int state) {
        Intent intent = new Intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intent.putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", state);
        send(intent);
    }

    public void dispatchMeasureState(int state) {
        dispatchState(state);
    }

    public void dispatchRealTimeWeight(double weight, double leftWeight) {
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        intent.putExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", weight);
        intent.putExtra("com.dravanex.scale.constant.EXTRA_LEFT_WEIGHT", leftWeight);
        send(intent);
    }

    public void dispatchData(ScaleMeasuredBean bean) {
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        intent.putExtra("com.dravanex.scale.constant.EXTRA_MEASURED_DATA", bean);
        send(intent);
    }

    public void dispatchStoreData(List<ScaleMeasuredBean> beans) {
        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA");
        // Copied into an ArrayList because this extra requires one; a null list throws
        // NullPointerException here.
        intent.putParcelableArrayListExtra("com.dravanex.scale.constant.EXTRA_STORE_DATAS", new ArrayList<>(beans));
        send(intent);
    }

    public void dispatchError(String message, int code) {
        Intent intent = new Intent("com.dravanex.ble.BROADCAST_ERROR");
        intent.putExtra("com.dravanex.ble.EXTRA_ERROR_CODE", code);
        // The error code and the message go in two separate extras, and either may be read without
        // the other.
        intent.putExtra("com.dravanex.ble.EXTRA_ERROR_MESSAGE", message);
        send(intent);
    }

    private void send(Intent intent) {
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", mac);
        // Local broadcasts reach only receivers registered in this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
