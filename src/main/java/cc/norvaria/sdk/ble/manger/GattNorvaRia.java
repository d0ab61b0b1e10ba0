/*
 * Declares the device operations, from connect and disconnect to data channel switches, fetches,
 * firmware update, test commands and rename. Every method has an empty body, so calling any of
 * them on a plain instance has no effect.
 */
package cc.norvaria.sdk.ble.manger;

import android.bluetooth.BluetoothDevice;

import cc.norvaria.sdk.ble.utils.DeviceInfo;

@SuppressWarnings("all")
public class GattNorvaRia {

    protected void connect(CoreConnectManger.ConnectType type) {
    }

    protected void disconnect() {
    }

    public void updateDevice(BluetoothDevice currentDevice, DeviceInfo deviceInfo) {
    }

    public void switchDataChannel(boolean open) {
    }

    public void switchEcgChannel(boolean open) {
    }

    public void switchMeasureChannel(boolean open) {
    }

    public void closeThread() {
    }

    protected void setCoreMuscle() {
    }

    protected void fetchPowerLevel() {
    }

    protected void fetchCoreMode() {
    }

    public void startDfu(String path) {
    }

    /**
     * The write test takes a payload with its command code, while the read test below takes only
     * the code.
     */
    public void testWriteCmd(short cmd, byte[] data) {
    }

    public void testReadCmd(short cmd) {
    }

    public void deviceReName(String name) {

    }

    public void getMuscleDetails(){}

    public void startOta(){}
}
