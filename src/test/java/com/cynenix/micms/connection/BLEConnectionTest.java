/*
 * Exercises BLEConnection against a BleDeviceStandIn recorder under Robolectric. setUp builds the
 * recorder's GATT table and its command replies, creates BluetoothLeService and hands its binder
 * to any bind, then builds a fresh BLEConnection with a callback and a watcher that record
 * everything into lists. Tests connect, push notifications from the recorder and poll with
 * pumpUntil, which advances the main looper while background threads run, until the last JSON
 * result shows the expected state. tearDown disconnects and waits for the connection's drawing
 * threads to stop, so they do not run on into the next test.
 */
package com.cynenix.micms.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynenix.micms.assist.SampleAssist;
import com.cynenix.micms.connection.services.BluetoothLeService;
import com.cynenix.micms.greendao.AbNormalECGPiece;
import com.cynenix.micms.interfaces.ConnectCallBack;
import com.cynenix.micms.interfaces.IBLEConnection;
import com.cynenix.micms.interfaces.IBLEWatcher;
import com.cynenix.micms.utils.WindowUtil;
import com.cynenix.mirhythm.algthm.SArrhymiaResult;
import com.dallavan.hcn.pub.stub.BleDeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.cynenix.micms.connection.filters.UuidAndBroadcastFilter.*;

