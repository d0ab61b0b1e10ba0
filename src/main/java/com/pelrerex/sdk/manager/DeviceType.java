/*
 * Lists device kinds, each with a short type code sent to devices and a material value, plus
 * static predicates that group kinds into families such as monitor, heart/breath and BLE devices.
 * Lookup by code walks values() and returns the first constant whose code matches and whose
 * material passes DeviceMaterial.checkDeviceMaterial. That material is then written onto the
 * constant. Enum constants are singletons, so setMaterial and setCustomType change state seen by
 * every holder of that constant, and the custom constant's code can be rewritten to any short.
 */
package com.pelrerex.sdk.manager;

import com.pelrerex.sdk.util.StringUtil;

public enum DeviceType {

    /**
     * android phone
     */
    DEVICE_TYPE_PHONE(-1, 0),

    /**
     * nox1
     */
    DEVICE_TYPE_NOX1((short) 0x0002, 0),

	/*
	 * pillow*/
	DEVICE_TYPE_PILLOW((short) 0x0003, 0),

    /**
     * z3
     */
    DEVICE_TYPE_Z3((short) 0x0004, 0),

    /**
     * m600
     */
    DEVICE_TYPE_M600((short) 0x0008, 0),

    /**
     * z2
     */
    DEVICE_TYPE_Z2((short) 0x0009, 0),

    /**
     * sleep dot
     */
    DEVICE_TYPE_SLEEPDOT((short) 0x000A, 0),


    /**
     * nox2b
     */
    DEVICE_TYPE_NOX_2B((short) 0x000B, 0),

    /**
     * nox2W
     */
    DEVICE_TYPE_NOX_2W((short) 0x000C, 0),

    /**
     * sleep dot 502(B5)
     */
    DEVICE_TYPE_SLEEPDOT_502((short) 0x0010, 0),

    /**
     * sleep dot 502_T(B5_T)
     */
    DEVICE_TYPE_SLEEPDOT_502T((short) 0x0011, 0),

    /**
     * z4
     */
    DEVICE_TYPE_Z4((short) 0x0016, 4),

    /**
     * NoxSA
     */
    DEVICE_TYPE_NOX_SAW((short) 0x0017, 0),

    /**
     * NoxSA
     */
    DEVICE_TYPE_NOX_SAB((short) 0x0018, 0),

    /**
     * z4_TWB
     */
    DEVICE_TYPE_Z4_TWB((short) 0x001A, 0),

    /**
     * z4_TWP
     */
    DEVICE_TYPE_Z4_TWP((short) 0x001B, 0),

    /**
     * EW_B
     */
    DEVICE_TYPE_EW_B((short) 0x001D, 0),

    /**
     * EW_W
     */
    DEVICE_TYPE_EW_W((short) 0x001E, 0),

    DEVICE_TYPE_BINATONE((short) 0x0021, 0),

    DEVICE_TYPE_BINATONE_MTU((short) 0x002A, 0),

    /**
     * p3
     */
    DEVICE_TYPE_P3((short) 0x0022, 3),

    /**
     * generic bluetooth heart rate device based on 0x180D
     */
    DEVICE_TYPE_BIO((short) 0x8009, 0),

    /**
     * not supported device type
     */
    DEVICE_TYPE_CUSTOM(0, 0);


    /**
     * These fields are not final, so they can change after the constant is created.
     */
    private short deviceType;
    private int material;

    /**
     * 构造器
     *
     * @param type     设备类型码
     * @param material 材质
     */
    DeviceType(int type, int material) {
        // The int code is narrowed to short here, which is how -1 and 0x8009 fit.
        deviceType = (short) type;
        this.material = material;
    }

    /**
     * 获取传递给设备的数值
     */
    public short getType() {
        return deviceType;
    }

    /**
     *设置/更新材料值
     *
     * @param material 材质
     */
    public void setMaterial(int material) {
        this.material = material;
    }

    public int getMaterial() {
        return material;
    }

    /**
     * 是否是监测设备
     */
    public static boolean isMonitorDevice(DeviceType type) {
        // Covers the same kinds as isBleDevice, while isHeartBreathDevice leaves out sleep-dot
        // kinds.
        return isReston(type) || isPillow(type) || isSleepDot(type);
    }

    /**
     * 是否是可以显示心率呼吸的设备
     */
    public static boolean isHeartBreathDevice(DeviceType type) {
        return isReston(type) || isPillow(type);
    }

    /**
     * 是否是 BLE 类设备
     */
    public static boolean isBleDevice(DeviceType type) {
        return isReston(type) || isPillow(type) || isSleepDot(type);
    }

    /**
     *获取 固定床头 boolean
     * z2/3 z4 z4TW
     */
    public static boolean isReston(DeviceType type) {
        // Reston covers five constants: Z2, Z3, Z4 and both Z4 TW variants.
        return type == DEVICE_TYPE_Z2
                || type == DEVICE_TYPE_Z3
                || type == DEVICE_TYPE_Z4
                || type == DEVICE_TYPE_Z4_TWP
                || type == DEVICE_TYPE_Z4_TWB;
    }

    /**
     * 是否是Z2设备
     */
    public static boolean isZ2(DeviceType type) {
        return type == DEVICE_TYPE_Z2;
    }

    /**
     * 是否是Z3设备
     */
    public static boolean isZ3(DeviceType type) {
        return type == DEVICE_TYPE_Z3;
    }

    /**
     * 是否是Z4设备
     */
    public static boolean isZ4(DeviceType type) {
        return type == DEVICE_TYPE_Z4;
    }

