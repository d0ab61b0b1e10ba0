/*
 * Drives DeviceHandleForBle against the app's bound BluetoothLeService and records every JSON
 * string passed to its listener. Each test picks a meter type: 1 for blood pressure, 2 for glucose
 * and 4 for the scale. It then runs a discovery and checks the listener's strings in order,
 * removing each one. Connection states come first, with code -2 for the attempt and -1 for
 * success, then device states at -10, and finally code 0 with the reading. setUp must register the
 * service binder before start(), and discover() needs start() to have set handle.
 */
package com.midefen.equipment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The three meters on the device stand-in: each reading reaches the listener as JSON, after the connection's states. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHandleForBleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every listener callback is appended here; tests take them with remove(0), so the order of
     * arrival is itself asserted.
     */
    private final List<String> results = new ArrayList<>();
    private DeviceHandleForBle handle;

    @Before
    public void setUp() {
        // The adapter is enabled before any handle is built, and the binder of a created
        // BluetoothLeService is registered so that the handle's bindService gets that instance.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the system binds the app's BluetoothLeService
        Intent intent = new Intent(app, BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.buildService(BluetoothLeService.class, intent).create().get().onBind(intent));
    }

    private static void idle() {
        // This runs every task already posted to the main looper, which is where the broadcasts
        // and the GATT callbacks are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** handleStart's discovery, as the system runs it: the devices around are found, then discovery ends. */
    private void discover(BleDeviceStandIn... around) {
        handle.handleStart();
        for (BleDeviceStandIn device : around) {
            device.advertise();
        }
        idle();
        // Discovery is ended by sending ACTION_DISCOVERY_FINISHED explicitly, and the second idle
        // runs the handle's reaction: either a connection attempt or the not-found code.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
    }

    private void start(int type) {
        handle = new DeviceHandleForBle(app, new DeviceHandleForBle.OnBleBPDataBackListener() {
            @Override
            public void onBleBPDataBack(String jsonStr) {
                results.add(jsonStr);
            }
        }, type);
    }

    @Test
    public void readsABloodPressureMeasurement() {
        UUID measurement = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
        BleDeviceStandIn monitor = new BleDeviceStandIn("BPM-01", "33:44:55:66:77:88", null, -50)
                .characteristic(UUID.fromString("00001810-0000-1000-8000-00805f9b34fb"), measurement,
                        BluetoothGattCharacteristic.PROPERTY_INDICATE);
        // BluetoothClass is built through its non-public int constructor so that the monitor
        // reports the HEALTH_BLOOD_PRESSURE device class.
        shadowOf(monitor.device()).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, BluetoothClass.Device.HEALTH_BLOOD_PRESSURE)));
        start(1);
        // Only a lamp is around and it has no blood-pressure class, so discovery ends with code -9
        // and no connection.
        discover(new BleDeviceStandIn("Lamp", "33:44:55:66:77:99", null, -40));
        assertEquals("{\"code\":-9,\"message\":\"未搜索到附近的血压计设备\"}", results.remove(0));

        discover(monitor);
        assertEquals("{\"code\":-2,\"message\":\"尝试与BPM-01连接\"}", results.remove(0));
        assertEquals("{\"code\":-1,\"message\":\"成功连接到BPM-01\"}", results.remove(0));
        // flags: time stamp and pulse; 135/85 mmHg, mean 102, 2019-03-05 08:30:00, pulse 72
        monitor.sendNotification(measurement, new byte[] {6, (byte) 135, 0, 85, 0, 102, 0,
                (byte) 0xE3, 7, 3, 5, 8, 30, 0, 72, 0});
        idle();
        assertEquals("{\"code\":0,\"message\":\"success\",\"data\":{\"sbp\":\"135\",\"dbp\":\"85\",\"pulse\":\"72\"}}",
                results.remove(0));
        // Nothing beyond the reading is reported; the time stamp does not reach the JSON.
        assertEquals(0, results.size());
    }

    @Test
    public void readsABloodPressureMeasurementWithoutATimeStamp() {
        UUID measurement = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
        BleDeviceStandIn monitor = new BleDeviceStandIn("BPM-02", "33:44:55:66:77:8A", null, -50)
                .characteristic(UUID.fromString("00001810-0000-1000-8000-00805f9b34fb"), measurement,
                        BluetoothGattCharacteristic.PROPERTY_INDICATE);
        shadowOf(monitor.device()).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, BluetoothClass.Device.HEALTH_BLOOD_PRESSURE)));
        start(1);
        discover(monitor);
        assertEquals("{\"code\":-2,\"message\":\"尝试与BPM-02连接\"}", results.remove(0));
        assertEquals("{\"code\":-1,\"message\":\"成功连接到BPM-02\"}", results.remove(0));
        // flags: pulse only; 128/82 mmHg, mean 97, pulse 66
        monitor.sendNotification(measurement, new byte[] {4, (byte) 128, 0, 82, 0, 97, 0, 66, 0});
        idle();
        assertEquals("{\"code\":0,\"message\":\"success\",\"data\":{\"sbp\":\"128\",\"dbp\":\"82\",\"pulse\":\"66\"}}",
                results.remove(0));
        assertEquals(0, results.size());
    }

    @Test
    public void readsAGlucoseResultAfterTheMetersStates() {
        UUID service = UUID.fromString("0003cdd0-0000-1000-8000-00805f9b0131");
        UUID data = UUID.fromString("0003cdd1-0000-1000-8000-00805f9b0131");
        UUID command = UUID.fromString("0003cdd2-0000-1000-8000-00805f9b0131");
        BleDeviceStandIn meter = new BleDeviceStandIn("Vivachek 01", "44:55:66:77:88:99", null, -55)
                .characteristic(service, data, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(service, command, BluetoothGattCharacteristic.PROPERTY_WRITE)
                // the meter answers the app's first command with its states: strip in, waiting for blood,
                // blood in, then the result 15.6 mmol/L of a blood sample (0x11)
                .answer(command, new byte[0], data, state(17), state(34), state(51),
                        new byte[] {0x7B, 13, 0, 0, 0, 0x12, 0x66, 0, 0, 68, 0, (byte) 156, 0x11});
        start(2);
        // The extra idle lets each notified state frame be delivered in turn, up to the final
        // result.
        discover(meter);
        idle();
        assertEquals("{\"code\":-2,\"message\":\"尝试与Vivachek 01连接\"}", results.remove(0));
        assertEquals("{\"code\":-1,\"message\":\"成功连接到Vivachek 01\"}", results.remove(0));
        assertEquals("{\"code\":-10,\"message\":\"试纸已插入\"}", results.remove(0));
        assertEquals("{\"code\":-10,\"message\":\"等待加血\"}", results.remove(0));
        assertEquals("{\"code\":-10,\"message\":\"已加血\"}", results.remove(0));
        assertEquals("{\"code\":0,\"message\":\"success\",\"data\":{\"bg\":\"15.6\"}}", results.remove(0));
        // The meter sends all four frames in answer to a single command, so the app writes the
        // command only once.
        assertEquals(1, meter.writes(command).size());
    }

    private static byte[] state(int state) {
        // State frames share the glucose result frame's head; their second byte is 10, the array's
        // own length, and the state code sits in the last byte.
        return new byte[] {0x7B, 10, 0, 0, 0, 0x12, 0x66, 0, 0, (byte) state};
    }

    @Test
    public void pollsTheScaleUntilItGivesAWeight() throws Exception {
        UUID result = UUID.fromString("1a2ea400-75b9-11e2-be05-0002a5d5c51b");
        BleDeviceStandIn scale = new BleDeviceStandIn("VScale", "55:66:77:88:99:AA", null, -45)
                .characteristic(UUID.fromString("f433bd80-75b8-11e2-97d9-0002a5d5c51b"), result,
                        BluetoothGattCharacteristic.PROPERTY_READ);
        // 70.5 kg: 705 in tenths, big-endian in bytes 4 and 5
        scale.setValue(result, new byte[] {0, 0, 0, 0, 0x02, (byte) 0xC1});
        start(4);
        discover(scale);
        assertEquals("{\"code\":-2,\"message\":\"尝试与VScale连接\"}", results.remove(0));
        assertEquals("{\"code\":-1,\"message\":\"成功连接到VScale\"}", results.remove(0));
        // the first read comes after DeviceHandleForBle.TIMER_DELAY
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("{\"code\":0,\"data\":{\"weight\":\"70.5\"}}", results.remove(0));
        // The polling would otherwise keep reading the scale after the test.
        handle.destory();
    }
}
