/*
 * Drives MegaBleClient against a BleDeviceStandIn ring, whose GATT table and scripted
 * write-to-indication answers take the place of the ring's firmware. The shared callback turns
 * every event into a short string in events and puts device, live and sync payloads into results.
 * Each test calls the client, pumps the main looper with pumpUntil until the expected event
 * appears, and then checks the order of events and the exact frames the client wrote, read back
 * through ring.writes. One test binds without a token and goes on to user info and live SpO2 and
 * pulse. The other binds with a token and syncs stored monitor data.
 */
package io.mega.megablelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;

import io.mega.megablelib.model.MegaBleDevice;
import io.mega.megablelib.model.MegaBleLive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SpO2 ring on the device stand-in: binding, device info, live SpO2 and pulse, stored data. */
@RunWith(RobolectricTestRunner.class)
public class MegaBleClientTest {

    private static final String MAC = "C0:00:00:00:14:01";
    private static final int PROPS_WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;

    /**
     * Copy-on-write lists let pumpUntil and the assertions read them while callbacks are still
     * being added, without a ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Payloads are stored in arrival order, so after binding, index 0 always holds the device-info
     * string and later payloads start at index 1.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private BleDeviceStandIn ring;
    private MegaBleClient client;

    /**
     * Every callback adds one string to events; only device info, live data and monitor data also
     * add a payload to results.
     */
    private final MegaBleCallback callback = new MegaBleCallback() {
        public void onConnectionStateChange(boolean connected, MegaBleDevice device) {
            events.add("connected " + connected);
        }

        public void onStart() {
            events.add("start");
        }

        public void onError(int status) {
            events.add("error " + status);
        }

        public void onTokenReceived(String token) {
            events.add("token " + token);
        }

        public void onKnockDevice() {
            events.add("knock");
        }

        public void onDeviceInfoReceived(MegaBleDevice device) {
            events.add("info");
            results.add(device.toString());
        }

        public void onSetUserInfo() {
            events.add("userInfo");
        }

        public void onIdle() {
            events.add("idle");
        }

        public void onOperationStatus(int status) {
            events.add("status " + status);
        }

        public void onLiveDataReceived(MegaBleLive live) {
            events.add("live");
            results.add(live.toString());
        }

        public void onBatteryChanged(int value, int status) {
            events.add("battery " + value + " " + status);
        }

        public void onRssiReceived(int rssi) {
            events.add("rssi " + rssi);
        }

        public void onSyncingDataProgress(int progress) {
            events.add("progress " + progress);
        }

        public void onSyncMonitorDataComplete(byte[] data) {
            events.add("monitor data");
            results.add(data);
        }

        public void onReadyToDfu() {
            events.add("dfu");
        }
    };

