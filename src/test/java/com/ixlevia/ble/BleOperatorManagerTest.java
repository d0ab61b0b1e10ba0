/*
 * Exercises BleOperatorManager against BleDeviceStandIn devices through Robolectric's Bluetooth
 * shadows: the singleton must be initialised before use, scans filter by advertised service or by
 * a name pattern within a timeout, and a connection carries subscriptions, notifications and reads
 * through listeners. Every listener appends a string, a ScanResult or the received bytes to
 * events, and each test removes entries from the head, so the order of callbacks is asserted too.
 * Timed steps are driven by idling the main looper, with idleFor advancing the clock to a scan
 * timeout.
 */
package com.ixlevia.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.ixlevia.ble.bean.ScanResult;
import com.ixlevia.ble.callback.OnConnectListener;
import com.ixlevia.ble.callback.OnReadCharacterListener;
import com.ixlevia.ble.callback.OnScanListener;
import com.ixlevia.ble.callback.OnSubscribeListener;
import com.ixlevia.ble.callback.OnUnSubscribeListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The BLE wrapper on the device stand-in: init, scan by service, scan-and-connect by name, connect, notifications. */
@RunWith(RobolectricTestRunner.class)
public class BleOperatorManagerTest {
    /**
     * The standard heart rate service, which band lists in its advertisement.
     */
    private static final String SERVICE = "0000180d-0000-1000-8000-00805f9b34fb";
    /**
     * The heart rate measurement characteristic, the one band notifies on.
     */
    private static final String MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    private static final String MAC = "11:22:33:44:55:66";

    private final List<Object> events = new ArrayList<>();
    private BleDeviceStandIn band;
    private BleDeviceStandIn other;

    /**
     * One listener shared by all tests; the ScanResult overload reports a scan-and-connect success
     * along with the device found.
     */
    private final OnConnectListener connectListener = new OnConnectListener() {
        @Override
        public void onConnectSuccess() {
            events.add("connected");
        }

        @Override
        public void onConnectSuccess(ScanResult result) {
            events.add(result);
        }

        @Override
        public void onConnectFaild() {
            events.add("failed");
        }

        @Override
        public void onDisconnect() {
            events.add("disconnected");
        }
    };

