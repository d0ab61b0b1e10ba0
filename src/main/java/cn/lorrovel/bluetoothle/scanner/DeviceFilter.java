/*
 * Predicate a scanner listener can supply so that it receives only the scan results it accepts.
 */
package cn.lorrovel.bluetoothle.scanner;

public interface DeviceFilter {

    boolean accept(ScanDeviceWrapper device);

}