/** The ECG recorder over BLE, on the device stand-in: connection, ECG samples and steps, sampling, abnormal pieces. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibRtalgthmStandIn.class)
public class BLEConnectionTest {

    /**
     * The address the recorder advertises and connect is called with.
     */
    private static final String ADDRESS = "C0:00:00:00:14:02";
    /**
     * The service holding the ECG, command and step characteristics.
     */
    private static final UUID ECG_SERVICE = UUID.fromString("d973f2e0-b19e-11e2-9e96-0800200c9a66");

    /**
     * Raw JSON strings from connectResult; last() parses the newest one.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final List<Long> recordTimes = new CopyOnWriteArrayList<>();
    private final List<Integer> diagnoses = new CopyOnWriteArrayList<>();
    private final List<String> samples = new CopyOnWriteArrayList<>();
    private Application app;
    private BleDeviceStandIn recorder;
    private IBLEConnection connection;
    /**
     * Sequence number of the next generated ECG packet. It keeps counting across sendEcg calls, so
     * the waveform's timing carries on from one second to the next.
     */
    private int packets;
    private ServiceController<BluetoothLeService> service;

    private final ConnectCallBack callBack = new ConnectCallBack() {
        public void connectResult(String result) {
            results.add(result);
        }

        public void recordTime(long seconds) {
            recordTimes.add(seconds);
        }

        // Records the index of every non-zero arrhymiaColumns entry; tests compare these indexes
        // with SArrhymiaResult constants such as TACHYCARDIA.
        public void diagnoseResult(SArrhymiaResult result) {
            for (int i = 0; i < result.arrhymiaColumns.length; i++) {
                if (result.arrhymiaColumns[i] != 0) {
                    diagnoses.add(i);
                }
            }
        }
    };

    private final IBLEWatcher watcher = new IBLEWatcher() {
        public void update(short data, short step, boolean isStepData, int pktSn) {
            // Each sample is recorded as packet number, colon and value, plus a slash and the step
            // value for packets that carry steps.
            samples.add(pktSn + ":" + data + (isStepData ? "/" + step : ""));
        }
    };

    @Before
    public void setUp() {
        // Clearing the singleton gives each test a new BLEConnection, so no state carries over
        // from the previous test's connection.
        ReflectionHelpers.setStaticField(BLEConnection.class, "mInstance", null);
        app = RuntimeEnvironment.getApplication();
        // The default adapter reports Bluetooth as enabled to the code under test.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        // Every command write 0xA5 n with n from 2 to 6 is answered on the same characteristic
        // with 0x5A n 0 0. Command 1, the state query, has no answer here: each test adds one
        // through answerState or its own reply.
        recorder = new BleDeviceStandIn("MICMS-ECG", ADDRESS, new byte[]{2, 1, 6}, -58)
                .characteristic(ECG_SERVICE, UUID_CHARACTERISTIC_ECG_DATA, notify)
                .characteristic(ECG_SERVICE, UUID_CHARACTERISTIC_WRITEABLE_COMMAND, notify | BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(ECG_SERVICE, UUID_CHARACTERISTIC_STEP_DATA, notify)
                .characteristic(uuid16(0x180F), UUID_CHARACTERISTIC_PRESENTATION, read)
                .characteristic(uuid16(0x180A), UUID_CHARACTERISTIC_MANUFACTURER_NAME, read)
                .characteristic(uuid16(0x180A), UUID_CHARACTERISTIC_SERIAL_NUMBER, read)
                .characteristic(uuid16(0x180A), UUID_CHARACTERISTIC_HARDWARE_VERSION, read)
                .characteristic(uuid16(0x180A), UUID_CHARACTERISTIC_FIRMWARE_VERSION, read)
                // user sign, record on / off, transmit on / off: done
                .answer(UUID_CHARACTERISTIC_WRITEABLE_COMMAND, bytes(0xA5, 2), UUID_CHARACTERISTIC_WRITEABLE_COMMAND, bytes(0x5A, 2, 0, 0))
                .answer(UUID_CHARACTERISTIC_WRITEABLE_COMMAND, bytes(0xA5, 3), UUID_CHARACTERISTIC_WRITEABLE_COMMAND, bytes(0x5A, 3, 0, 0))
                .answer(UUID_CHARACTERISTIC_WRITEABLE_COMMAND, bytes(0xA5, 4), UUID_CHARACTERISTIC_WRITEABLE_COMMAND, bytes(0x5A, 4, 0, 0))
                .answer(UUID_CHARACTERISTIC_WRITEABLE_COMMAND, bytes(0xA5, 5), UUID_CHARACTERISTIC_WRITEABLE_COMMAND, bytes(0x5A, 5, 0, 0))
                .answer(UUID_CHARACTERISTIC_WRITEABLE_COMMAND, bytes(0xA5, 6), UUID_CHARACTERISTIC_WRITEABLE_COMMAND, bytes(0x5A, 6, 0, 0));
        // Values returned when battery and device information are read; the presentation byte 87
        // is later read back as batteryLevel.
        recorder.setValue(UUID_CHARACTERISTIC_PRESENTATION, bytes(87));
        recorder.setValue(UUID_CHARACTERISTIC_MANUFACTURER_NAME, "Cynenix".getBytes());
        recorder.setValue(UUID_CHARACTERISTIC_SERIAL_NUMBER, "SN2019001".getBytes());
        recorder.setValue(UUID_CHARACTERISTIC_HARDWARE_VERSION, "H1.2".getBytes());
        recorder.setValue(UUID_CHARACTERISTIC_FIRMWARE_VERSION, "F3.4".getBytes());
        // The service is created but not started. The shadow application then returns its onBind
        // binder to any bindService for BluetoothLeService, and this is in place before the
        // connection is built.
        service = Robolectric.buildService(BluetoothLeService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.get().onBind(new Intent()));
        // init and addWatcher both return the connection, so the chain leaves it ready to connect.
        connection = BLEConnection.getInstance().init(app, callBack).addWatcher(watcher);
    }

    @After
    public void tearDown() throws Exception {
        // Disconnecting first stops the data; the loop then waits at most 20 s of wall time, and a
        // draw thread that is sleeping does not count.
        connection.disConnect();
        // a draw thread ends once disConnect has stopped the data (one still waiting for data sleeps)
        long end = System.currentTimeMillis() + 20000;
        while (drawing() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    /** Whether a draw thread of the connection is still drawing (in its run, not sleeping). */
    private static boolean drawing() {
        // Scans every live thread's stack from its top frame. A sleep frame marks the thread idle
        // and ends its scan; otherwise a run frame in any nested class of BLEConnection marks it
        // drawing. Example: sleep above BLEConnection$1.run counts as idle, while
        // BLEConnection$1.run with no sleep counts as drawing.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            boolean draws = false;
            for (StackTraceElement frame : stack) {
                if ("sleep".equals(frame.getMethodName())) {
                    draws = false;
                    break;
                }
                draws |= "run".equals(frame.getMethodName()) && frame.getClassName().startsWith(BLEConnection.class.getName() + "$");
            }
            if (draws) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void connectsAndHandsOnEcgSamplesStepsAndDeviceInfo() throws Exception {
        // state: idle (not sampling, not transmitting, no record)
        answerState(0x00);
        connection.connect(ADDRESS);
        // receivingData in the last result marks the point at which connecting has finished.
        pumpUntil(() -> last().getJSONObject("successResult").getBooleanValue("receivingData"));
        JSONObject state = last().getJSONObject("successResult");
        assertTrue(state.getBooleanValue("connected"));
        assertFalse(state.getBooleanValue("sampling"));

        // Packet layout by example: bytes 0–1 are packet number 7 and bytes 2–3 the step value
        // 120. Then come big-endian 16-bit samples 10, 20 and 0xFFF6, which is -10; the watcher
        // gets one call per sample, each with the same number and step.
        recorder.sendNotification(UUID_CHARACTERISTIC_ECG_DATA, bytes(0, 7, 0, 120, 0, 10, 0, 20, 0xFF, 0xF6));
        // Step bytes 0xFFFF mean no step value, so sample 0x012C = 300 is reported without one.
        recorder.sendNotification(UUID_CHARACTERISTIC_ECG_DATA, bytes(0, 8, 0xFF, 0xFF, 0x01, 0x2C));
        assertEquals("[7:10/120, 7:20/120, 7:-10/120, 8:300]", samples.toString());
        // Step notification: its last two bytes, 0x04D2 = 1234, become the step count.
        recorder.sendNotification(UUID_CHARACTERISTIC_STEP_DATA, bytes(0, 0, 0x04, 0xD2));
        pumpUntil(() -> connection.readStepCount() == 1234);

        // Battery and device-info reads each end in a result whose successResult carries the
        // values read.
        connection.readBattery();
        pumpUntil(() -> last().getJSONObject("successResult").getIntValue("batteryLevel") == 87);
        connection.readDeviceInfo();
        pumpUntil(() -> "F3.4".equals(last().getJSONObject("successResult").getString("firmwareVersion")));
        state = last().getJSONObject("successResult");
        assertEquals("Cynenix SN2019001 H1.2", state.getString("manuaFacturerName") + " "
                + state.getString("serialNum") + " " + state.getString("hardwareVersion"));
    }

    @Test
    public void samplesAndStoresAnAbnormalPiece() throws Exception {
        // state: transmitting, not sampling
        answerState(0x02);
        // one pixel a millimetre (small grid): few screen refreshes
        SurfaceView surface = new SurfaceView(app);
        // The surface is as wide as the small-grid count, one pixel a millimetre, so each screen
        // refresh covers many samples. surfaceCreated is called by hand because Robolectric does
        // not create the surface itself.
        surface.layout(0, 0, new WindowUtil(app).getSmallGridNum(app), 40);
        connection.setSurfaceView(surface);
        for (SurfaceHolder.Callback holderCallback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            holderCallback.surfaceCreated(surface.getHolder());
        }
        // Abnormal pieces are kept for user u1, the same id later used to read and clear them
        // through SampleAssist.
        connection.enableAbnormalShow("u1");
        connection.connect(ADDRESS);
        pumpUntil(() -> last().getJSONObject("successResult").getBooleanValue("receivingData"));
        // Sampling starts only after receivingData, when the connection has finished connecting.
        connection.startSampling();
        pumpUntil(() -> last().getJSONObject("successResult").getBooleanValue("sampling"));

        // 150 beats a minute for 5 s: tachycardia, stored as a 4 s piece
        for (int second = 1; second <= 5; second++) {
            sendEcg(128, 150);
            final int expected = second;
            pumpUntil(() -> recordTimes.size() == expected);
        }
        assertEquals(5L, (long) recordTimes.get(4));
        assertEquals(SArrhymiaResult.TACHYCARDIA, (int) diagnoses.get(0));
        // Length check: a 4 s piece at 128 samples a second is 512 samples of 2 bytes each, 1024
        // bytes.
        List<AbNormalECGPiece> pieces = new SampleAssist(app, "u1", ADDRESS).getPieces();
        assertEquals(1, pieces.size());
        assertEquals(SArrhymiaResult.TACHYCARDIA, pieces.get(0).getCode());
        assertEquals(512 * 2, new File(pieces.get(0).getFilePath()).length());

        // Clearing removes both the stored pieces and their files.
        connection.clearAbNormalEcg("u1", ADDRESS);
        assertTrue(new SampleAssist(app, "u1", ADDRESS).getPieces().isEmpty());
        assertFalse(new File(pieces.get(0).getFilePath()).exists());
        connection.stopSampling();
        pumpUntil(() -> !last().getJSONObject("successResult").getBooleanValue("sampling"));
    }

    @Test
    public void samplingAskedForWhileTheServicesAreStillSoughtDoesNotStopTheConnection() throws Exception {
        answerState(0x00);
        connection.connect(ADDRESS);
        // tapped before the recorder's services are found: nothing to write to yet
        connection.startSampling();
        pumpUntil(() -> last().getJSONObject("successResult").getBooleanValue("receivingData"));
        assertTrue(last().getJSONObject("successResult").getBooleanValue("connected"));
    }

    @Test
    public void reportsACommunicationErrorAfterTwoResends() throws Exception {
        // The state query is answered with a third byte of 1 instead of 0. The command is sent
        // once and resent twice, 3 writes, before result code -1 with the communication-failure
        // message.
        recorder.answer(UUID_CHARACTERISTIC_WRITEABLE_COMMAND, bytes(0xA5, 1), UUID_CHARACTERISTIC_WRITEABLE_COMMAND, bytes(0x5A, 1, 1, 0));
        connection.connect(ADDRESS);
        pumpUntil(() -> !results.isEmpty());
        assertEquals(-1, last().getIntValue("code"));
        assertEquals("与设备通信失败", last().getString("errorMsg"));
        assertEquals(3, recorder.writes(UUID_CHARACTERISTIC_WRITEABLE_COMMAND).size());
    }

    private void answerState(int flags) {
        // State reply: 0x5A 1 0 5, then the flags byte, then four zero bytes.
        recorder.answer(UUID_CHARACTERISTIC_WRITEABLE_COMMAND, bytes(0xA5, 1), UUID_CHARACTERISTIC_WRITEABLE_COMMAND,
                bytes(0x5A, 1, 0, 5, flags, 0, 0, 0, 0));
    }

    /** ECG packets ([sn][no steps][8 samples]): a 1.2 mV R wave at the given rate on a flat line. */
    private void sendEcg(int count, int rate) {
        // Samples per beat at 128 a second: at 150 beats a minute, 7680 / 150 = 51 after integer
        // division.
        int rr = 128 * 60 / rate;
        byte[] packet = new byte[20];
        for (int n = 0; n < count; n += 8) {
            // The packet number goes big-endian into bytes 0–1; 0xFF 0xFF in bytes 2–3 marks a
            // packet without a step value.
            packet[0] = (byte) (packets >> 8);
            packet[1] = (byte) packets;
            packet[2] = (byte) 0xFF;
            packet[3] = (byte) 0xFF;
            for (int i = 0; i < 8; i++) {
                // t is the sample's position within its beat, taken from the overall sample index
                // packets × 8 + i. Positions 0 to 3 form a peak of 152, 302, 452 and 302; all
                // later positions are 0.
                int t = (packets * 8 + i) % rr;
                int value = t < 4 ? 452 - Math.abs(t - 2) * 150 : 0;
                // Each value is written big-endian into two bytes after the four header bytes, so
                // 8 samples fill the 20-byte packet.
                packet[4 + 2 * i] = (byte) (value >> 8);
                packet[5 + 2 * i] = (byte) value;
            }
            packets++;
            recorder.sendNotification(UUID_CHARACTERISTIC_ECG_DATA, packet);
        }
    }

    private JSONObject last() {
        // With no result yet, an object with an empty successResult is returned, so the getters in
        // the conditions read false or 0 instead of failing on null.
        return results.isEmpty() ? new JSONObject().fluentPut("successResult", new JSONObject())
                : JSON.parseObject(results.get(results.size() - 1));
    }

    private static UUID uuid16(int id) {
        // Expands a 16-bit id into the full form of the Bluetooth base UUID.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            // Each int is narrowed to its low 8 bits, so 0xFF becomes -1, the signed byte a device
            // would send.
            b[i] = (byte) values[i];
        }
        return b;
    }

    private void pumpUntil(Callable<Boolean> condition) throws Exception {
        // Polls for up to 20 s of wall time. Each round advances the main looper by 20 ms so
        // posted and delayed work runs, then sleeps 5 ms so background threads can progress. On
        // timeout, the newest result goes into the assertion message.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached: " + (results.isEmpty() ? "" : results.get(results.size() - 1)));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}