    @Before
    public void setUp() throws Exception {
        // a new process: no manager yet
        for (String name : new String[] {"instance", "context"}) {
            // The manager keeps its singleton and context in static fields; clearing both makes
            // every test start uninitialised, whatever ran before.
            Field field = BleOperatorManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // With the shadow adapter enabled, isBluetoothOpened reports true after init.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // flags, then the complete list of 16-bit services: heart rate (180D)
        band = new BleDeviceStandIn("IX-Band 01", MAC, new byte[] {2, 1, 6, 3, 3, 0x0D, 0x18}, -60)
                .characteristic(UUID.fromString(SERVICE), UUID.fromString(MEASUREMENT), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // other advertises only flags, with a stronger signal, so filters must reject it by
        // content rather than signal.
        other = new BleDeviceStandIn("Lamp", "11:22:33:44:55:77", new byte[] {2, 1, 6}, -40);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BleOperatorManager init() {
        // init must come before getInstance; the shared connect listener is attached to every
        // manager built here.
        BleOperatorManager.init(RuntimeEnvironment.getApplication());
        BleOperatorManager manager = BleOperatorManager.getInstance();
        manager.setConnectListener(connectListener);
        return manager;
    }

    @Test
    public void mustBeInitialisedFirst() {
        try {
            BleOperatorManager.getInstance();
            // getInstance throws IllegalStateException before init; reaching fail means it
            // returned instead.
            fail();
        } catch (IllegalStateException expected) {
        }
        assertTrue(init().isBluetoothOpened());
    }

    @Test
    public void scansForDevicesOfTheServiceUntilTheTimeout() {
        // Scans for 5000 ms, keeping only devices that advertise the heart rate service.
        init().scanDevice(new OnScanListener() {
            @Override
            public void onScanResult(ScanResult result) {
                events.add(result);
            }

            @Override
            public void onScanFinish() {
                events.add("finished");
            }
        }, 5000, SERVICE);
        // other advertises first, yet only band is reported because other lists no services.
        other.advertise();
        band.advertise();
        idle();
        ScanResult result = (ScanResult) events.remove(0);
        assertEquals(MAC, result.getDevice().getAddress());
        assertEquals(-60, result.getRssi());
        assertArrayEquals(new byte[] {2, 1, 6, 3, 3, 0x0D, 0x18}, result.getScanRecord());
        // No finish callback arrives before the timeout.
        assertTrue(events.isEmpty());

        // Advancing the looper clock by the full 5 seconds fires the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("finished", events.remove(0));
    }

    @Test
    public void scansAndConnectsTheFirstDeviceWhoseNameMatches() {
        BleOperatorManager manager = init();
        // The pattern matches band's name and not "Lamp"; the first match is connected and
        // reported with its ScanResult.
        manager.scanAndConnect(3000, "IX-Band \\d+");
        other.advertise();
        band.advertise();
        idle();
        assertEquals(MAC, ((ScanResult) events.remove(0)).getDevice().getAddress());
        // Only the matched device counts as connected.
        assertTrue(manager.isConnected(MAC));
        assertFalse(manager.isConnected("11:22:33:44:55:77"));

        // nothing matches: the scan ends with a failure
        manager.scanAndConnect(3000, "Watch.*");
        // With nothing matching, the 3 second timeout ends in onConnectFaild.
        other.advertise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("failed", events.remove(0));
    }

    @Test
    public void connectsAndReceivesTheNotificationsOfACharacteristic() {
        BleOperatorManager manager = init();
        // Connects by address alone, without scanning first.
        manager.connect(MAC);
        idle();
        assertEquals("connected", events.remove(0));

        OnSubscribeListener subscriber = new OnSubscribeListener() {
            @Override
            public void onSubscribeSuccess() {
                events.add("subscribed");
            }

            @Override
            public void onSubscribeFaild() {
                events.add("not subscribed");
            }

            @Override
            public void onReceiveData(byte[] data) {
                events.add(data);
            }
        };
        // 2A38 is not on band in this test, so this subscription fails; results come back in call
        // order, failure first.
        manager.subscribeNotification(MAC, SERVICE, "00002a38-0000-1000-8000-00805f9b34fb", subscriber);
        manager.subscribeNotification(MAC, SERVICE, MEASUREMENT, subscriber);
        idle();
        assertEquals("not subscribed", events.remove(0));
        assertEquals("subscribed", events.remove(0));
        // The notification reaches onReceiveData without idling the looper.
        band.sendNotification(UUID.fromString(MEASUREMENT), new byte[] {0, 72});
        assertArrayEquals(new byte[] {0, 72}, (byte[]) events.remove(0));

        manager.unsubscribeNotification(MAC, SERVICE, MEASUREMENT, new OnUnSubscribeListener() {
            @Override
            public void onUnSubscribeSuccess() {
                events.add("unsubscribed");
            }
        });
        // After unsubscribing, a further notification is not delivered; the only event left is the
        // unsubscribe callback.
        band.sendNotification(UUID.fromString(MEASUREMENT), new byte[] {0, 75});
        assertEquals("unsubscribed", events.remove(0));
        assertTrue(events.isEmpty());

        // disConnect reports onDisconnect once the looper runs, and the address then stops
        // counting as connected.
        manager.disConnect(MAC);
        idle();
        assertEquals("disconnected", events.remove(0));
        assertFalse(manager.isConnected(MAC));
    }

    @Test
    public void aReadStillWaitingWhenTheDeviceGoesAwayFails() {
        // body sensor location: the band has not given its value yet
        band.characteristic(UUID.fromString(SERVICE), UUID.fromString("00002a38-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ);
        BleOperatorManager manager = init();
        manager.connect(MAC);
        idle();
        assertEquals("connected", events.remove(0));

        // The characteristic has no value yet, so the read stays pending.
        manager.read(MAC, SERVICE, "00002a38-0000-1000-8000-00805f9b34fb", new OnReadCharacterListener() {
            @Override
            public void onReadSuccess(byte[] data) {
                events.add(data);
            }

            @Override
            public void onReadFaild() {
                events.add("read failed");
            }
        });
        idle();
        // Nothing is reported while the read waits.
        assertTrue(events.isEmpty());

        // Dropping the connection from the device side fails the pending read before the
        // disconnect is reported.
        shadowOf(band.gatt()).notifyDisconnection(MAC);
        idle();
        assertEquals("read failed", events.remove(0));
        assertEquals("disconnected", events.remove(0));
        assertFalse(manager.isConnected(MAC));
    }
}
