/*
 * Drives DeviceScanner and AutoDeviceConnector under Robolectric against a BleDeviceStandIn
 * peripheral that has a write and a notify characteristic, and checks what their listeners report.
 * setUp creates a fresh device and connector for each test and sends connection-state, failure,
 * notification and command-result callbacks into the events list as short strings. Each test then
 * checks that list, either its exact content or single entries in it. Connector work runs off the
 * test thread, so tests advance the main looper with LorrovelFixture.pumpUntil until the state
 * they wait for appears.
 */
package cn.lorrovel.bluetoothle.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import cn.lorrovel.bluetoothle.BluetoothLeApp;
import cn.lorrovel.bluetoothle.connector.listener.OnConnectListener;
import cn.lorrovel.bluetoothle.connector.listener.SimpleOperationListener;
import cn.lorrovel.bluetoothle.scanner.DeviceFilter;
import cn.lorrovel.bluetoothle.scanner.DeviceScanner;
import cn.lorrovel.bluetoothle.scanner.ScanDeviceWrapper;
import cn.lorrovel.bluetoothle.scanner.ScannerListener;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AutoDeviceConnectorTest {

    private static final UUID SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fee2-0000-1000-8000-00805f9b34fb");

    /**
     * A CopyOnWriteArrayList because callbacks may add entries from other threads while the test
     * thread reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private BleDeviceStandIn standIn;
    private AutoDeviceConnector connector;

    @Before
    public void setUp() throws Exception {
        // Must run before the scanner or connector is built: it enables the shadow adapter and
        // clears BluetoothLeApp's static state left by earlier tests.
        LorrovelFixture.initBluetooth();
        // A new address each test keeps connectors cached by address from carrying over; the
        // answer rule is what makes the notification test see the value {0x01, 0x2A} on NOTIFY.
        standIn = new BleDeviceStandIn("Band", LorrovelFixture.nextAddress(), new byte[]{2, 1, 6}, -60)
                .characteristic(SERVICE, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(SERVICE, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .answer(WRITE, new byte[]{0x01}, NOTIFY, new byte[]{0x01, 0x2A});
        connector = new AutoDeviceConnector(RuntimeEnvironment.getApplication());
        connector.setOnConnectListener(new OnConnectListener() {
            @Override
            public void onConnectStateChanged(ConnectState state, boolean close, boolean canAutoConnect) {
                // Only DISCONNECTED adds close and canAutoConnect, so a lost link shows as
                // "DISCONNECTED/false/true": not closed by the caller and still eligible for
                // automatic reconnection.
                events.add(state + (state == ConnectState.DISCONNECTED ? "/" + close + "/" + canAutoConnect : ""));
            }

            @Override
            public void onConnectFailed(ConnectError error) {
                events.add("failed " + error);
            }
        });
        connector.setOnOperationListener(new SimpleOperationListener() {
            @Override
            public void onCharacteristicChanged(BluetoothGattCharacteristic cha, byte[] value) {
                // Records only the second byte, so the notified value {0x01, 0x2A} is logged as
                // "changed 42".
                events.add("changed " + value[1]);
            }

            @Override
            public void onCommandResult(int state, Command command) {
                // Logged as "result <state> <command type>", e.g. "result 0 2" for a successful
                // write.
                events.add("result " + state + " " + command.getCommandType());
            }
        });
    }

    @Test
    public void scannerReportsFilteredDevicesAndStopsAfterItsPeriod() throws Exception {
        DeviceScanner scanner = BluetoothLeApp.getDeviceScanner();
        scanner.addScannerListener(new ScannerListener() {
            @Override
            public void onScan(ScanDeviceWrapper device) {
                events.add("scan " + device.getDevice().getName() + " " + device.getRssi());
            }

            @Override
            public void onStop() {
                events.add("stop");
            }
        }, new DeviceFilter() {
            @Override
            public boolean accept(ScanDeviceWrapper device) {
                return "Band".equals(device.getDevice().getName());
            }
        });
        // With a 3000 ms period the scan should end by itself once the virtual clock passes 3000
        // ms, which is what produces the "stop" entry.
        scanner.setScanPeriods(3000);
        assertTrue(scanner.start());
        standIn.advertise();
        // Named "Other", so the filter rejects it and it never reaches onScan.
        new BleDeviceStandIn("Other", LorrovelFixture.nextAddress(), new byte[0], -70).advertise();
        // Advancing exactly one period delivers the advertisement and the stop. The list must then
        // hold just the accepted device with its -60 RSSI, followed by "stop".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("[scan Band -60, stop]", events.toString());
        assertFalse(scanner.isScanning());
    }

    @Test
    public void connectsDiscoversAndReconnectsAfterTheLinkIsLost() throws Exception {
        connector.connect(standIn.device());
        LorrovelFixture.pumpUntil(() -> connector.isReady());
        // Kept so the reconnection can be recognised by a different BluetoothGatt instance.
        BluetoothGatt first = standIn.gatt();

        shadowOf(first).notifyDisconnection(standIn.device().getAddress());
        // isReady alone may still be true before the disconnection is handled, so the wait also
        // requires a new BluetoothGatt.
        LorrovelFixture.pumpUntil(() -> connector.isReady() && standIn.gatt() != first);

        assertNotSame(first, standIn.gatt());
        // Expected order: one full connect, a remote disconnect that is not a close and allows
        // auto-connect, then a second full connect without any new connect call.
        assertEquals("[CONNECTING, CONNECTED, SERVICES_DISCOVERED, DISCONNECTED/false/true,"
                + " CONNECTING, CONNECTED, SERVICES_DISCOVERED]", events.toString());
    }

    @Test
    public void queuedCommandsReportTheirResultsAndNotifications() throws Exception {
        connector.connect(standIn.device());
        LorrovelFixture.pumpUntil(() -> connector.isReady());
        // The synchronous call returns 0 once notifications are on. This must happen before the
        // write so that the answer on NOTIFY is delivered.
        assertEquals(0, connector.sendCommandSync(new Command(Command.ENABLE_NOTIFY, SERVICE, NOTIFY, null)));

        assertTrue(connector.sendCommand(new Command(Command.WRITE_CHARACTERISTIC, SERVICE, WRITE, new byte[]{0x01, 0x05})));
        // The random UUID is not on the device, so this read is expected to end as "result 257 1",
        // 257 being BluetoothGatt.GATT_FAILURE.
        assertTrue(connector.sendCommand(new Command(Command.READ_CHARACTERISTIC, SERVICE, UUID.randomUUID(), null)));
        LorrovelFixture.pumpUntil(() -> events.contains("changed 42") && events.contains("result 257 1"));

        assertTrue(events.contains("result 0 2"));
        // The failing read must not cause a second write: exactly one write reaches WRITE.
        assertEquals(1, standIn.writes(WRITE).size());
    }

    @Test
    public void aCommandStillQueuedAtItsTimeoutIsReportedAndNotSent() throws Exception {
        connector.connect(standIn.device());
        LorrovelFixture.pumpUntil(() -> connector.isReady());
        final CountDownLatch release = new CountDownLatch(1);
        // Blocks the thread behind sendHandler so the next command stays queued while its timeout
        // runs.
        connector.deviceConnector.sendHandler.post(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Command command = new Command(Command.WRITE_CHARACTERISTIC, SERVICE, WRITE, new byte[]{0x01});
        command.setTimeout(1000);
        assertTrue(connector.sendCommand(command));
        // Moves the main looper's clock to the 1000 ms timeout while the send thread is still
        // blocked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The send thread is released only after the timeout has fired, so the queued command
        // should be dropped and reported with GATT_TIMEOUT, command type 2.
        release.countDown();
        LorrovelFixture.pumpUntil(() -> events.contains("result " + AutoDeviceConnector.GATT_TIMEOUT + " 2"));

        assertTrue(standIn.writes(WRITE).isEmpty());
    }
}
