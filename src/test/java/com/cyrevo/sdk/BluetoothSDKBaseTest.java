package com.cyrevo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;

import com.cyrevo.sdk.bt.le.LeBluetoothConnector;
import com.cyrevo.sdk.bt.spp.SppBluetoothConnector;
import com.dallavan.hcn.pub.stub.BleDeviceStandIn;

import cn.lorrovel.bluetoothle.connector.LorrovelFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSDKBaseTest {

    /**
     * The length byte 0x05 matches the five bytes, and the last byte 0x09 is reported as "user 9".
     */
    private static final byte[] USER = {0x41, 0x05, 0x06, 0x15, 0x09};
    /**
     * Flag 0x01 and weight 0x3200 = 12800 units of 5 g give the "weight 1 64.0" event; STABLE
     * differs only in flag 0x00 and 0x32C8.
     */
    private static final byte[] MOVING = {0x41, 0x07, 0x06, 0x20, 0x01, 0x32, 0x00};
    /** stable, 13000 x 5 g = 65 kg */
    private static final byte[] STABLE = {0x41, 0x07, 0x06, 0x20, 0x00, 0x32, (byte) 0xC8};
    /** user 9, time, 65 kg, fat 21.5 %, water 55.2 % */
    private static final byte[] BODY_1 = {0x41, 0x11, 0x06, 0x21, 0x00, 0x01, 0x09, 0x00, 0x00, 0x00, 0x3C,
            0x32, (byte) 0xC8, 0x00, (byte) 0xD7, 0x02, 0x28};
    /** muscle 44.1 %, bone 2.8 kg, bmr 1580, visceral fat 8, body age 29 */
    private static final byte[] BODY_2 = {0x41, 0x0E, 0x06, 0x21, 0x00, 0x02, 0x00, 0x01, (byte) 0xB9, 0x1C,
            0x06, 0x2C, 0x08, 0x1D};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks append to this list while the test polls it through pumpUntil, so a copy-on-write
     * list lets both proceed without locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private BluetoothSDKBase sdk;

    private final BTStatusListener status = new BTStatusListener() {
        public void onConnectFailed() {
            events.add("failed");
        }

        public void onConnectStart() {
            events.add("start");
        }

        public void onConnectSuccess(String name, String address) {
            events.add("connected " + name);
        }

        public void onConnecting() {
            events.add("connecting");
        }

        public void onDisconnected() {
            events.add("disconnected");
        }

        public void onReadWriteStatus(boolean isCanRead, boolean isCanWrite) {
            events.add("rw " + isCanRead + " " + isCanWrite);
        }

        // The scan callbacks record nothing, so events holds only connection, read/write and data
        // events.
        public void onScanEnd(boolean success) {
        }

        public void onScanStart() {
        }
    };

    private final IDataListener data = new ADataListener() {
        @Override
        public void onScaleUser(int user) {
            events.add("user " + user);
        }

        @Override
        public void onNotificationWeight(int flag, float weight) {
            events.add("weight " + flag + " " + weight);
        }

        // BODY_1 and BODY_2 together yield a single event, e.g. fat 0x00D7 = 215 gives 21.5 and
        // muscle 0x01B9 = 441 gives 44.1.
        @Override
        public void onNotificationBodyInfo(BodyInfo info) {
            events.add("body " + info.userId + " " + info.weight + " " + info.fat + " " + info.water + " " + info.muscle
                    + " " + info.bone + " " + info.bmr + " " + info.inFat + " " + info.bodyAge);
        }
    };

    @Before
    public void setUp() throws Exception {
        LorrovelFixture.initBluetooth();
        ServiceController<BluetoothManagerService> service = Robolectric.buildService(BluetoothManagerService.class).create();
        // Maps the service's component to its own binder so bindService connects in-process; the
        // connection is delivered later, hence the pump until bluetoothManagerService is set.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothManagerService.class),
                service.get().onBind(null));
        sdk = new BluetoothSDKBase(app, status, data);
        assertTrue(sdk.bindService());
        LorrovelFixture.pumpUntil(() -> sdk.bluetoothManagerService != null);
    }

    private BleDeviceStandIn connectLe(byte[]... answers) throws Exception {
        String address = LorrovelFixture.nextAddress();
        // A write beginning with the user-setting prefix is answered with USER, MOVING, STABLE and
        // BODY_1 as notifications, and the body part 1 write with BODY_2.
        BleDeviceStandIn scale = new BleDeviceStandIn(BluetoothManagerService.HARD_NAME_01, address, new byte[]{2, 1, 6}, -50)
                .characteristic(LeBluetoothConnector.SERVICE_UUID, LeBluetoothConnector.NOTIFY_UUID,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(LeBluetoothConnector.SERVICE_UUID, LeBluetoothConnector.WRITE_UUID,
                        BluetoothGattCharacteristic.PROPERTY_WRITE)
                .answer(LeBluetoothConnector.WRITE_UUID, new byte[]{0x41, 0x08, 0x05, 0x15}, LeBluetoothConnector.NOTIFY_UUID,
                        USER, MOVING, STABLE, BODY_1)
                .answer(LeBluetoothConnector.WRITE_UUID, new byte[]{0x41, 0x05, 0x05, 0x21, 0x01},
                        LeBluetoothConnector.NOTIFY_UUID, BODY_2);
        assertTrue(sdk.connectBT(BluetoothManagerService.HARD_NAME_01, address));
        // Returns only once reads and writes are both reported possible, so the test's first
        // command goes to a ready link.
        LorrovelFixture.pumpUntil(() -> events.contains("rw true true"));
        return scale;
    }

    @Test
    public void bleScaleWeighsAVisitorAndReportsWeightAndBodyComposition() throws Exception {
        BleDeviceStandIn scale = connectLe();
        assertTrue(sdk.isConnectedBT());
        sdk.weightVisitorMan(175, 30);
        // Eight events: the four of connecting, then the user, two weights and one body event
        // built from both body frames.
        LorrovelFixture.pumpUntil(() -> events.size() == 8);

        assertEquals("[start, connecting, connected " + BluetoothManagerService.HARD_NAME_01 + ", rw true true, user 9,"
                + " weight 1 64.0, weight 0 65.0, body 9 65.0 21.5 55.2 44.1 2.8 1580 8 29]", events.toString());
        List<byte[]> writes = scale.writes(LeBluetoothConnector.WRITE_UUID);
        // The visitor's 175 and 30 appear in reverse order after the user byte 0x09; write 2 is
        // not checked.
        assertArrayEquals(new byte[]{0x41, 0x08, 0x05, 0x15, 0x09, 0x00, 30, (byte) 175}, writes.get(0));
        assertArrayEquals(new byte[]{0x41, 0x04, 0x05, 0x20}, writes.get(1));
        // The two body writes carry 0x01 and 0x02, the part numbers found at byte 5 of BODY_1 and
        // BODY_2.
        assertArrayEquals(new byte[]{0x41, 0x05, 0x05, 0x21, 0x01}, writes.get(3));
        assertArrayEquals(new byte[]{0x41, 0x05, 0x05, 0x21, 0x02}, writes.get(4));

        sdk.disconnectBT();
        LorrovelFixture.pumpUntil(() -> events.contains("disconnected"));
        assertFalse(sdk.isConnectedBT());
    }

    @Test
    public void framesWithAWrongLengthByteAreDroppedAndAnUnknownScaleIsRefused() throws Exception {
        BleDeviceStandIn scale = connectLe();
        events.clear();
        // This frame's length byte says 9 but it holds 7 bytes, and the next frame has only 3
        // bytes; neither adds an event, so the only event comes from STABLE.
        scale.sendNotification(LeBluetoothConnector.NOTIFY_UUID, new byte[]{0x41, 0x09, 0x06, 0x20, 0x00, 0x32, (byte) 0xC8});
        scale.sendNotification(LeBluetoothConnector.NOTIFY_UUID, new byte[]{0x41, 0x03, 0x06});
        scale.sendNotification(LeBluetoothConnector.NOTIFY_UUID, STABLE);
        LorrovelFixture.pumpUntil(() -> !events.isEmpty());

        assertEquals("[weight 0 65.0]", events.toString());
        // A name other than the service's hardware names makes connectBT return false.
        assertFalse(sdk.connectBT("other scale", LorrovelFixture.nextAddress()));
    }

    @Test
    public void sppScaleFramesAreCutFromTheStreamAndAcknowledged() throws Exception {
        String address = LorrovelFixture.nextAddress();
        // Names the device as the SPP scale before the connect, which is then made by that name.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setName(BluetoothManagerService.HARD_NAME_02);
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .createRfcommSocketToServiceRecord(SppBluetoothConnector.SPP_UUID);
        assertTrue(sdk.connectBT(BluetoothManagerService.HARD_NAME_02, address));
        LorrovelFixture.pumpUntil(() -> events.contains("rw true true"));

        byte[] stream = new byte[USER.length + STABLE.length];
        System.arraycopy(USER, 0, stream, 0, USER.length);
        System.arraycopy(STABLE, 0, stream, USER.length, STABLE.length);
        // Splitting at 8 puts all 5 USER bytes and the first 3 STABLE bytes in one write and the
        // last 4 in the next, so the connector must keep a partial frame until the bytes its
        // length byte calls for have arrived.
        shadowOf(socket).getInputStreamFeeder().write(stream, 0, 8);
        shadowOf(socket).getInputStreamFeeder().write(stream, 8, stream.length - 8);
        LorrovelFixture.pumpUntil(() -> events.contains("weight 0 65.0"));

        assertTrue(events.contains("user 9"));
        byte[] ack = new byte[4];
        InputStream written = shadowOf(socket).getOutputStreamSink();
        // The first four bytes the app wrote are the weight acknowledgement, so nothing was
        // written before it.
        assertEquals(4, written.read(ack));
        assertArrayEquals(new byte[]{0x41, 0x04, 0x05, 0x20}, ack);
    }
}
