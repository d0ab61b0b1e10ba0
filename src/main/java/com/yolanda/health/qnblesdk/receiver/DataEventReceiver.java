/*
 * Listens for scale data broadcasts and forwards them to a QNDataListener for one bound device and
 * user. It handles real-time measurements, stored measurements, unsteady weight and battery level.
 * Real-time results are accepted only when the broadcast's MAC matches the bound device, then
 * converted with QNScaleData.convertData. Stored results are converted one by one with
 * QNScaleStoreData.getStoreData. Intents are ignored while the device or user is null; both can be
 * replaced through the setters.
 */
package com.yolanda.health.qnblesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.yolanda.health.qnblesdk.util.AppLogger;
import com.yolanda.health.qnblesdk.listener.QNDataListener;
import com.yolanda.health.qnblesdk.out.QNBleDevice;
import com.yolanda.health.qnblesdk.out.QNScaleData;
import com.yolanda.health.qnblesdk.out.QNScaleStoreData;
import com.yolanda.health.qnblesdk.out.QNUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 体重数据事件广播接收器
 */
public class DataEventReceiver extends BroadcastReceiver {
    /**
     * 关联设备
     */
    private QNBleDevice device;

    /**
     * 关联用户
     */
    private QNUser user;
    /**
     * Set only in the constructor and may be null; every call on it is guarded.
     */
    private QNDataListener listener;

    public DataEventReceiver(@NonNull QNBleDevice device, @NonNull QNUser user, QNDataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        if (null == device) {
            AppLogger.logAndWrite("DataEventReceiver", "当前绑定的设备为null");
            return;
        }
        if (null == user) {
            AppLogger.logAndWrite("DataEventReceiver", "当前绑定的用户为null");
            return;
        }
        String action = intent.getAction();
        String address;
        switch (action) {
            case "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA":
                // 获取到实时测量数据
                ScaleMeasuredBean scaleMeasuredBean = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_MEASURED_DATA");
                if (null == scaleMeasuredBean) {
                    return;
                }
                BleScaleData scaleData = scaleMeasuredBean.getData();
                address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");//获取称MAC
                if (null == scaleData) {
                    return;
                }
                // A broadcast without an address is dropped. A different address is logged and
                // dropped, and the comparison uses equals, so it is case-sensitive.
                if (null == address) {
                    return;
                } else if (!device.getMac().equals(address)) {
                    AppLogger.logAndWrite("DataEventReceiver", "获取数据的当前设备和传递绑定的设备不同:" + address + ";mCurDevice:" + device.getMac());
                    return;
                }
                // Only the real-time path passes the user into the conversion.
                QNScaleData qnScaleData = new QNScaleData().convertData(device, scaleData, user);
                if (null != listener) {
                    listener.onGetScaleData(device, qnScaleData);
                }
                AppLogger.debug("DataEventReceiver", "获取到实时数据");
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA":
                // 获取到存储测量数据
                List<ScaleMeasuredBean> datas = intent.getParcelableArrayListExtra("com.dravanex.scale.constant.EXTRA_STORE_DATAS");
                // Nothing is forwarded for a missing or empty list.
                if (null == datas || datas.isEmpty()) {
                    return;
                }
                List<QNScaleStoreData> scaleStoreDatas = new ArrayList<>();
                for (ScaleMeasuredBean measuredBean : datas) {
                    QNScaleStoreData storeData;
                    // Null entries or entries without data are skipped, so the listener can
                    // receive an empty list if every entry is skipped.
                    if (null == measuredBean || null == measuredBean.getData()) {
                        continue;
                    }
                    BleScaleData scaleItemData = measuredBean.getData();
                    QNScaleStoreData temp = new QNScaleStoreData().getStoreData(scaleItemData, device);
                    storeData = temp;
                    scaleStoreDatas.add(storeData);
                }
                if (null != listener) {
                    listener.onGetStoredScale(device, scaleStoreDatas);
                }
                AppLogger.debug("DataEventReceiver", "获取到存储数据");
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT":
                // A missing extra yields 0.0, which is still forwarded as a weight.
                double weight = intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", 0);
                if (null != listener) {
                    listener.onGetUnsteadyWeight(device, weight);
                }
                AppLogger.debug("DataEventReceiver", "获取到实际体重：" + weight);
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA":
                int electricityQuantity = intent.getIntExtra("com.dravanex.scale.constant.EXTRA_BATTERY_DATA", 0);
                // A level of 0, including a missing extra, is treated as no reading: no callback
                // and no log.
                if (electricityQuantity != 0) {
                    if (null != listener) {
                        listener.onGetElectric(device, electricityQuantity);
                    }
                    AppLogger.debug("DataEventReceiver", "获取到电量：" + electricityQuantity);
                }
        }
    }
}