    @Before
    public void setUp() {
        // Turns the shadow default adapter on before any connect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The standard GAP (0x1800), GATT (0x1801) and Device Information (0x180A) services are
        // declared next to the ring's own ROOT service. The answer lines script the indication the
        // ring sends back for the 0xE0, 0xE3 and 0xED writes.
        ring = new BleDeviceStandIn("MegaRing", MAC, new byte[]{2, 1, 6}, -60)
                .characteristic(uuid16(0x1800), uuid16(0x2A00), BluetoothGattCharacteristic.PROPERTY_READ)
                .characteristic(uuid16(0x1801), uuid16(0x2A05), BluetoothGattCharacteristic.PROPERTY_INDICATE)
                .characteristic(uuid16(0x180A), uuid16(0x2A29), BluetoothGattCharacteristic.PROPERTY_READ)
                .characteristic(MegaBleConfig.ROOT, MegaBleConfig.WRITE, PROPS_WRITE)
                .characteristic(MegaBleConfig.ROOT, MegaBleConfig.WRITE_N, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
                .characteristic(MegaBleConfig.ROOT, MegaBleConfig.INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE)
                .characteristic(MegaBleConfig.ROOT, MegaBleConfig.NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(MegaBleConfig.ROOT, MegaBleConfig.READ, BluetoothGattCharacteristic.PROPERTY_READ)
                .answer(MegaBleConfig.WRITE, bytes(0xE0), MegaBleConfig.INDICATE, bytes(0xE0, 5, 0, 0x65, 0, 0, 0))
                .answer(MegaBleConfig.WRITE, bytes(0xE3), MegaBleConfig.INDICATE, bytes(0xE3, 1, 0))
                .answer(MegaBleConfig.WRITE, bytes(0xED), MegaBleConfig.INDICATE, bytes(0xED, 1, 0));
        // hardware 2.1, firmware 1.4.7, bootloader 1.0, serial 0A0B0C0D0E0F, running
        ring.setValue(MegaBleConfig.READ, bytes(2, 1, 1, 4, 7, 1, 0, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 1));
        // A fresh client for each test, reporting to this test's callback and lists.
        client = new MegaBleClient(RuntimeEnvironment.getApplication(), callback);
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the client is always disconnected.
        client.disConnect();
    }

    @Test
    public void bindsAndReadsLiveSpo2AndPulse() throws Exception {
        // bind without token: the ring gives the token 1,2,3,4,5,6
        ring.answer(MegaBleConfig.WRITE, bytes(0xB0), MegaBleConfig.INDICATE, bytes(0xB0, 8, 0, 0, 1, 2, 3, 4, 5, 6));
        // connectAndBind waits at each step, so all six binding events are in when it returns.
        connectAndBind();
        assertEquals(Arrays.asList("connected true", "start", "token 1,2,3,4,5,6", "info", "userInfo", "idle"), events);
        assertEquals("MegaBleDevice{name='MegaRing', mac='" + MAC + "', hwVer='2.1', fwVer='1.4.7', blVer='1.0',"
                + " sn='0A0B0C0D0E0F', isRunning=true, otherInfo=''}", results.get(0));
        // Index 2 is the third frame written to WRITE. After 0xE3 and 5, its expected bytes carry
        // the five setUserInfo arguments, 35, 60, 170, 1 and 0, in call order.
        byte[] userInfo = ring.writes(MegaBleConfig.WRITE).get(2);
        assertArrayEquals(bytes(0xE3, 5, 35, 60, 170, 1, 0), userInfo);

        events.clear();
        client.toggleLive(true);
        // The test waits for "status 0" after the ring's scripted 0xED indication before it checks
        // the live toggle frame.
        pumpUntil(() -> events.contains("status 0"));
        assertArrayEquals(bytes(0xED, 2, 0, 1), last(MegaBleConfig.WRITE));
        // Three notifications but only two new events are expected: the first must give the live
        // reading (97, 68, 1 in results), the 0xD2 one battery 80 with status 0, and the last one
        // nothing.
        ring.sendNotification(MegaBleConfig.NOTIFY, bytes(0xED, 4, 0, 97, 68, 1));
        ring.sendNotification(MegaBleConfig.NOTIFY, bytes(0xD2, 2, 0, 80, 0));
        ring.sendNotification(MegaBleConfig.NOTIFY, bytes(0xED, 2, 0, 96));
        assertEquals(Arrays.asList("status 0", "live", "battery 80 0"), events);
        // Index 1, because index 0 holds the device info from binding.
        assertEquals("MegaBleLive{spo2=97, pr=68, status=1}", results.get(1));
    }

    @Test
    public void bindsAgainWithTheTokenAndSyncsStoredMonitorData() throws Exception {
        // The bind answer is keyed by the leading bytes of the token bind frame checked below; the
        // 0xEB answer serves the end of syncData.
        ring.answer(MegaBleConfig.WRITE, bytes(0xB0, 9, 1, 1, 2, 3, 4, 5, 6), MegaBleConfig.INDICATE, bytes(0xB0, 2, 0, 1))
                .answer(MegaBleConfig.WRITE, bytes(0xEB), MegaBleConfig.INDICATE, bytes(0xEB, 1, 0));
        client.connect(MAC, "MegaRing");
        pumpUntil(() -> events.contains("start"));
        client.startWithToken("1,2,3,4,5,6", "11");
        pumpUntil(() -> events.contains("userInfo"));
        // The expected frame is 0xB0, then 9, then 1, the six token bytes and the characters '1'
        // and '1' of the second argument: 1 + 6 + 2 = 9 bytes after the length.
        assertArrayEquals(bytes(0xB0, 9, 1, 1, 2, 3, 4, 5, 6, '1', '1'), ring.writes(MegaBleConfig.WRITE).get(0));

        events.clear();
        client.syncData();
        pumpUntil(() -> events.contains("status 0"));
        ring.sendNotification(MegaBleConfig.INDICATE, bytes(0xEF, 5, 0, 0, 0, 0, 5));
        ring.sendNotification(MegaBleConfig.NOTIFY, bytes(0, 10, 20, 30));
        ring.sendNotification(MegaBleConfig.NOTIFY, bytes(1, 40, 50, 60));
        // Progress goes 0, then 60 after the first packet's three bytes (3 of 5), then 100 once
        // five bytes are in.
        assertEquals(Arrays.asList("status 0", "progress 0", "progress 60", "progress 100", "monitor data"), events);
        // The 60 of the second packet lies beyond the five expected bytes and is left out; index
        // 1, because index 0 is the device info.
        assertArrayEquals(bytes(10, 20, 30, 40, 50), (byte[]) results.get(1));
        // After the data is complete, the test expects one frame on the no-response characteristic
        // and a 0xEB frame naming 0xEF on WRITE.
        assertArrayEquals(bytes(0xEF, 1, 0), last(MegaBleConfig.WRITE_N));
        assertArrayEquals(bytes(0xEB, 1, 0xEF), last(MegaBleConfig.WRITE));
    }

    /**
     * Each call waits for the callback the previous one should produce, so user info is sent only
     * once binding has reported "userInfo".
     */
    private void connectAndBind() throws Exception {
        client.connect(MAC, "MegaRing");
        pumpUntil(() -> events.contains("start"));
        client.startWithoutToken("Pixel", "11");
        pumpUntil(() -> events.contains("userInfo"));
        client.setUserInfo((byte) 35, (byte) 60, (byte) 170, (byte) 1, (byte) 0);
        pumpUntil(() -> events.contains("idle"));
    }

    private byte[] last(UUID characteristic) {
        List<byte[]> writes = ring.writes(characteristic);
        // Throws IndexOutOfBoundsException if nothing was written to that characteristic.
        return writes.get(writes.size() - 1);
    }

    private static UUID uuid16(int id) {
        // Builds the full UUID from a 16-bit id on the Bluetooth base UUID: 0x2A00 gives
        // 00002a00-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            // The cast keeps the low 8 bits, so values above 127 wrap: 0xE0 is stored as -32.
            b[i] = (byte) values[i];
        }
        return b;
    }

    private void pumpUntil(Callable<Boolean> condition) throws Exception {
        // The 20-second deadline is wall-clock time, not looper time, so a condition that is never
        // met fails after about 20 real seconds and lists the events seen.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached: " + events);
            }
            // Each turn advances the main looper by 50 ms of virtual time and runs what falls due,
            // then sleeps 5 real ms so work on other threads can move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}
