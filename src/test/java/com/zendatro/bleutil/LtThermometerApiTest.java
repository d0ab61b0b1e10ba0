package com.zendatro.bleutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.lorrovel.bluetoothle.connector.LorrovelFixture;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.zendatro.bleutil.intf.ConnectLeDeviceStateCallback;
import com.zendatro.bleutil.intf.OnScanLeDeviceCallback;
import com.zendatro.bleutil.intf.OnScanTemperatureCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The LinkTop thermometer: devices and temperature from adverts, connection and confirm through BLeService. */
@RunWith(RobolectricTestRunner.class)
public class LtThermometerApiTest {

    /**
     * Callbacks append here in arrival order; the assertions compare the whole list, so an extra
     * or a missing callback fails the test.
     */
    private final List<String> events = new ArrayList<>();
    private LtThermometerApi api;

    /** Complete local name, then manufacturer data ending [battery][temperature, 0.01 °C, little-endian]. */
    private static byte[] advert(String name, int battery, int temperature) {
        byte[] n = name.getBytes();
        // Two bytes of length and type go ahead of the name, and six go to the manufacturer
        // structure; for "LinkTC-01" that is 9 + 2 + 6 = 17 bytes.
        byte[] record = new byte[n.length + 2 + 6];
        // An advertising length byte counts the type byte plus the data, so a 9-byte name gives
        // 10.
        record[0] = (byte) (n.length + 1);
        record[1] = 0x09;
        System.arraycopy(n, 0, record, 2, n.length);
        int i = n.length + 2;
        // Five bytes follow this length: the 0xFF type, the leading 0x01, the battery byte and the
        // two temperature bytes.
        record[i] = 5;
        record[i + 1] = (byte) 0xFF;
        record[i + 2] = 0x01;
        record[i + 3] = (byte) battery;
        // The low byte comes first: 3652 is 0x0E44, so this stores 0x44 and the next line stores
        // 0x0E.
        record[i + 4] = (byte) temperature;
        record[i + 5] = (byte) (temperature >> 8);
        return record;
    }

    @Before
    public void setUp() throws Exception {
        LorrovelFixture.initBluetooth();
        Application app = RuntimeEnvironment.getApplication();
        // Registering this instance's binder for BLeService's component makes Robolectric answer
        // the api's bindService with it.
        BLeService service = Robolectric.buildService(BLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLeService.class),
                service.onBind(new Intent()));
        api = LtThermometerApi.getInstance(app);
        // the singleton's compensation grows with every reading of the JVM (an earlier test's too): start from none
        ReflectionHelpers.setField(api, "addnum", 0d);
        // Runs the queued main-looper tasks, among them the delivery of the service connection,
        // before any test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsThermometersAndReadsTheTemperatureFromAdverts() {
        BleDeviceStandIn thermometer = new BleDeviceStandIn("LinkTC", LorrovelFixture.nextAddress(),
                advert("LinkTC-01", 90, 3652), -50);
        BleDeviceStandIn other = new BleDeviceStandIn("LinkTC", LorrovelFixture.nextAddress(),
                advert("LinkTC-02", 80, 3800), -60);
        // This device advertises before the scan starts and under another name; the expected list
        // has no entry for it.
        new BleDeviceStandIn("Band", LorrovelFixture.nextAddress(), advert("Band-01", 80, 3700), -60).advertise();
        api.scanLeDevice(new OnScanLeDeviceCallback() {
            public void onScanResult(String name, String mac) {
                events.add("found " + name);
            }

            public void onScanEnd() {
                events.add("end");
            }
        });
        thermometer.advertise();
        other.advertise();
        // With ten seconds of looper time and an expected list that ends in "end", the scan must
        // finish by itself within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("found LinkTC-01", "found LinkTC-02", "end"), events);

        events.clear();
        api.scanTemperature(thermometer.device().getAddress(), new OnScanTemperatureCallback() {
            public void onScanTemperatureResult(String mac, double temperature, int status) {
                events.add(mac + " " + temperature + " " + status);
            }

            public void OnNoTemperature() {
                events.add("none");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The other thermometer advertises first, yet only the requested MAC's reading is
        // expected; its status field is that device's battery byte, 90.
        other.advertise();
        thermometer.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        // 36.52 rounds to 36.5, plus the first 0.1 of the compensation
        assertEquals(Arrays.asList(thermometer.device().getAddress() + " 36.6 90"), events);
        api.stopScanTemperature();
    }

    @Test
    public void reportsNoTemperatureWhenNoThermometerAdvertises() {
        api.scanTemperature("C0:00:00:00:FF:FF", new OnScanTemperatureCallback() {
            public void onScanTemperatureResult(String mac, double temperature, int status) {
                events.add("temperature");
            }

            public void OnNoTemperature() {
                events.add("none");
            }
        });
        // After more than a minute of looper time the test expects a single "none" and the scan to
        // be off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(Arrays.asList("none"), events);
        assertFalse(api.isScanning());
    }

    @Test
    public void connectsAndConfirms() throws Exception {
        // The confirm characteristic is declared writable under the CST service, so connConfirm
        // has a target to write to.
        BleDeviceStandIn thermometer = new BleDeviceStandIn("LinkTC", LorrovelFixture.nextAddress(),
                advert("LinkTC-03", 90, 3652), -50)
                .characteristic(BLEstr.CST_SERVICE_UUID, BLEstr.CST_TEMP_CONNECT_CONFIRM_CHAR_UUID,
                        BluetoothGattCharacteristic.PROPERTY_WRITE);
        api.connectToLe(thermometer.device().getAddress(), new ConnectLeDeviceStateCallback() {
            public void result(boolean ret) {
                events.add("connected " + ret);
            }

            public void servicesDiscovered(boolean successful) {
                events.add("services " + successful);
            }
        });
        // Connection and discovery arrive asynchronously, so the test pumps until both callbacks
        // are in.
        LorrovelFixture.pumpUntil(() -> events.size() == 2);
        assertEquals(Arrays.asList("connected true", "services true"), events);

        api.connConfirm();
        // The values are compared as strings so that a failure prints both byte lists. The check
        // runs right after connConfirm with no pumping, so the write must already be recorded when
        // the call returns.
        assertEquals(Arrays.toString(BLEcommend.CMD_CONFIRM),
                Arrays.toString(thermometer.writes(BLEstr.CST_TEMP_CONNECT_CONFIRM_CHAR_UUID).get(0)));
    }
}
