/*
 * Checks whether a material code is allowed for a device type: 0 passes for every type; for
 * example, P3 with 4 gives false.
 */
package com.pelrerex.sdk.manager;

/**
 * 设备材质：Z4 有 4 号材质，P3 有 3 号材质，其余设备只有默认材质 0
 */
public class DeviceMaterial {

    public static boolean checkDeviceMaterial(short type, int material) {
        if (material == 0) {
            return true;
        }
        if (type == DeviceType.DEVICE_TYPE_Z4.getType()) {
            return material == 4;
        }
        if (type == DeviceType.DEVICE_TYPE_P3.getType()) {
            return material == 3;
        }
        return false;
    }
}
