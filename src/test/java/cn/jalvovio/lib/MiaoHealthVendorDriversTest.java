/*
 * Runs each vendor driver of the SDK end to end through MiaoHealth under Robolectric. A test first
 * registers a user and binds a device. It then scripts a BleDeviceStandIn, or for the serial blood
 * pressure meter a SerialDeviceStandIn, to answer the driver's writes with vendor frames, and
 * connects through fetchBLEConnect. Finally it checks what reached the listener and what
 * OpenApiServer recorded. Every listener callback is appended as a string to one shared events
 * list; data(), the waits and the assertions all read that list. waitFor polls a condition while
 * advancing the main looper, so both delayed driver steps and background threads make progress.
 */
package cn.jalvovio.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import cn.jalvovio.core.lib.bluetooth.view.ECGView;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.model.BloodGlucoseBean;
import cn.jalvovio.lib.model.BloodPressureBean;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.ECGBean;
import cn.jalvovio.lib.model.HeartBean;
import cn.jalvovio.lib.model.SleepBean;
import cn.jalvovio.lib.model.SportBean;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.host.OpenApiServer;
import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.dallavan.hcn.pub.stub.SerialDeviceStandIn;
import com.sinocare.handler.SN_MainHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The SDK's drivers whose vendor SDKs are stand-ins, through MiaoHealth as the app calls them: the
 * device-type key of the driver's id, the device (BleDeviceStandIn, SerialDeviceStandIn for the classic meter)
 * answering in the layout each vendor stand-in documents, the measurement reaching onBleDataResponse and uploaded
 * to the open API server replacement. Each test binds the catalogue's device of the same kind to the address.
 */
@RunWith(RobolectricTestRunner.class)
public class MiaoHealthVendorDriversTest {

    /**
     * Shared by every test and read only through records(type); uploads and assertUpload filter
     * its rows by device_no, so a test counts only rows from its own address.
     */
    private static OpenApiServer server;

    /**
     * Thread-safe because listener callbacks may arrive on driver threads while the test thread
     * reads; each callback is stored as one string, in arrival order.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Serial links opened by serial(); disconnect stops each one after disConnectAll has run.
     */
    private final List<SerialDeviceStandIn> serials = new ArrayList<>();
    private MiaoHealth health;

    /**
     * Issues the app once for the class through MiaoHealthTest.issueApp, then takes the shared
     * server that every upload check reads.
     */
    @BeforeClass
    public static void issueApp() throws Exception {
        MiaoHealthTest.issueApp();
        server = OpenApiServer.shared();
    }

