/*
 * Exercises SmartBle against a BleDeviceStandIn watch whose canned msgpack replies are matched to
 * request prefixes on the RX_TX characteristic. Every test starts from the connection made in
 * connect() and ends with close(), because the SmartBle singleton lives on between tests. Results
 * and failures from the connection listener and from each Future land in the shared events list.
 * Tests drain that list in order with await(), so each assertion reads the next thing that
 * happened. Paged history replies come from history(), which answers page 0 with a header and page
 * 1 with the records under test.
 */
package com.alvalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.msgpack.value.ValueFactory.newArray;
import static org.msgpack.value.ValueFactory.newBinary;
import static org.msgpack.value.ValueFactory.newInteger;
import static org.msgpack.value.ValueFactory.newMap;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.alvalin.blecore.exception.BleException;
import com.alvalin.blecore.listener.AConnectionListener;
import com.alvalin.blecore.model.BluetoothLeDevice;
import com.alvalin.future.FailCallback;
import com.alvalin.future.Future;
import com.alvalin.future.SuccessCallback;
import com.alvalin.protocal.AlvalinDeviceProtocal;
import com.alvalin.protocal.exception.NoDataException;
import com.alvalin.protocal.model.health.History;
import com.alvalin.protocal.model.health.StepsInfo;
import com.alvalin.protocal.model.sport.RunningHistory;
import com.alvalin.protocal.model.sport.SportsHistory;
import com.dallavan.hcn.pub.stub.BleDeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.core.MessagePack;
import org.msgpack.value.Value;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** The smart watch: connect, time, steps, sports, heart-rate and sleep history (msgpack), on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmartBleTest {
    private static final UUID SERVICE = UUID.fromString("e0262760-08c2-11e1-9073-0e8ac72e1980");
    private static final UUID RX_TX = UUID.fromString("e0262760-08c2-11e1-9073-0e8ac72e1981");
    private static final UUID NOTIFY = UUID.fromString("e0262760-08c2-11e1-9073-0e8ac72e1982");
    /**
     * Base timestamp used both as the start of each history request and as the timestamp the watch
     * sends back in the page-0 header, so tests can compare it directly.
     */
    private static final int START = 1551744000;

    /**
     * Queue shared by the listener and by collect(). connect() removes its "connected" entry, so
     * each test starts with an empty list and consumes entries in arrival order.
     */
    private final List<Object> events = new ArrayList<>();
    private final AConnectionListener listener = new AConnectionListener() {
        @Override
        public void onConnecting() {
        }

        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onHardToConnect() {
        }

        @Override
        public void onConnectFailure(BleException exception) {
            events.add(exception);
        }

        @Override
        public void onMtuChanged(int mtu, int status) {
        }
    };
    /**
     * Rebuilt in every connect(), so replies registered in one test never answer another test's
     * requests.
     */
    private BleDeviceStandIn watch;

    @Before
    public void connect() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // RX_TX is both written and read, because requests and replies travel over the same
        // characteristic, as reply() registers them. NOTIFY only declares the notify property.
        watch = new BleDeviceStandIn("Alvalin W1", "A1:B2:C3:D4:E5:F6", null, -50)
                .characteristic(SERVICE, RX_TX, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ)
                .characteristic(SERVICE, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        SmartBle ble = SmartBle.getInstance();
        // the singleton outlives each test: listeners an earlier test (or the SDK's watch driver) left would answer too
        ReflectionHelpers.<Set<?>>getField(ble, "mListener").clear();
        ble.init(RuntimeEnvironment.getApplication());
        ble.registerListener(listener);
        ble.setBluetoothLeDevice(new BluetoothLeDevice(watch.device()));
        ble.connect();
        // One simulated second on the main looper is enough for the connect callbacks to run
        // before the connection is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("connected", events.remove(0));
        assertTrue(ble.isConnect());
    }

    @After
    public void close() {
        // Closing before unregistering still lets the listener see any close-time callbacks.
        // Idling afterwards flushes the posted work so it cannot spill into the next test.
        SmartBle.getInstance().close();
        SmartBle.getInstance().unregisterListener(listener);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The watch's reply {cmd: [items]} to requests whose msgpack bytes start with prefix. */
    private void reply(int cmd, byte[] prefix, Value... items) throws Exception {
        // The reply is a single-entry map from cmd to the item array, encoded with the protocol's
        // own encoder, so it parses the way a real watch reply would.
        watch.reply(RX_TX, prefix, RX_TX, AlvalinDeviceProtocal.encodeMsgPackValue(newMap(newInteger(cmd), newArray(items))));
    }

    /** A paged history: page 0 holds [START, 60], page 1 the given items. */
    private void history(int cmd, Value... page1) throws Exception {
        // The request prefix is a four-element msgpack array, 0x94, starting with cmd and page 0.
        // The header [0, 2, START, 60] is returned as page 0, and
        // rejectsEmptyHistoriesAndWrongReplies shows that changing the 2 to 1 makes the read fail
        // with NoDataException.
        reply(cmd, new byte[] {(byte) 0x94, (byte) cmd, 0}, newInteger(0), newInteger(2), newInteger(START), newInteger(60));
        // The page index 1 is put in front of the caller's items, so page 1 replies [1, item...]
        // to a two-element request, 0x92, of cmd and page 1.
        Value[] items = new Value[page1.length + 1];
        items[0] = newInteger(1);
        System.arraycopy(page1, 0, items, 1, page1.length);
        reply(cmd, new byte[] {(byte) 0x92, (byte) cmd, 1}, items);
    }

    /**
     * Both callbacks push into events, so a test awaits success or failure the same way and tells
     * them apart by type.
     */
    private <T> Future<T> collect(Future<T> future) {
        return future.success(new SuccessCallback<T>() {
            @Override
            public void onSuccess(T result) {
                events.add(result);
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Throwable e) {
                events.add(e);
            }
        });
    }

    /** Paged reads go through an AsyncTask: idle the main looper until the result is in. */
    private Object await() throws InterruptedException {
        // Polls for at most 2000 rounds of 5 ms, about ten seconds. If nothing arrives, remove(0)
        // throws IndexOutOfBoundsException and the test fails there.
        for (int i = 0; i < 2000 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return events.remove(0);
    }

    @Test
    public void writesTheTime() throws Exception {
        collect(SmartBle.getInstance().getProtocal().writeTime(START, 480));
        // A successful write completes with null. That null is still queued in events, so await()
        // returns it rather than timing out.
        assertEquals(null, await());
        // Only the first write is decoded, so the time command must be the first thing written
        // after connecting.
        Value written = MessagePack.newDefaultUnpacker(watch.writes(RX_TX).get(0)).unpackValue();
        assertEquals(newMap(newInteger(1), newArray(newInteger(START), newInteger(480))), written);
    }

    @Test
    public void disconnectAskedDuringACommandClosesTheLinkOnceItIsDone() throws Exception {
        collect(SmartBle.getInstance().getProtocal().writeTime(START, 480));
        // The stop is asked while the write is still pending. The write still succeeds, and the
        // fresh "connected" below shows the link was then released.
        SmartBle.getInstance().stopConnection();
        assertEquals(null, await());
        // the link is closed, so the watch can be connected again
        SmartBle.getInstance().connect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("connected", events.remove(0));
    }

    @Test
    public void readsTheStepsAndTheStepHistory() throws Exception {
        // The request prefix 0x91, 52 is a one-element array holding only the command. The reply
        // items map in order to the current-timezone steps (8000) and the Beijing-timezone steps
        // (7000).
        reply(52, new byte[] {(byte) 0x91, 52}, newInteger(8000), newInteger(7000), newInteger(START));
        // Step samples are 16-bit little-endian pairs. 10,0 gives 10, 0xff,0xff gives 65535, and
        // 0x2c,0x01 gives 44 + 256 = 300, which is the array asserted below.
        history(48, newBinary(new byte[] {10, 0, (byte) 0xff, (byte) 0xff, 0x2c, 0x01}));

        collect(SmartBle.getInstance().getProtocal().readStepsTarget());
        StepsInfo steps = (StepsInfo) await();
        assertEquals(8000, steps.getStepCurrentTimezone());
        assertEquals(7000, steps.getStepBeijinTimezone());

        collect(SmartBle.getInstance().getProtocal().readStepHistory(START, 3600, 0, null));
        History history = (History) await();
        assertEquals(START, history.timeStamp);
        assertEquals(60, history.intervel);
        assertArrayEquals(new int[] {10, 65535, 300}, history.getDataArray());
    }

    @Test
    public void readsEachSportsRecordOnce() throws Exception {
        Value running = newArray(newInteger(SportsHistory.PACE_SPORTS_RUNNING), newInteger(0), newInteger(START),
                newInteger(START + 1800), newInteger(5000), newInteger(1800), newInteger(320), newInteger(10),
                newInteger(6000), newInteger(140), newArray(), newArray());
        Value walk = newArray(newInteger(SportsHistory.PACE_SPORTS_WALK), newInteger(0), newInteger(START + 3600),
                newInteger(START + 5400), newInteger(2000), newInteger(1800), newInteger(90), newInteger(4),
                newInteger(3000), newInteger(100), newArray(), newArray());
        history(51, running, walk);

        collect(SmartBle.getInstance().getProtocal().readSportsHistory(START, 7200, 0, null));
        List<SportsHistory> sports = (List<SportsHistory>) await();
        // Two records go in and exactly two come out, so neither is duplicated. The walk, which
        // starts at START + 3600, comes first, and the running record comes second as a
        // RunningHistory with its distance of 5000.
        assertEquals(2, sports.size());
        assertEquals(START + 3600, sports.get(0).getStartTime());
        assertEquals(5000, ((RunningHistory) sports.get(1)).getDistance());
    }

    @Test
    public void readsTheHeartRateHistory() throws Exception {
        // Heart-rate samples are one unsigned byte each, so (byte) 180 is read back as 180, not as
        // a negative value.
        history(50, newBinary(new byte[] {72, 75, (byte) 180}));

        collect(SmartBle.getInstance().getProtocal().readHrmHistory(START, 180, 0, null));
        assertArrayEquals(new int[] {72, 75, 180}, ((History) await()).getDataArray());
        // The fourth request byte, 0xce, is the msgpack uint32 marker, which shows the start time
        // START is sent as the third array element after the command 50 and page 0.
        assertArrayEquals(new byte[] {(byte) 0x94, 50, 0, (byte) 0xce}, Arrays.copyOf(watch.writes(RX_TX).get(0), 4));
    }

    @Test
    public void readsTheSleepHistoryThroughTheQueue() throws Exception {
        history(49, newBinary(new byte[] {1, 2, 2, 3}));

        collect(SmartBle.getInstance().getHistoryCmdQueue().readSleepHistory(START, START + 240, 0, null));
        assertArrayEquals(new int[] {1, 2, 2, 3}, ((History) await()).getDataArray());
    }

    @Test
    public void rejectsEmptyHistoriesAndWrongReplies() throws Exception {
        reply(50, new byte[] {(byte) 0x94, 50, 0}, newInteger(0), newInteger(1), newInteger(START), newInteger(60));
        // This reply to the one-element request [53] is keyed 53, so readHeartRate accepts it and
        // yields 72.
        watch.reply(RX_TX, new byte[] {(byte) 0x91, 53}, RX_TX,
                AlvalinDeviceProtocal.encodeMsgPackValue(newMap(newInteger(53), newInteger(72))));
        // The request [58] gets a reply keyed 53. readBatteryLevel rejects this mismatched key,
        // and its error message names read_heart_rate, as asserted below.
        watch.reply(RX_TX, new byte[] {(byte) 0x91, 58}, RX_TX,
                AlvalinDeviceProtocal.encodeMsgPackValue(newMap(newInteger(53), newInteger(90))));

        collect(SmartBle.getInstance().getProtocal().readHrmHistory(START, 180, 0, null));
        assertTrue(await() instanceof NoDataException);
        collect(SmartBle.getInstance().getProtocal().readHeartRate());
        assertEquals(72, await());
        collect(SmartBle.getInstance().getProtocal().readBatteryLevel());
        assertTrue(((Throwable) await()).getMessage().contains("unexpected reply read_heart_rate"));
    }
}
