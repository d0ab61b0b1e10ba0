/*
 * Declares the callbacks a Bluetooth device session reports to: connection state, parsed readings,
 * device messages and adapter on/off state. It also defines the UUID role codes used for
 * characteristic and descriptor operations.
 */
package cn.jalvovio.core.lib.bluetooth;

public interface IDeviceCallback {

    /**
     * The seven role codes run from 0 to 6, with no gaps or duplicates.
     */
    int UUID_TYPE_WRITE_CHARACTERISTIC = 0;
    int UUID_TYPE_READ_CHARACTERISTIC = 1;
    int UUID_TYPE_WRITE_DESCRIBE = 2;
    int UUID_TYPE_READ_DESCRIBE = 3;
    int UUID_TYPE_CHARACTERISTIC_NOTIFY = 4;
    int UUID_TYPE_DESCRIBE_NOTIFY = 5;
    int UUID_TYPE_INDICATE_NOTIFY = 6;

    /**
     * 蓝牙状态更新
     * @param connect；true:已经与设备连接
     */
    void connectStateCallback(boolean connect);

    /**
     * 解析完成的回调
     * @param deviceType;{@link DeviceType}
     * @param data
     * @param connect：是否断开，true:断开
     */
    void onParseCallback(int deviceType,String data,boolean connect);

    void deviceMsgCallBack(int i, Object sparseArray);


    /**
     * 蓝牙状态改变
     * @param s :true:打开
     */
    void bluetoothStateCallback(boolean s);
}
