/*
 * Logs the GATT tree a connection has discovered, service by service, for debugging.
 */
package cn.jalvovio.core.lib.bluetooth.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import cn.jalvovio.core.lib.bluetooth.log.BleLog;

/**
 * describe: 蓝牙工具
 *
 */
@TargetApi(18)
public class BluetoothUtil {

    private static final String TAG = "BluetoothUtil";

    /**
     * 打印发现的服务、特征和描述符
     */
    public static void printServices(BluetoothGatt gatt) {
        // A null gatt logs nothing.
        if (gatt == null) {
            return;
        }
        // Services, characteristics and descriptors are logged at info, debug and verbose level,
        // so the deeper levels can be filtered out separately.
        for (BluetoothGattService service : gatt.getServices()) {
            BleLog.i(TAG, "service: " + service.getUuid());
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                // Only cached values are printed as hex. Nothing is read from the device, so a
                // value that was never read shows as empty.
                BleLog.d(TAG, "  characteristic: " + characteristic.getUuid() + " value: "
                        + (characteristic.getValue() == null ? "" : HexUtil.encodeHexStr(characteristic.getValue())));
                for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                    BleLog.v(TAG, "        descriptor: " + descriptor.getUuid() + " value: "
                            + (descriptor.getValue() == null ? "" : HexUtil.encodeHexStr(descriptor.getValue())));
                }
            }
        }
    }
}
