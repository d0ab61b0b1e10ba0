/*
 * Builds QNBleDevice objects from raw BLE advertisements and answers model questions through
 * ScaleConfigStore. fromScanRecord wraps the advertisement in a ScanResult, rejects anything
 * ScaleBleUtils does not recognize as a scale, and hands the rest to getBleDevice. getBleDevice
 * fills a new object rather than the one it is called on, so any instance, even an empty one, can
 * act as the factory. The model id decoded from the advertisement is the key into ScaleConfigStore
 * for both the display name and the default algorithm.
 */
package com.yolanda.health.qnblesdk.out;

import android.bluetooth.BluetoothDevice;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.yolanda.health.qnblesdk.util.ScaleConfigStore;

/**
 * 扫描到的秤。deviceType 为秤的类别（120-122 广播秤，130 WiFi双模秤，其余为蓝牙秤）。
 */
public class QNBleDevice {

    private String mac;
    private String name;
    private String modeId;
    private String bluetoothName;
    private int rssi;
    private int deviceType;
    private boolean screenOn;

    /** 由扫描到的广播生成；不是秤的广播时返回null */
    public QNBleDevice fromScanRecord(BluetoothDevice device, int rssi, byte[] scanRecord) {
        ScanResult result = new ScanResult(device, rssi, scanRecord);
        // Non-scale advertisements end here with null, so callers must check the result.
        if (!ScaleBleUtils.isQNScale(result)) {
            return null;
        }
        return getBleDevice(result);
    }

    public QNBleDevice getBleDevice(ScanResult result) {
        QNBleDevice device = new QNBleDevice();
        device.mac = result.getMac();
        device.modeId = ScaleBleUtils.decodeInternalModel(result);
        device.name = ScaleConfigStore.findModel(device.modeId).getModel();
        device.bluetoothName = result.getLocalName();
        device.rssi = result.getRssi();
        device.deviceType = ScaleBleUtils.checkScaleType(result);
        device.screenOn = ScaleBleUtils.isScreenOn(result);
        return device;
    }

    /** 授权文件允许连接其它型号，或列出了这个型号时，才是可用的秤 */
    public boolean isMatchScale(ScanResult result) {
        return ScaleConfigStore.deviceFlag == 1
                || ScaleConfigStore.containsModel(ScaleBleUtils.decodeInternalModel(result));
    }

    /** 型号默认的算法 */
    public int getDefaultAlgorithm() {
        // modeId is set only by getBleDevice, so this lookup is meaningful only on devices that
        // method produced.
        return ScaleConfigStore.findModel(modeId).getMethod();
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getModeId() {
        return modeId;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isScreenOn() {
        return screenOn;
    }
}
