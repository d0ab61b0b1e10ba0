/*
 * Holds a device name and a scan type for one device entry. The type defaults to 1 unless the
 * two-argument constructor sets it, and neither value can change after construction because there
 * are no setters.
 */
package cn.jalvovio.core.lib.bluetooth.bean;

/**
 * 设备类型：设备名（选择驱动用）和扫描类型
 * 扫描类型：1 蓝牙插件，2 蓝牙插件（不支持），3 接口二维码，4 接口授权，5 特殊接口二维码
 */
public class DeviceBean {

    private String name;
    private int scanType = 1;

    public DeviceBean(String name) {
        this.name = name;
    }

    public DeviceBean(String name, int scanType) {
        this.name = name;
        this.scanType = scanType;
    }

    public String getName() {
        return name;
    }

    public int getScanType() {
        return scanType;
    }

    @Override
    public String toString() {
        return "DeviceBean{name='" + name + "', scanType=" + scanType + "}";
    }
}
