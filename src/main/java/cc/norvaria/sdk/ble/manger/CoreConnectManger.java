/*
 * Holds one device connection. It keeps the target BluetoothDevice and its DeviceInfo, creates a
 * GattS02 on the first bond or reConnect and reuses it afterwards, and forwards each device
 * command to it. Every command returns without effect until that first connect has made the link,
 * and again after destory. updateDevice only records a new target, which takes effect at the next
 * bond or reConnect. The gatt callback is a CoreCallbackForwarder built over this manager.
 */
package cc.norvaria.sdk.ble.manger;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import cc.norvaria.sdk.ble.utils.DeviceInfo;

/**
 * 类说明: 蓝牙连接管理
 */
public class CoreConnectManger {
    private Context mContext;
    private BluetoothDevice device;
    private GattNorvaRia gatt;
    private DeviceInfo deviceInfo;
    /**
     * Created once with the manager and given to every GattS02 it builds.
     */
    private GattCallBack gattCallBack = new CoreCallbackForwarder(this);
    /**
     * Package-private, so it can be reached from the same package; destory sets it to null.
     */
    CoreConnectInterface callback;
    public CoreConnectManger(Context mContext, BluetoothDevice bluetoothDevice, DeviceInfo mDeviceInfo, CoreConnectInterface callback) {
        this.mContext = mContext;
        this.device = bluetoothDevice;
        this.deviceInfo = mDeviceInfo;
        this.callback = callback;
    }

    private void connect(CoreConnectManger.ConnectType type) {
        // With no device, as after destory, connecting does nothing.
        if(device != null){
            if (this.gatt == null) {
                this.gatt = new GattS02(this.mContext, this.device, deviceInfo, this.gattCallBack);
            } else {
                // Reusing the link object means only its target is refreshed, not rebuilt.
                this.gatt.updateDevice(this.device, this.deviceInfo);
            }

            this.gatt.connect(type);
        }
    }

    /**
     * 绑定连接
     */
    public void bond() {
        // Any exception while connecting is swallowed, so callers get no error signal; reConnect
        // does the same with CONNECT.
        try {
            connect(ConnectType.BOND);
        } catch (Exception e) {
        }
    }
    /**
     * 重新连接
     */
    public void reConnect(){
        try {
            connect(ConnectType.CONNECT);
        }catch (Exception e){
        }

    }

    public void updateDevice(BluetoothDevice mDevice, DeviceInfo mDeviceInfo) {
        this.device = mDevice;
        this.deviceInfo = mDeviceInfo;
    }
    /**
     * 清理缓存
     */
    public void destory() {
        this.mContext = null;
        this.callback = null;
        this.device = null;
        if (this.gatt != null) {
            // The worker thread is closed before the disconnect, and gatt is then dropped, so
            // every command returns early until a new connect creates a link.
            this.gatt.closeThread();
            this.gatt.disconnect();
        }
        this.gatt = null;
        this.deviceInfo = null;
    }

    /**
     * 设备改名
     *
     * @param name 名字
     */
    public void deviceReName(final String name) {
        // The same guard opens every command: with no link yet, nothing is sent.
        if (gatt == null)
            return;
        this.gatt.deviceReName(name);
    }

    /**
     * 获取当前的工作模式
     */
    public void fetchCoreMode() {
        if (gatt == null)
            return;
        this.gatt.fetchCoreMode();
    }

    /**
     * 获取设备电量
     */
    public void fetchPowerLevel() {
        if (gatt == null)
            return;
        this.gatt.fetchPowerLevel();
    }

    /**
     * 获取肌肉数据详情
     */
    public void getMuscleDetails() {
        if (gatt == null)
            return;
        this.gatt.getMuscleDetails();

    }

    /**
     * 设置校正坐垫
     */
    public void setCoreMuscle() {
        if (gatt == null)
            return;
        this.gatt.setCoreMuscle();
    }
    /**
     * 手动触发蓝牙升级 固件
     */
    public void startOta() {
        if (gatt == null)
            return;
        this.gatt.startOta();
    }

    /**
     * dfu升级
     * @param filePath
     */
    public void startDfu(String filePath) {
        if (gatt == null)
            return;
        this.gatt.startDfu(filePath);
    }

    //数据通道
    public void switchDataChannel(boolean open) {
        if (gatt == null)
            return;
        this.gatt.switchDataChannel(open);
    }

    //ecg通道
    public void switchEcgChannel(boolean open) {
        if (gatt == null)
            return;
        this.gatt.switchEcgChannel(open);
    }

    //测量通道
    public void switchMeasureChannel(boolean open) {
        if (gatt == null)
            return;
        this.gatt.switchMeasureChannel(open);
    }

    /**
     * 测试读命令
     */
    public void testReadCmd(short code) {
        if (gatt == null)
            return;
        this.gatt.testReadCmd(code);
    }
    /**
     * 设备二进制写入命令啊-测试使用
     * @param code 参数命令
     * @param data 自定义数值
     */

    public void testWriteCmd(short code, byte[] data) {
        if (gatt == null)
            return;
        this.gatt.testWriteCmd(code,data);
    }

    public enum ConnectType {
        /**
         * 默认
         */
        DEFAULT,
        /**
         * 连接
         */
        CONNECT,
        /**
         * 绑定连接
         */
        BOND,
        /**
         * 断开连接
         */
        DISCONNECT
    }
}