    /**
     * The app key arrives asynchronously, so the test first waits until the "open_key" preference
     * is non-empty and only then takes the manager.
     */
    @Before
    public void startedApp() {
        waitFor(() -> !RuntimeEnvironment.getApplication()
                .getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE).getString("open_key", "").isEmpty());
        health = MiaoApplication.getMiaoHealthManager();
        Application context = RuntimeEnvironment.getApplication();
        // The BLE feature, an enabled default adapter and coarse location are set up here, before
        // any test starts connecting.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void disconnect() throws InterruptedException {
        // The snapshot is taken before disConnectAll, so that only threads appearing from here on
        // are joined below, each for at most 5 s.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        health.disConnectAll();
        for (SerialDeviceStandIn serial : serials) {
            serial.stop();
        }
        // the Lakala driver closes its link from a thread of its own: that ends, and the close it posts runs, here
        // and not in the next test's start, where no application is there yet
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(thread)) {
                thread.join(5000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- blood pressure

    @Test
    public void maiBoBoMeterMeasuresOverItsSerialLinkAndTheResultIsUploaded() throws Exception {
        String mac = bound("card-2101", "BL-BP01", "C0:21:00:00:00:01");
        // The device shows up in scans as BP-M1 at -50 dBm; serial() also listens for a connection
        // to its BluetoothDevice.
        BleDeviceStandIn device = new BleDeviceStandIn("BP-M1", mac, null, -50);
        SerialDeviceStandIn meter = serial(device);
        // cuff pressure while measuring, a result with a wrong sum (dropped), then the result
        meter.answer(concat(iknet(0x11, 0, 90), iknet(0x12, 80), new byte[]{(byte) 0xAA, 5, 0x13, 0, 121, 81, 71, 0},
                iknet(0x13, 0, 122, 82, 72)));

        // The id 45 is turned into the driver key by MiaoApplication.getDevcieId inside connect;
        // the time argument is 0.
        connect(45, "BL-BP01", mac, 0);
        // The driver finds the device by scanning, so it advertises only while the adapter is
        // discovering; the wait ends once exactly one blood pressure row from this address is on
        // the server.
        waitFor(() -> {
            if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                device.advertise();
            }
            return uploads("blood_pressure", mac) == 1;
        });

        // A single data event proves that neither the cuff-pressure frames nor the bad-sum frame
        // produced a measurement.
        assertEquals("[DATA_BLOOD_PRESSURE 122/82 72]", data().toString());
        assertUpload("blood_pressure", "BL-BP01", mac, "high_press", "122");
    }

    @Test
    public void maiBoBoMeterErrorEndsTheSessionWithoutAResult() throws Exception {
        String mac = bound("card-2114", "BL-BP01", "C0:21:00:00:00:14");
        BleDeviceStandIn device = new BleDeviceStandIn("BP-M1", mac, null, -50);
        SerialDeviceStandIn meter = serial(device);
        // A cuff-pressure frame, then command 0x14 with data 3: iknet(0x14, 3) is AA 02 14 03 17,
        // since 0x14 + 3 = 0x17.
        meter.answer(concat(iknet(0x11, 0, 60), iknet(0x14, 3)));
        // This socket is taken on the SPP UUID before connecting; the wait below polls its
        // isConnected to see the session end.
        BluetoothSocket link = device.device().createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));

        connect(45, "BL-BP01", mac, 0);
        waitFor(() -> {
            if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                device.advertise();
            }
            // Status 1 marks the link as up, so the check below that the link has dropped means
            // something.
            return events.contains("1 连接成功");
        });
        // the error frame makes the driver end the SDK's session: the serial link is closed
        waitFor(() -> !link.isConnected());
        // No measurement event and no server row follow the error frame.
        assertTrue(data().isEmpty());
        assertEquals(0, uploads("blood_pressure", mac));
    }

    @Test
    public void biolandMeterSendsItsStoredResultAfterTheTimeCommand() {
        String mac = bound("card-2102", "BL-BP01", "C0:21:00:00:00:02");
        // Short ids 1000, 1001 and 1002 are expanded on the Bluetooth base UUID by uuid().
        UUID service = uuid("1000");
        UUID write = uuid("1001");
        UUID indicate = uuid("1002");
        // a 13-byte record (not a result: the driver takes 14 bytes) and the result 12-06 08:30 128/84 66
        BleDeviceStandIn meter = new BleDeviceStandIn("Bioland-BPM", mac, null, -50)
                .characteristic(service, write, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(service, indicate, BluetoothGattCharacteristic.PROPERTY_INDICATE)
                .answer(write, new byte[]{0x5A, 0x0A, 0x01}, indicate,
                        new byte[]{0x55, 0x0D, 0x03, 24, 12, 6, 8, 30, 0, (byte) 0x80, 0, 84, 66},
                        new byte[]{0x55, 0x0E, 0x03, 24, 12, 6, 8, 30, 0, (byte) 0x80, 0, 84, 66, 0});

        // Bioland needs no advertising loop in this test; the wait is only for the upload.
        connect(71, "BL-BP01", mac, 0);
        waitFor(() -> uploads("blood_pressure", mac) == 1);

        assertEquals("[DATA_BLOOD_PRESSURE 128/84 66]", data().toString());
        assertUpload("blood_pressure", "BL-BP01", mac, "low_press", "84");
        // The first write is the time command: 10 bytes long, with byte 3 holding the two-digit
        // year, computed here the same way from the test's clock.
        byte[] command = meter.writes(write).get(0);
        assertEquals(10, command.length);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) % 100, command[3]);
    }

    // ---------------------------------------------------------------- glucose

    @Test
    public void sinocareMeterIsFoundShakesHandsAndItsResultIsUploaded() {
        String mac = bound("card-2103", "BL-BG01", "C0:21:00:00:00:03");
        UUID service = uuid("ffe0");
        UUID link = uuid("ffe1");
        // handshake accepted, "insert a strip", a stored result (not uploaded), the new result 7.4 mmol/L
        BleDeviceStandIn meter = new BleDeviceStandIn("WEIXIN-BG", mac, null, -50)
                .characteristic(service, link, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .answer(link, new byte[]{0x53, 0x4E, 2, 1, 2}, link, sinocare(1, 0), sinocare(2, 1),
                        sinocare(4, 24, 12, 5, 7, 0, 0, 60, 0, 250), sinocare(3, 24, 12, 6, 7, 30, 0, 74, 0, 245));

        connect(95, "BL-BG01", mac, 0);
        waitFor(() -> {
            // Advertising every round, since the driver scans before connecting.
            meter.advertise();
            return uploads("blood_glucose", mac) == 1;
        });

        // Exactly one glucose event, the new result; the stored record reached neither the
        // listener nor the server.
        assertEquals("[DATA_BLOOD_GLUCOSE 7.4]", data().toString());
        assertUpload("blood_glucose", "BL-BG01", mac, "glucose_value", "7.4");
    }

    @Test
    public void sinocareMeterSwitchingOffEndsTheConnection() {
        String mac = bound("card-2104", "BL-BG01", "C0:21:00:00:00:04");
        UUID link = uuid("ffe1");
        // Here the handshake is matched on 53 4E alone. The last scripted frame, command 2 with
        // data 5, follows the strip prompt and is what ends the connection in this test.
        BleDeviceStandIn meter = new BleDeviceStandIn("WEIXIN-BG", mac, null, -50)
                .characteristic(uuid("ffe0"), link, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .answer(link, new byte[]{0x53, 0x4E}, link, sinocare(1, 0), sinocare(2, 1), sinocare(2, 5));

        connect(95, "BL-BG01", mac, 0);
        waitFor(() -> {
            meter.advertise();
            return events.contains("3 连接失败");
        });

        // Status 1 must precede status 3: the meter connected first and was reported lost
        // afterwards.
        assertTrue(events.toString(), events.indexOf("1 连接成功") < events.indexOf("3 连接失败"));
        assertTrue(data().isEmpty());
    }

    @Test
    public void sinocareDriverLetsGoOfTheSdkWhenClosed() {
        Application context = RuntimeEnvironment.getApplication();
        // No device is scripted; the test looks only at what the driver registers while connecting
        // and removes on close.
        connect(95, "BL-BG01", bound("card-2115", "BL-BG01", "C0:21:00:00:00:15"), 0);
        // Connecting registers a receiver for the SDK's ACTION_CONNECTION broadcast.
        assertTrue(shadowOf(context).hasReceiverForIntent(new Intent(SN_MainHandler.ACTION_CONNECTION)));
        health.disConnectAll();

        // After disConnectAll the receiver is gone, and the SDK singleton's dataCallBack field,
        // read by reflection, is null.
        assertFalse(shadowOf(context).hasReceiverForIntent(new Intent(SN_MainHandler.ACTION_CONNECTION)));
        assertEquals(null, ReflectionHelpers.getField(SN_MainHandler.getBlueToothInstance(context), "dataCallBack"));
    }

    @Test
    public void yichengMeterNotifiesItsResultAndAnErrorFrameIsReportedAsAnError() {
        String mac = bound("card-2105", "BL-BG01", "C0:21:00:00:00:05");
        UUID notify = uuid("fff1");
        // Notify fff1 and write fff2 under service fff0; nothing is scripted, and the test pushes
        // every notification itself.
        BleDeviceStandIn meter = new BleDeviceStandIn("YC-BG", mac, null, -50)
                .characteristic(uuid("fff0"), notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(uuid("fff0"), uuid("fff2"), BluetoothGattCharacteristic.PROPERTY_WRITE);

        connect(82, "BL-BG01", mac, 0);
        waitFor(() -> {
            meter.advertise();
            // Waits until the GATT exists and status 2 (services found) has arrived, so the
            // notifications below have a connection to go to.
            return meter.gatt() != null && events.contains("2 发现服务");
        });
        // notifications are turned on a second after the services are found
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // yicheng(0x01, ...61) is A5 01, seven data bytes and an XOR of the nine bytes before it.
        // Adding one to the last byte breaks that check, so this 6.1 reading must be dropped.
        byte[] wrongCheck = yicheng(0x01, 24, 12, 6, 7, 30, 0, 61);
        wrongCheck[wrongCheck.length - 1]++;
        meter.sendNotification(notify, wrongCheck);
        // Kind 0x02 with data 1 is the error frame; it must surface through onError with code 0.
        meter.sendNotification(notify, yicheng(0x02, 1));
        // A valid reading whose last data byte, 62, is reported as 6.2.
        meter.sendNotification(notify, yicheng(0x01, 24, 12, 6, 7, 30, 0, 62));
        waitFor(() -> uploads("blood_glucose", mac) == 1);

        assertEquals("[DATA_BLOOD_GLUCOSE 6.2]", data().toString());
        assertTrue(events.toString(), events.contains("error 0 获取数据失败"));
        assertUpload("blood_glucose", "BL-BG01", mac, "glucose_value", "6.2");
    }

    // ---------------------------------------------------------------- bands

    @Test
    public void lakalaBandIsReadOnConnectSleepHeartRateAndSteps() {
        String mac = bound("card-2106", "JH-F1", "C0:21:00:00:00:06");
        Calendar now = Calendar.getInstance();
        // Calendar months are zero-based, hence the + 1; month and day date the band's records to
        // today.
        byte month = (byte) (now.get(Calendar.MONTH) + 1);
        byte day = (byte) now.get(Calendar.DAY_OF_MONTH);
        // lakala("1") is ff11 for writes and lakala("2") ff12 for notifications, under service
        // ff10.
        UUID write = lakala("1");
        UUID notify = lakala("2");
        // tonight: 01:00-03:00 light, 03:00-05:30 deep; heart rates 70, 72; today 1000 walking + 100 running steps at 8
        new BleDeviceStandIn("LakalaB3", mac, null, -50)
                .characteristic(lakala("0"), write, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(lakala("0"), notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .answer(write, new byte[]{0x10}, notify, new byte[]{0x10, 0, 1})
                .answer(write, new byte[]{0x12}, notify, new byte[]{0x12, 0, 2, month, day, 1, 0, 3, 0, 1},
                        new byte[]{0x12, 1, 2, 3, 0, 5, 30, 2})
                .answer(write, new byte[]{0x13}, notify, new byte[]{0x13, 0, 1, 70, 72})
                .answer(write, new byte[]{0x14}, notify, new byte[]{0x14, 0, 1, 24, month, day, 8, 0x03, (byte) 0xE8, 0, 100});

        // Id 52 with the same JH-F1 catalogue device; no advertising loop is needed for this band.
        connect(52, "JH-F1", mac, 0);
        waitFor(() -> uploads("sport", mac) == 1 && uploads("sleep", mac) == 1);

        // 01:00-03:00 is 7200 s and 03:00-05:30 is 9000 s, giving 16200 s with 9000 deep. Of the
        // heart rates 70 and 72, only 72 is reported. Steps 0x03E8 = 1000 plus 100 give 1100.
        assertEquals("[DATA_SLEEP 16200 deep 9000, DATA_HEART 72, DATA_SPORT 1100]", data().toString());
        assertUpload("sport", "JH-F1", mac, "steps", "1100");
    }

    @Test
    public void lakalaBandMeasuresTheHeartRateOnFetchHeartRate() {
        String mac = bound("card-2107", "JH-F1", "C0:21:00:00:00:07");
        UUID write = lakala("1");
        UUID notify = lakala("2");
        new BleDeviceStandIn("LakalaB3", mac, null, -50)
                .characteristic(lakala("0"), write, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(lakala("0"), notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .answer(write, new byte[]{0x10}, notify, new byte[]{0x10, 0, 1})
                .answer(write, new byte[]{0x12}, notify, new byte[]{0x12, 0, 1, 1, 1})
                .answer(write, new byte[]{0x13}, notify, new byte[]{0x13, 0, 1})
                .answer(write, new byte[]{0x14}, notify, new byte[]{0x14, 0, 1, 24, 1, 1})
                .answer(write, new byte[]{0x15}, notify, new byte[]{0x15, 0, 1, 81});

        // fetchHeartRate takes the key, sn, address and listener like connect but has no time
        // argument; the value 81 appears only in the answer to a write starting 0x15.
        health.fetchHeartRate(MiaoApplication.getDevcieId("52"), "JH-F1", mac, null, listener());
        waitFor(() -> data().contains("DATA_HEART 81"));
        // Exactly one data event: the answers given while connecting carry no measurement here.
        assertEquals("[DATA_HEART 81]", data().toString());
    }

    @Test
    public void lakalaBandThatDoesNotAnswerFailsTheConnection() {
        String mac = bound("card-2108", "JH-F1", "C0:21:00:00:00:08");
        // The characteristics exist but nothing is scripted, so no write is ever answered.
        new BleDeviceStandIn("LakalaB3", mac, null, -50)
                .characteristic(lakala("0"), lakala("1"), BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(lakala("0"), lakala("2"), BluetoothGattCharacteristic.PROPERTY_NOTIFY);

        connect(52, "JH-F1", mac, 0);
        waitFor(() -> {
            // Advancing the looper a second per round lets the driver's timers run until it gives
            // up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return events.contains("3 连接失败");
        });
        // The failure must come without status 1 ever having been reported.
        assertFalse(events.toString(), events.contains("1 连接成功"));
    }

    @Test
    public void evmeroBandConfirmsItsPasswordThenGivesStepsSleepAndAHeartRate() {
        String mac = bound("card-2109", "JH-F1", "C0:21:00:00:00:09");
        UUID write = UUID.fromString("f0080002-0451-4000-b000-000000000000");
        UUID notify = UUID.fromString("f0080003-0451-4000-b000-000000000000");
        // password accepted (3 days kept); 5000 steps, 4 km, 200 kcal; one night 23:00-07:00, deep 200, light 280 min
        new BleDeviceStandIn("B30", mac, null, -50)
                .characteristic(UUID.fromString("f0080001-0451-4000-b000-000000000000"), write, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(UUID.fromString("f0080001-0451-4000-b000-000000000000"), notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .answer(write, new byte[]{(byte) 0xA1}, notify, new byte[]{(byte) 0xA1, 1, 3, 3, 1, 15, 1, 1, 1})
                .answer(write, new byte[]{(byte) 0xA2}, notify, new byte[]{(byte) 0xA2, 1})
                .answer(write, new byte[]{(byte) 0xA3}, notify, new byte[]{(byte) 0xA3, 0, 0, 0x13, (byte) 0x88, 0x0F, (byte) 0xA0, 0x07, (byte) 0xD0})
                .answer(write, new byte[]{(byte) 0xA4}, notify,
                        new byte[]{(byte) 0xA4, 0, 1, 24, 12, 13, 23, 0, 24, 12, 14, 7, 0, 0, (byte) 200, 1, 24, 1, (byte) 224},
                        new byte[]{(byte) 0xA4, (byte) 0xFF});

        // Id 108 selects this band's driver key; its steps come before its sleep.
        connect(108, "JH-F1", mac, 0);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Three data events are needed: steps, sleep, then the heart rate.
            return uploads("sleep", mac) == 1 && data().size() == 3;
        });

        // 480 minutes is 28800 s, and 200 deep minutes are 12000 s.
        assertEquals("[DATA_SPORT 5000, DATA_SLEEP 28800 deep 12000]", data().subList(0, 2).toString());
        // the driver gives a heart rate of 50-89 after the sleep data
        int rate = Integer.parseInt(data().get(2).substring("DATA_HEART ".length()));
        assertTrue(String.valueOf(rate), rate >= 50 && rate < 90);
        assertUpload("sport", "JH-F1", mac, "steps", "5000");
    }

    @Test
    public void evmeroBandThatDropsTheLinkReportsTheConnectionLost() {
        String mac = bound("card-2115", "JH-F1", "C0:21:00:00:00:15");
        UUID service = UUID.fromString("f0080001-0451-4000-b000-000000000000");
        BleDeviceStandIn band = new BleDeviceStandIn("B30", mac, null, -50)
                .characteristic(service, UUID.fromString("f0080002-0451-4000-b000-000000000000"), BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(service, UUID.fromString("f0080003-0451-4000-b000-000000000000"), BluetoothGattCharacteristic.PROPERTY_NOTIFY);

        connect(108, "JH-F1", mac, 0);
        waitFor(() -> events.contains("2 发现服务"));
        // Signals a disconnect on the band's GATT shadow right after service discovery, before any
        // data is exchanged.
        shadowOf(band.gatt()).notifyDisconnection(mac);
        waitFor(() -> events.contains("3 连接失败"));
        // The loss is reported as status 3 with no measurement before it.
        assertTrue(data().isEmpty());
    }

    @Test
    public void evmeroBandIsAskedForTheSleepOfTheDaysItKeeps() {
        String mac = bound("card-2116", "JH-F1", "C0:21:00:00:00:16");
        UUID write = UUID.fromString("f0080002-0451-4000-b000-000000000000");
        UUID notify = UUID.fromString("f0080003-0451-4000-b000-000000000000");
        // password accepted, 2 days kept; no sleep recorded
        BleDeviceStandIn band = new BleDeviceStandIn("B30", mac, null, -50)
                .characteristic(UUID.fromString("f0080001-0451-4000-b000-000000000000"), write, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(UUID.fromString("f0080001-0451-4000-b000-000000000000"), notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .answer(write, new byte[]{(byte) 0xA1}, notify, new byte[]{(byte) 0xA1, 1, 3, 2, 1, 15, 1, 1, 1})
                .answer(write, new byte[]{(byte) 0xA2}, notify, new byte[]{(byte) 0xA2, 1})
                .answer(write, new byte[]{(byte) 0xA3}, notify, new byte[]{(byte) 0xA3, 0, 0, 0x13, (byte) 0x88, 0x0F, (byte) 0xA0, 0x07, (byte) 0xD0})
                .answer(write, new byte[]{(byte) 0xA4}, notify, new byte[]{(byte) 0xA4, (byte) 0xFF});

        connect(108, "JH-F1", mac, 0);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Waits for the first A4 write, the sleep request built from the A1 answer.
            return band.writes(write).stream().anyMatch(w -> w[0] == (byte) 0xA4);
        });

        // With 2 days kept (byte 3 of the A1 answer), the first A4 request must be exactly A4 01
        // 02.
        assertArrayEquals(new byte[]{(byte) 0xA4, 1, 2},
                band.writes(write).stream().filter(w -> w[0] == (byte) 0xA4).findFirst().get());
    }

    @Test
    public void filo1BandSyncsStepsAndSleep() {
        String mac = bound("card-2110", "JH-F1", "C0:21:00:00:00:10");
        // The M6-F1 name with id 73; filoBand dates every record today.
        filoBand("M6-F1", mac);

        connect(73, "JH-F1", mac, 0);
        waitFor(() -> uploads("sport", mac) == 1 && uploads("sleep", mac) == 1);

        // Steps 0x1388 = 5000; 23:00-01:00 is 7200 s light and 01:00-06:30 is 19800 s deep, 27000
        // s in all.
        assertEquals("[DATA_SPORT 5000, DATA_SLEEP 27000 deep 19800]", data().subList(0, 2).toString());
        assertUpload("sport", "JH-F1", mac, "steps", "5000");
    }

    @Test
    public void filo1BandSyncedAgainGivesTheSameSleep() {
        String mac = bound("card-2116", "JH-F1", "C0:21:00:00:00:16");
        filoBand("M6-F1", mac);

        // the user syncs the band, then syncs it again
        connect(73, "JH-F1", mac, 0);
        waitFor(() -> uploads("sleep", mac) == 1);
        // The second connect starts only after the first sleep upload, on the same scripted band.
        connect(73, "JH-F1", mac, 0);
        waitFor(() -> uploads("sleep", mac) == 2);

        List<String> sleeps = data();
        // Only sleep events are kept, since steps and heart rates come in between.
        sleeps.removeIf(d -> !d.startsWith("DATA_SLEEP"));
        // Both syncs must give the same night; a repeat sync neither drops nor doubles it.
        assertEquals("[DATA_SLEEP 27000 deep 19800, DATA_SLEEP 27000 deep 19800]", sleeps.toString());
    }

    @Test
    public void filo2BandSyncsStepsSleepAndHeartRate() {
        String mac = bound("card-2111", "JH-F1", "C0:21:00:00:00:11");
        // The MH28B name with id 74; this driver also reads the B3 answer, which carries 72 bpm.
        filoBand("MH28B", mac);

        connect(74, "JH-F1", mac, 0);
        waitFor(() -> uploads("sleep", mac) == 1 && data().contains("DATA_HEART 72"));

        assertEquals("[DATA_SPORT 5000, DATA_SLEEP 27000 deep 19800, DATA_HEART 72]", data().subList(0, 3).toString());
        // deep_time in the uploaded sleep row is the 19800 s deep segment.
        assertUpload("sleep", "JH-F1", mac, "deep_time", "19800");
    }

    @Test
    public void filo2BandThatDropsTheLinkReportsTheConnectionLost() {
        String mac = bound("card-2112", "JH-F1", "C0:21:00:00:00:12");
        BleDeviceStandIn band = filoBand("MH28B", mac);

        connect(74, "JH-F1", mac, 0);
        // The link is dropped only after the last measurement, the heart rate, has arrived.
        waitFor(() -> data().contains("DATA_HEART 72"));
        shadowOf(band.gatt()).notifyDisconnection(mac);
        waitFor(() -> events.contains("3 连接失败"));
    }

    // ---------------------------------------------------------------- ECG patch

    @Test
    public void ecgPatchStreamsTheWaveIntoTheViewAndUploadsTheHeartRate() {
        String mac = bound("card-2113", "RK-ECG01", "C0:21:00:00:00:13");
        // External storage is reported as mounted before the ECG driver starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UUID write = uuid("fff1");
        UUID notify = uuid("fff3");
        // Service fff0 with write fff1 and notify fff3.
        BleDeviceStandIn patch = new BleDeviceStandIn("MrECGKV", mac, null, -50)
                .characteristic(uuid("fff0"), write, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(uuid("fff0"), notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        List<Integer> strips = new CopyOnWriteArrayList<>();
        // This subclass of ECGView records the size of each strip passed to setData before drawing
        // it.
        ECGView view = new ECGView(RuntimeEnvironment.getApplication()) {
            @Override
            public void setData(List<Float> strip) {
                strips.add(strip.size());
                super.setData(strip);
            }
        };
        String key = MiaoApplication.getDevcieId("140");
        // The view is tied to the driver key for id 140 before connecting.
        health.initRuiKangEcgDevice(key, null, view);

        // two 100-sample strips are drawn
        connect(140, "RK-ECG01", mac, 2);
        waitFor(() -> {
            patch.advertise();
            return !patch.writes(write).isEmpty();
        });
        // the SDK's first command starts the stream (kind 81); notifications are on a second after discovery
        assertEquals((byte) 0x81, patch.writes(write).get(0)[2]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // 250 samples a second, an R peak every 200 samples: 75 bpm; a packet of peaks with a wrong check is dropped
        int sample = 0;
        // 60 packets of 8 samples give 480 samples, with peaks at samples 0, 200 and 400. At 250
        // samples a second, a peak every 200 samples is one every 0.8 s, and 60 / 0.8 = 75 bpm.
        for (int packet = 0; packet < 60; packet++) {
            if (packet == 3) {
                // Its bytes sum to 165 + 1 + 8 × 13 = 270, i.e. 14 modulo 256, yet the check byte
                // stays 0.
                byte[] wrong = new byte[20];
                wrong[0] = (byte) 0xA5;
                wrong[2] = 0x01;
                for (int i = 3; i < 19; i += 2) {
                    wrong[i] = 0x0D;
                }
                patch.sendNotification(notify, wrong);
            }
            // Header A5, the packet number, kind 0x01, then eight big-endian 16-bit samples: 3548
            // (0x0DDC) at a peak, otherwise 2048 (0x0800).
            byte[] p = new byte[20];
            p[0] = (byte) 0xA5;
            p[1] = (byte) packet;
            p[2] = 0x01;
            for (int i = 0; i < 8; i++, sample++) {
                int v = sample % 200 == 0 ? 3548 : 2048;
                p[3 + 2 * i] = (byte) (v >> 8);
                p[4 + 2 * i] = (byte) v;
            }
            // The check is the low byte of the sum of bytes 0 to 18 taken as unsigned values.
            int sum = 0;
            for (int i = 0; i < 19; i++) {
                sum += p[i] & 0xff;
            }
            p[19] = (byte) sum;
            patch.sendNotification(notify, p);
        }
        waitFor(() -> uploads("ecg", mac) == 1);

        assertEquals("[DATA_ECG_DATA 75]", data().toString());
        // Two strips of 99 samples each reached the view.
        assertEquals("[99, 99]", strips.toString());
        assertUpload("ecg", "RK-ECG01", mac, "avg_hr", "75");
        String image = null;
        // The loop leaves the last ecg row's image, which must be a string longer than 100
        // characters.
        for (JSONObject r : server.records("ecg")) {
            image = r.getString("ecg_img");
        }
        assertTrue(image.length() > 100);
    }

    @Test
    public void lakalaBandSyncedAgainGivesTheSameSleep() {
        String mac = bound("card-2114", "JH-F1", "C0:21:00:00:00:14");
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls over month and year, so yesterday is right on the first of a month
        // too.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        UUID write = lakala("1");
        UUID notify = lakala("2");
        // stored record 1: last night 22:00-23:30 light; tonight: 01:00-03:00 light
        new BleDeviceStandIn("LakalaB3", mac, null, -50)
                .characteristic(lakala("0"), write, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(lakala("0"), notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .answer(write, new byte[]{0x10}, notify, new byte[]{0x10, 0, 1, 0, 1})
                .answer(write, new byte[]{0x11}, notify, new byte[]{0x11, 0, 1, (byte) (yesterday.get(Calendar.MONTH) + 1),
                        (byte) yesterday.get(Calendar.DAY_OF_MONTH), 22, 0, 23, 30, 1})
                .answer(write, new byte[]{0x12}, notify, new byte[]{0x12, 0, 1, (byte) (now.get(Calendar.MONTH) + 1),
                        (byte) now.get(Calendar.DAY_OF_MONTH), 1, 0, 3, 0, 1})
                .answer(write, new byte[]{0x13}, notify, new byte[]{0x13, 0, 1, 70})
                .answer(write, new byte[]{0x14}, notify, new byte[]{0x14, 0, 1, 24, 1, 1});

        // the user syncs the band, then syncs it again
        connect(52, "JH-F1", mac, 0);
        // The first sync must upload before the band is connected a second time.
        waitFor(() -> uploads("sleep", mac) == 1);
        connect(52, "JH-F1", mac, 0);
        waitFor(() -> uploads("sleep", mac) == 2);

        List<String> sleeps = data();
        sleeps.removeIf(d -> !d.startsWith("DATA_SLEEP"));
        // 22:00-23:30 is 5400 s and 01:00-03:00 is 7200 s, 12600 s with no deep sleep; the second
        // sync must report the same total, not twice it.
        assertEquals("[DATA_SLEEP 12600 deep 0, DATA_SLEEP 12600 deep 0]", sleeps.toString());
    }

    // ---------------------------------------------------------------- helpers

    private static UUID uuid(String shortId) {
        // Places the 16-bit id in the Bluetooth base UUID: uuid("ffe1") gives
        // 0000ffe1-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    private static UUID lakala(String last) {
        // lakala("0"), ("1") and ("2") give the ids ff10, ff11 and ff12 on the same base.
        return UUID.fromString("0000ff1" + last + "-0000-1000-8000-00805f9b34fb");
    }

    /** The UTE band (TTSH drivers): today 5000 steps; last night 23:00-01:00 light, 01:00-06:30 deep; 72 bpm at 8:00. */
    private static BleDeviceStandIn filoBand(String name, String mac) {
        // Service, write and notify share one base and differ only in the eighth hex digit: 1, 2,
        // 3.
        UUID service = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        UUID write = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        UUID notify = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        Calendar now = Calendar.getInstance();
        // Two-digit year, one-based month and day: every record in the answers is dated today.
        byte y = (byte) (now.get(Calendar.YEAR) % 100);
        byte m = (byte) (now.get(Calendar.MONTH) + 1);
        byte d = (byte) now.get(Calendar.DAY_OF_MONTH);
        // 0xFF right after the command byte closes each multi-frame answer.
        byte end = (byte) 0xFF;
        // In the B1 frame 0x1388 = 5000 steps. In B2 the segment 23:00-01:00 has kind 1 and
        // 01:00-06:30 kind 2, which the tests read back as 7200 s light and 19800 s deep.
        BleDeviceStandIn band = new BleDeviceStandIn(name, mac, null, -50)
                .characteristic(service, write, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(service, notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .answer(write, new byte[]{(byte) 0xA9}, notify, new byte[]{(byte) 0xA9, 0})
                .answer(write, new byte[]{(byte) 0xB1}, notify,
                        new byte[]{(byte) 0xB1, y, m, d, 0, 0x13, (byte) 0x88, 0x0F, (byte) 0xA0, 0, (byte) 200, 0, 100, 5, 60},
                        new byte[]{(byte) 0xB1, end})
                .answer(write, new byte[]{(byte) 0xB2}, notify, new byte[]{(byte) 0xB2, y, m, d, 23, 0, 1, 0, 1},
                        new byte[]{(byte) 0xB2, y, m, d, 1, 0, 6, 30, 2}, new byte[]{(byte) 0xB2, end})
                .answer(write, new byte[]{(byte) 0xB3}, notify, new byte[]{(byte) 0xB3, y, m, d, 8, 0, 72}, new byte[]{(byte) 0xB3, end});
        return band;
    }

    /** A frame of the iknet meter: AA, n, cmd, data, sum of cmd and data. */
    private static byte[] iknet(int cmd, int... data) {
        // Four bytes of header, command and sum plus the data: iknet(0x12, 80) is AA 02 12 50 62.
        byte[] f = new byte[4 + data.length];
        f[0] = (byte) 0xAA;
        // The length counts the command byte as well as the data.
        f[1] = (byte) (data.length + 1);
        f[2] = (byte) cmd;
        // The sum starts with the command, excludes AA and the length, and keeps only its low 8
        // bits when stored.
        int sum = cmd;
        for (int i = 0; i < data.length; i++) {
            f[3 + i] = (byte) data[i];
            sum += data[i];
        }
        f[f.length - 1] = (byte) sum;
        return f;
    }

    /** A frame of the Sinocare meter: 53 4E, n, cmd, data, XOR check. */
    private static byte[] sinocare(int cmd, int... data) {
        // sinocare(2, 1) is 53 4E 02 02 01 with check 02 ^ 02 ^ 01 = 01.
        byte[] f = new byte[5 + data.length];
        f[0] = 0x53;
        f[1] = 0x4E;
        f[2] = (byte) (data.length + 1);
        f[3] = (byte) cmd;
        for (int i = 0; i < data.length; i++) {
            f[4 + i] = (byte) data[i];
        }
        int check = 0;
        // The XOR starts at the length byte, so the 53 4E header is left out.
        for (int i = 2; i < f.length - 1; i++) {
            check ^= f[i];
        }
        f[f.length - 1] = (byte) check;
        return f;
    }

    /** A frame of the Yicheng meter: A5, kind, data, XOR check. */
    private static byte[] yicheng(int kind, int... data) {
        // yicheng(0x02, 1) is A5 02 01 with check A5 ^ 02 ^ 01 = A6.
        byte[] f = new byte[3 + data.length];
        f[0] = (byte) 0xA5;
        f[1] = (byte) kind;
        for (int i = 0; i < data.length; i++) {
            f[2 + i] = (byte) data[i];
        }
        int check = 0;
        // Unlike sinocare, the XOR includes the A5 header byte.
        for (int i = 0; i < f.length - 1; i++) {
            check ^= f[i];
        }
        f[f.length - 1] = (byte) check;
        return f;
    }

    private static byte[] concat(byte[]... parts) {
        // Two passes: the first adds up the lengths, the second copies the parts in order; with no
        // parts the result is an empty array.
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] all = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, all, n, p.length);
            n += p.length;
        }
        return all;
    }

    private SerialDeviceStandIn serial(BleDeviceStandIn device) throws Exception {
        SerialDeviceStandIn serial = new SerialDeviceStandIn();
        // Listens on the SPP UUID for a connection to the device, and is kept in serials so that
        // disconnect stops it.
        serial.listen(device.device(), UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        serials.add(serial);
        return serial;
    }

    /** Registers the user and binds the catalogue device to the address. */
    private String bound(String userKey, String deviceSn, String mac) {
        // Collects the single outcome of registering and binding, which may arrive on another
        // thread.
        List<String> done = new CopyOnWriteArrayList<>();
        health.registerUserIdentity(userKey, new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                // Binding starts only once registration succeeded; either step's error ends up in
                // the list.
                health.bindDevice(deviceSn, mac, new MiaoBindListener() {
                    @Override
                    public void onError(int errCode, String errMessage) {
                        done.add("error " + errCode + " " + errMessage);
                    }

                    @Override
                    public void onBindDeviceSuccess(String deviceNo) {
                        done.add("bound");
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                done.add("error " + code + " " + msg);
            }
        });
        waitFor(() -> !done.isEmpty());
        // Anything but a successful bind fails the test, with the error code and message shown.
        assertEquals("[bound]", done.toString());
        return mac;
    }

    private void connect(int id, String deviceSn, String mac, int time) {
        // The id is turned into the driver key; the three null arguments are passed through as
        // given.
        health.fetchBLEConnect(MiaoApplication.getDevcieId(String.valueOf(id)), deviceSn, mac, null, time, null, null, listener());
    }

    private MiaoConnectBleListener listener() {
        // Each callback becomes one string in events: data as "data TYPE value", status as "code
        // msg", errors as "error code msg"; device messages are ignored.
        return new MiaoConnectBleListener() {
            @Override
            public <T extends DataBean> void onBleDataResponse(DataTypeEnum type, T data) {
                String value;
                // Blood pressure prints high/low and pulse, as in "122/82 72"; sleep prints effect
                // duration and deep time; every other bean prints one value.
                if (data instanceof BloodPressureBean) {
                    BloodPressureBean bp = (BloodPressureBean) data;
                    value = bp.getHigh_press() + "/" + bp.getLow_press() + " " + bp.getHeart_rate();
                } else if (data instanceof BloodGlucoseBean) {
                    value = String.valueOf(((BloodGlucoseBean) data).getGlucose_value());
                } else if (data instanceof SportBean) {
                    value = String.valueOf(((SportBean) data).getSteps());
                } else if (data instanceof SleepBean) {
                    value = ((SleepBean) data).getEffect_duration() + " deep " + ((SleepBean) data).getDeep_time();
                } else if (data instanceof HeartBean) {
                    value = String.valueOf(((HeartBean) data).getHeart_rate());
                } else if (data instanceof ECGBean) {
                    value = String.valueOf(((ECGBean) data).getAvg_hr());
                } else {
                    // Any other bean is printed with its own toString.
                    value = String.valueOf(data);
                }
                events.add("data " + type + " " + value);
            }

            @Override
            public void onBleStatusChange(int code, String msg) {
                events.add(code + " " + msg);
            }

            @Override
            public void onBleDeviceMsg(int code, Object msg) {
            }

            @Override
            public void onError(int code, String msg) {
                events.add("error " + code + " " + msg);
            }
        };
    }

    /** The measurements that reached onBleDataResponse, in order. */
    private List<String> data() {
        // Builds a fresh list each call, so callers may filter it without touching events.
        List<String> data = new ArrayList<>();
        for (String e : events) {
            if (e.startsWith("data ")) {
                // Drops the five-character "data " prefix, leaving strings such as "DATA_HEART
                // 72".
                data.add(e.substring(5));
            }
        }
        return data;
    }

    /** How many measurements of the type the server holds from the address. */
    private static int uploads(String type, String mac) {
        int n = 0;
        for (JSONObject r : server.records(type)) {
            // Matches rows by device_no, which holds the bound address.
            if (r.getString("device_no").equals(mac)) {
                n++;
            }
        }
        return n;
    }

    private static void assertUpload(String type, String deviceSn, String mac, String field, String value) {
        // The last matching row wins, so repeated uploads are checked by their latest one.
        JSONObject upload = null;
        for (JSONObject r : server.records(type)) {
            if (r.getString("device_no").equals(mac)) {
                upload = r;
            }
        }
        // Comparing one joined string shows sn, address and value together when any of them
        // differs.
        assertEquals(deviceSn + " " + mac + " " + value,
                upload.getString("device_sn") + " " + upload.getString("device_no") + " " + upload.getString(field));
    }

    private void waitFor(BooleanSupplier condition) {
        // A 60-second wall-clock limit; the timeout message lists every event seen so far.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out, events " + events);
            }
            // Each round advances the main looper by 50 ms, running posted and delayed driver
            // steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
