/*
 * Describes a failed GATT operation and keeps only the numeric status; toString adds it in front
 * of the shared 201 code and description.
 */
package cn.jalvovio.core.lib.bluetooth.exception;

/**
 * describe： 读写等操作的 GATT 状态异常
 *
 */
public class GattException extends BleException {

    private int gattStatus;

    public GattException(int gattStatus) {
        super(201, "Gatt Exception Occurred! ");
        this.gattStatus = gattStatus;
    }

    @Override
    public String toString() {
        return "GattException{gattStatus=" + gattStatus + "} " + super.toString();
    }
}
