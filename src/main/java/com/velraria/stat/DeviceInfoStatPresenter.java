/*
 * Requests a once-per-day status log from a bound band and uploads the band's reply. The lazily
 * created singleton registers a BLE listener in init only when the stored function info supports
 * the log. Each connection then asks for the log unless one was already saved today.
 * handleDeviceReply, called with the band's answer, forwards the JSON to EventStat and stamps the
 * time. Because the time is stamped only on a non-empty reply, an unanswered request is retried on
 * the next connection.
 */
package com.velraria.stat;

import android.bluetooth.BluetoothGatt;
import android.text.TextUtils;

import com.solmeza.multi.ble.AppBleListener;
import com.solmeza.multi.event.stat.EventStat;
import com.solmeza.multi.nativeprotocol.Protocol;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.util.BaseAppBleListener;
import com.solmeza.multi.util.log.LogTool;

/**
 * 采集手环异常状态数据
 */
public class DeviceInfoStatPresenter {

    static final String LOG_TAG = "Hardware_info";

    private static DeviceInfoStatPresenter presenter;

    /**
     * Created on first call and reused afterwards.
     */
    public static DeviceInfoStatPresenter getPresenter() {
        if (presenter == null) {
            presenter = new DeviceInfoStatPresenter();
        }
        return presenter;
    }

    public void init() {
        LogTool.p(LOG_TAG, "init");
        if (DeviceInfoStatUtils.isSupportStatLog()) {
            ProtocolUtils.getInstance().setBleListener(appBleListener);
        } else {
            LogTool.p(LOG_TAG, "this device not support.");
        }
    }

    /**
     * Only the connect event is overridden, so each new BLE connection triggers a collection
     * attempt.
     */
    private AppBleListener appBleListener = new BaseAppBleListener() {

        @Override
        public void onBLEConnected(BluetoothGatt gatt) {
            startCollectDeviceStatInfo();
        }

    };

    /**
     * 采集设备状态数据
     */
    private void startCollectDeviceStatInfo() {
        LogTool.p(LOG_TAG, "start to collect");
        if (!DeviceInfoStatUtils.isNeedStat()) {
            LogTool.p(LOG_TAG, "has collected today, ignore");
            return;
        }

        LogTool.p(LOG_TAG, "send collect cmd");
        if (ProtocolUtils.getInstance().getBindStatus()) {
            // The request body is an empty JSON object; the channel index alone selects the system
            // log.
            Protocol.getInstance().WriteJsonData("{}".getBytes(), ProtocolEvt.TRAN_JSON_V3_SYS_LOG.toIndex());
        }
    }

    /**
     * 处理设备回复后的数据
     *
     * @param jsonString 收到设备回复的json格式的数据
     */
    public void handleDeviceReply(String jsonString) {
        LogTool.p(LOG_TAG, " respond json data= " + jsonString);
        if (TextUtils.isEmpty(jsonString)) return;

        EventStat.onHardwareLog(jsonString);

        // Storing the time makes isNeedStat return false for the rest of this calendar day.
        DeviceInfoStatUtils.saveLastCollectInfoTime(System.currentTimeMillis());
        LogTool.p(LOG_TAG, "uploaded.");
    }

    public static void test() {

    }
}
