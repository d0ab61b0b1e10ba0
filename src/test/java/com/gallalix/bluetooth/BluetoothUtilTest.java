package com.gallalix.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import cn.lorrovel.bluetoothle.connector.LorrovelFixture;

import com.gallalix.intf.BLEDevConnectedResultCB;
import com.gallalix.intf.BlueConverConnectedCB;
import com.gallalix.intf.BlueConverScanDevResultCB;
import com.gallalix.intf.BluetoothScanDevicesCB;
import com.gallalix.intf.ReadCharCallBack;
import com.zendatro.bleutil.BLEcommend;
import com.zendatro.bleutil.BLEstr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The converter box client: discover the box, connect over SPP, scan BLE devices through it, connect one, read and write. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothUtilTest {

    /**
     * Its short form fff2 is the second characteristic set up in setUp, whose value {0x44, 0x0E}
     * the read must return.
     */
    private static final UUID TEMPERATURE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * A thread-safe list, since callbacks may arrive on threads other than the one that checks the
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private ConverterBoxFixture box;
    private BluetoothUtil util;

    /** A LinkTop advert (name, then battery and 36.52 °C), padded to the box's 29-byte segment. */
    private static byte[] advert() {
        // The name structure fills bytes 0 to 10 and the manufacturer structure bytes 11 to 16;
        // the zero bytes that remain pad the record to 29.
        byte[] record = new byte[29];
        byte[] name = "LinkTC-01".getBytes();
        // The length byte counts the type byte plus the name, so 1 + 9 = 10 for LinkTC-01.
        record[0] = (byte) (name.length + 1);
        // 0x09 is the complete-local-name type, which is why the scan reports LinkTC-01 as the
        // device name.
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        int i = name.length + 2;
        // Length 5 covers the 0xFF manufacturer-data type and four data bytes; the last two, read
        // little-endian, give 0x0E44 = 3652, the temperature the scan result reports.
        byte[] manufacturer = {5, (byte) 0xFF, 0x01, 90, (byte) 0x44, 0x0E};
        System.arraycopy(manufacturer, 0, record, i, manufacturer.length);
        return record;
    }

    @Before
    public void setUp() throws Exception {
        // Runs first, so the box and the new util both use the adapter it sets up.
        LorrovelFixture.initBluetooth();
        box = new ConverterBoxFixture(advert())
                .characteristic(0xfff1, 0x12, new byte[]{0})
                .characteristic(0xfff2, 0x15, new byte[]{0x44, 0x0E});
        // the util is a static singleton holding the adapter: a fresh one for this test's adapter
        Constructor<BluetoothUtil> fresh = BluetoothUtil.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        Field instance = BluetoothUtil.class.getDeclaredField("util");
        instance.setAccessible(true);
        // A null target sets the static field, so instance() then returns this new object rather
        // than one an earlier test left with its old adapter.
        instance.set(null, fresh.newInstance());
        util = BluetoothUtil.instance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void discoversTheBox() {
        util.doDiscovery(new BluetoothScanDevicesCB() {
            public void scanResult(String name, String address, int rssi) {
                events.add(name + " " + address + " " + rssi);
            }

            public void scanEnd() {
                events.add("end");
            }
        });
        box.box.advertise();
        // The discovery-finished broadcast is what leads to scanEnd; idle() then runs the
        // receivers queued on the main looper.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // Unregisters the receivers before the check, so they do not stay registered after the
        // test.
        util.unregister();
        // The name reported is the box's own rather than the advert's LinkTC-01, with an RSSI of
        // -45.
        assertEquals(Arrays.asList("Health Monitor 01 " + box.box.device().getAddress() + " -45", "end"), events);
    }

    @Test
    public void scansConnectsReadsAndWritesThroughTheBox() throws Exception {
        util.connectToBlueConver(box.box.device().getAddress(), new BlueConverConnectedCB() {
            public void connecting() {
                events.add("connecting");
            }

            public void connResult(boolean flag) {
                events.add("box " + flag);
            }

            public void connLost() {
                events.add("lost");
            }
        });
        box.pumpUntil(() -> events.contains("box true"));

        // Clears the box connection events, so the scan assertion sees only scan callbacks.
        events.clear();
        util.startScanDevices(new BlueConverScanDevResultCB() {
            public void getResult(String deviceName, String deviceAddress, int temperature) {
                events.add(deviceName + " " + deviceAddress + " " + temperature);
            }

            public void getRsp(byte[] bs) {
                events.add("scanning");
            }

            public void getByteRuselt(byte[] bs) {
            }

            public void isBLEScanEND() {
                events.add("end");
            }

            public void isNoBLEDevice(boolean bool) {
                events.add("none");
            }
        });
        box.pumpUntil(() -> events.contains("end"));
        // getRsp comes first, then one result with the advert's name, the thermometer address and
        // 3652, then the end.
        assertEquals(Arrays.asList("scanning", "LinkTC-01 " + ConverterBoxFixture.THERMOMETER + " 3652", "end"), events);

        events.clear();
        util.connectToDevices(ConverterBoxFixture.THERMOMETER, new BLEDevConnectedResultCB() {
            public void connResult(boolean flag) {
                events.add("device " + flag);
            }

            public void getByteRuselt(byte[] bytes) {
            }

            public void getRsp(byte[] bs) {
            }
        });
        box.pumpUntil(() -> events.contains("device true"));

        // A one-element array lets the anonymous callback hand back the bytes it gets.
        final byte[][] read = new byte[1][];
        util.read(BLEstr.CST_SERVICE_UUID, TEMPERATURE, new ReadCharCallBack() {
            public void getRsp(byte[] bs) {
            }

            public void getByteRuselt(byte[] bs) {
                read[0] = bs;
            }
        });
        box.pumpUntil(() -> read[0] != null);
        assertArrayEquals(new byte[]{0x44, 0x0E}, read[0]);

        util.connConfirm();
        // Waits until CMD_CONFIRM has been written to the characteristic at handle 0x12, the fff1
        // one from setUp.
        box.pumpUntil(() -> Arrays.equals(BLEcommend.CMD_CONFIRM, box.values.get(0x12)));
        // every per-device command starts with the connection handle the connect event gave
        byte[] write = box.commands.get(box.commands.size() - 1);
        // Compared byte for byte with the last command the box logged, so any change to the
        // command framing fails here.
        assertArrayEquals(new byte[]{11, 0x21, 0x00, 0x12, 0x00, 1, 1}, write);
        assertTrue(events.contains("device true"));
        util.disconnectConver();
    }

    @Test
    public void aDeviceThatRefusedTheConnectionIsLeftWithoutCommands() throws Exception {
        util.connectToBlueConver(box.box.device().getAddress(), new BlueConverConnectedCB() {
            public void connecting() {
            }

            public void connResult(boolean flag) {
                events.add("box " + flag);
            }

            public void connLost() {
            }
        });
        box.pumpUntil(() -> events.contains("box true"));
        util.startScanDevices(new BlueConverScanDevResultCB() {
            public void getResult(String deviceName, String deviceAddress, int temperature) {
            }

            public void getRsp(byte[] bs) {
            }

            public void getByteRuselt(byte[] bs) {
            }

            public void isBLEScanEND() {
                events.add("end");
            }

            public void isNoBLEDevice(boolean bool) {
            }
        });
        box.pumpUntil(() -> events.contains("end"));
        // An address the scan never reported, so the connection attempt ends in connResult(false).
        String other = "66:55:44:33:22:11";
        util.connectToDevices(other, new BLEDevConnectedResultCB() {
            public void connResult(boolean flag) {
                events.add("device " + flag);
            }

            public void getByteRuselt(byte[] bytes) {
            }

            public void getRsp(byte[] bs) {
            }
        });
        box.pumpUntil(() -> events.contains("device false"));
        // The number of commands the box has logged so far; the calls below must add none.
        int sent = box.commands.size();

        util.disConnectDevices(other);
        util.setRSSIEnable(true, null);
        util.read(BLEstr.CST_SERVICE_UUID, TEMPERATURE, null);
        // Gives the box a chance to handle whatever these calls queued before the count is
        // compared.
        box.pumpUntil(() -> true);
        assertEquals(sent, box.commands.size());
        util.disconnectConver();
    }
}