    public static boolean isZ4TW(DeviceType type){
        return isZ4TWB(type) || isZ4TWP(type);
    }

    /**
     * 是否是Z4TWB设备
     */
    public static boolean isZ4TWB(DeviceType type) {
        return type == DEVICE_TYPE_Z4_TWB;
    }

    /**
     * 是否是Z4TWP设备
     */
    public static boolean isZ4TWP(DeviceType type) {
        return type == DEVICE_TYPE_Z4_TWP;
    }

    /**
     *是否是Pillow
     */
    public static boolean isPillow(DeviceType type) {
        return type == DEVICE_TYPE_PILLOW;
    }

    /**
     * 是否是SleepDot
     */
    public static boolean isSleepDot(DeviceType type) {
        // The original sleep dot and both 502 variants count as sleep-dot kinds.
        return type == DEVICE_TYPE_SLEEPDOT || type == DEVICE_TYPE_SLEEPDOT_502
                || type == DEVICE_TYPE_SLEEPDOT_502T;
    }

    /**
     * 是否是Nox 1
     */
    public static boolean isNox1(DeviceType type) {
        return type == DEVICE_TYPE_NOX1;
    }

    /**
     * 是否是Nox 2
     */
    public static boolean isNox2(DeviceType type) {
        return isNox2B(type) || isNox2W(type);
    }

    /**
     * 是否是Nox 2B
     */
    public static boolean isNox2B(DeviceType type) {
        return type == DEVICE_TYPE_NOX_2B;
    }

    /**
     * 是否是Nox 2W
     */
    public static boolean isNox2W(DeviceType type) {
        return type == DEVICE_TYPE_NOX_2W;
    }

    /**
     * 是否是Nox SA
     */
    public static boolean isNoxSA(DeviceType type) {
        return isNoxSAB(type) || isNoxSAW(type);
    }

    /**
     * 是否是Nox SAB
     */
    public static boolean isNoxSAB(DeviceType type) {
        return type == DEVICE_TYPE_NOX_SAB;
    }

    /**
     * 是否是Nox SAW
     */
    public static boolean isNoxSAW(DeviceType type) {
        return type == DEVICE_TYPE_NOX_SAW;
    }

    /**
     * 是否是 P3
     */
    public static boolean isP3(DeviceType type) {
        return type == DEVICE_TYPE_P3;
    }

    /**
     * 是否是 EWB
     */
    public static boolean isEWB(DeviceType type) {
        return type == DEVICE_TYPE_EW_B;
    }

    /**
     * 是否是 EWW
     */
    public static boolean isEWW(DeviceType type) {
        return type == DEVICE_TYPE_EW_W;
    }

    /**
     * 是否是 BIO
     */
    public static boolean isBIO(DeviceType type) {
        return type == DEVICE_TYPE_BIO;
    }

    /**
     * 是否是 {@link #DEVICE_TYPE_BINATONE}
     */
    public static boolean isBinatoneDevice(DeviceType type) {
        return type == DEVICE_TYPE_BINATONE;
    }

    /**
     * 是否是 {@link #DEVICE_TYPE_BINATONE_MTU}
     */
    public static boolean isBinatoneMTUDevice(DeviceType type) {
        return type == DEVICE_TYPE_BINATONE_MTU;
    }

    /**
     * 是否是M600 设备
     */
    public static boolean isM600(DeviceType type) {
        return type == DEVICE_TYPE_M600;
    }

    /**
     * 获取设备类型
     *
     * @param deviceCode 网络通信SDK 特征码
     * @return {@link DeviceType}
     */
    public static DeviceType getDeviceType(String deviceCode) {
        // The code is read as decimal "type-material", so "22-4" gives type 22 (0x0016) and
        // material 4, the Z4 constant if the material check passes. Null is returned when the
        // string fails the format check.
        if (StringUtil.checkDeviceCode(deviceCode)) {
            String[] ss = deviceCode.split("-");
            return getDeviceType(Short.valueOf(ss[0]), Integer.valueOf(ss[1]));
        }
        return null;
    }

    /**
     * 获取设备类型
     *
     * @return {@link DeviceType}
     */
    public static DeviceType getDeviceType(short type) {
        return getDeviceType(type, 0);
    }

    /**
     * 获取设备类型
     *
     * @return {@link DeviceType}
     */
    public static DeviceType getDeviceType(short type, int material) {
        // On a match the given material overwrites the shared constant's material; null is
        // returned when no constant matches both code and material.
        DeviceType[] deviceTypes = DeviceType.values();
        for (DeviceType item : deviceTypes) {
            if (item.getType() == type) {
                if (DeviceMaterial.checkDeviceMaterial(type, material)) {
                    item.setMaterial(material);
                    return item;
                }
            }
        }
        return null;
    }

    public static DeviceType customType(short customType) {
        return customType(customType, 0);
    }

    //设置自定义的enum
    public static DeviceType customType(short customType, int material) {
        // Always returns the one shared custom constant, so a second call overwrites the code and
        // material set by the first for every holder.
        DeviceType deviceType = DeviceType.DEVICE_TYPE_CUSTOM;
        deviceType.setCustomType(customType, material);
        return deviceType;
    }

    public void setCustomType(short deviceType) {
        setCustomType(deviceType, 0);
    }

    public void setCustomType(short deviceType, int material) {
        // Has no effect on any constant other than the custom one.
        if (this == DeviceType.DEVICE_TYPE_CUSTOM) {
            this.deviceType = deviceType;
            this.material = material;
        }
    }

}
