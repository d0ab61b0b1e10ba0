/*
 * Runs each device driver end to end under Robolectric. A BleDeviceStandIn is given one device's
 * services, characteristics and scripted answers, and the user is bound to it on the shared
 * OpenApiServer. MiaoHealth.fetchBLEConnect then starts the driver picked by the md5 key of its
 * id. Readings come back through one MiaoConnectBleListener that appends to thread-safe lists,
 * which the tests poll with LorrovelFixture.pumpUntil while the main looper runs. setUp must
 * finish before any test: it resets the SDK's Bluetooth singletons, waits for init to store the
 * open key and registers a user. Each test then checks the bean the driver reported and the record
 * the server received for the device's address.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cn.jalvovio.core.lib.model.BloodGlucoseBeanImpl;
import cn.jalvovio.core.lib.model.BloodPressureBeanImpl;
import cn.jalvovio.core.lib.model.ECGBeanImpl;
import cn.jalvovio.core.lib.model.FetalBeanImpl;
import cn.jalvovio.core.lib.model.HeartBeanImpl;
import cn.jalvovio.core.lib.model.SPO2BeanImpl;
import cn.jalvovio.core.lib.model.SleepBeanProImpl;
import cn.jalvovio.core.lib.model.TemperatureBeanImpl;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoInitListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.model.DataBean;
import cn.lorrovel.bluetoothle.connector.LorrovelFixture;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.host.OpenApiServer;
import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.pelrerex.sdk.PelrerexFixture;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The drivers written for the device kinds BleManager names (standard GATT thermometer, glucose meter,
 * blood-pressure monitor, pulse oximeter, heart-rate band, fetal heart monitor; the ECG card service; the
 * RestOn sleep monitor), each reached through MiaoHealth.fetchBLEConnect with its device-type key and
 * played by the device stand-in with the bytes of its profile; the user has bound the device on the open API
 * server replacement, which receives the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class NewDriversTest {

    /**
     * One server and one issued app serve every test in the class; setUp passes the app's id
     * (index 0) and secret (index 1) to MiaoApplication.init.
     */
    private static OpenApiServer server;
    private static String[] app;

    /**
     * Each entry is {DataTypeEnum, bean} in arrival order; find returns the first entry of a type,
     * so later readings of that type are only seen through the list itself.
     */
    private final List<Object[]> data = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists let the listener append from whatever thread the SDK calls it on while
     * the test thread polls them.
     */
    private final List<String> errors = new CopyOnWriteArrayList<>();
    /**
     * Entries read "code:message" and the tests match them whole, so this format must stay in step
     * with the strings they look for.
     */
    private final List<String> states = new CopyOnWriteArrayList<>();

    private final MiaoConnectBleListener listener = new MiaoConnectBleListener() {
        @Override
        public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataType, T dataBean) {
            data.add(new Object[]{dataType, dataBean});
        }

        @Override
        public void onBleStatusChange(int deviceCode, String stateMsg) {
            states.add(deviceCode + ":" + stateMsg);
        }

        // No test here checks device messages, so they are dropped.
        @Override
        public void onBleDeviceMsg(int deviceCode, Object msg) {
        }

        @Override
        public void onError(int errorCode, String errCode) {
            errors.add(errorCode + ":" + errCode);
        }
    };

    @BeforeClass
    public static void issueApp() throws Exception {
        server = OpenApiServer.shared();
        app = server.issueApp();
    }

    @Before
    public void setUp() throws Exception {
        // The SDK's BLE manager and Bluetooth core keep the first test's application (its receiver,
        // package manager and adapter): each test starts them afresh, as a new process would.
        for (String name : new String[]{"cn.jalvovio.core.lib.MiaoBleManager",
                "cn.jalvovio.core.lib.bluetooth.BleManager", "cn.jalvovio.core.lib.bluetooth.MMBluetooth"}) {
            // The three classes are reset before LorrovelFixture.initBluetooth and init run, so
            // that neither attaches to instances still holding the previous test's application.
            renew(Class.forName(name));
        }
        LorrovelFixture.initBluetooth();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MiaoApplication.init(RuntimeEnvironment.getApplication(), app[0], app[1], new MiaoInitListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String msg) {
                errors.add("init " + code + " " + msg);
            }
        });
        // The test does not wait on init's success callback; instead it waits for the open key
        // stored under MIAO_HEAL_SP, which marks the config reply as arrived, and only then
        // registers the user.
        LorrovelFixture.pumpUntil(() -> !RuntimeEnvironment.getApplication()
                .getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE).getString("open_key", "").isEmpty());
        final List<String> done = new CopyOnWriteArrayList<>();
        MiaoApplication.getMiaoHealthManager().registerUserIdentity("drv-new-user", new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                done.add("ok");
            }

            @Override
            public void onError(int code, String msg) {
                done.add(code + " " + msg);
            }
        });
        // Either callback adds exactly one entry, so the wait ends on success or failure, and the
        // assertion then tells them apart by the text in the list.
        LorrovelFixture.pumpUntil(() -> !done.isEmpty());
        assertEquals("[ok]", done.toString());
    }

    /**
     * Resets a singleton class by reflection. Any static field of the class's own type inside a
     * nested holder class gets a new instance from the no-argument constructor. The class's own
     * static, non-final, non-primitive fields of a cn.jalvovio type are set to null. A holder
     * whose class has no declared no-argument constructor makes getDeclaredConstructor throw and
     * fails setUp.
     */
    private static void renew(Class<?> type) throws Exception {
        for (Class<?> holder : type.getDeclaredClasses()) {
            for (Field field : holder.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    field.setAccessible(true);
                    field.set(null, constructor.newInstance());
                }
            }
        }
        // Final fields are skipped because Field.set cannot change a static final field; primitive
        // fields and fields of types outside cn.jalvovio keep their values.
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                    && !Modifier.isFinal(field.getModifiers())
                    && field.getType().getName().startsWith("cn.jalvovio")) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /** The device-type key the SDK's users pass: md5 of "MiaoHealth_" and the id, in hex. */
    private static String key(int id) throws Exception {
        // Signum 1 makes BigInteger read the 16 digest bytes as a positive number, and %032x pads
        // with leading zeros, so the key is always 32 lowercase hex digits, even when the digest
        // starts with a zero byte.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("MiaoHealth_" + id).getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, md5));
    }

    private static UUID uuid(String shortId) {
        // Places a 16-bit assigned number on the Bluetooth base UUID; for example, "2a1c" gives
        // 00002a1c-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    private static BleDeviceStandIn device(String name) {
        // A fresh address per device keeps each test's binding and server records apart from those
        // of earlier tests in the same JVM.
        return new BleDeviceStandIn(name, LorrovelFixture.nextAddress(), new byte[]{2, 1, 6}, -55);
    }

    /** The user binds the catalogue's device by its address; the server takes uploads of bound devices only. */
    private void bind(String deviceSn, String mac) throws Exception {
        final List<String> bound = new CopyOnWriteArrayList<>();
        MiaoApplication.getMiaoHealthManager().bindDevice(deviceSn, mac, new MiaoBindListener() {
            @Override
            public void onError(int errCode, String errMessage) {
                bound.add(errCode + " " + errMessage);
            }

            @Override
            public void onBindDeviceSuccess(String deviceNo) {
                bound.add(deviceNo);
            }
        });
        LorrovelFixture.pumpUntil(() -> !bound.isEmpty());
        // bindDevice was given the MAC as the device number, so success echoes it back; an error
        // arrives as "code message" and fails here with that text.
        assertEquals("[" + mac + "]", bound.toString());
    }

    /**
     * Binds the device, connects the driver of the id to it through MiaoHealth, and waits until the driver
     * has turned its notifications on.
     */
    private void connect(int id, String deviceSn, BleDeviceStandIn device, int time) throws Exception {
        // Binding comes first because the server takes uploads from bound devices only; the
        // address bound here is what upload later matches device_no against.
        bind(deviceSn, device.device().getAddress());
        MiaoApplication.getMiaoHealthManager().fetchBLEConnect(key(id), deviceSn, device.device().getAddress(),
                null, time, null, null, listener);
        // The device advertises only after fetchBLEConnect, so the SDK's search for this address
        // is already running when the device appears.
        device.advertise();
        // State 2 with this message is the driver's service discovery; waiting for it ensures the
        // GATT link exists before any notification is sent.
        LorrovelFixture.pumpUntil(() -> states.contains("2:发现服务"));
        // Drivers turn notifications and indications on one second after discovery, one at a time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /**
     * Polls until a bean of the type arrives, then returns it cast to whatever the caller assigns
     * it to; a wrong target type fails with ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    private <T> T await(final DataTypeEnum type) throws Exception {
        LorrovelFixture.pumpUntil(() -> find(type) != null);
        return (T) find(type);
    }

    /** The measurement of this type that the server received from the device. */
    private static JSONObject upload(final String type, final BleDeviceStandIn device) throws Exception {
        final String mac = device.device().getAddress();
        Callable<JSONObject> find = () -> {
            for (JSONObject record : server.records(type)) {
                // The first record whose device_no equals the MAC that bind gave the server is
                // returned.
                if (mac.equals(record.getString("device_no"))) {
                    return record;
                }
            }
            return null;
        };
        // The search runs once more after the wait so that the record itself is returned, not only
        // detected.
        LorrovelFixture.pumpUntil(() -> find.call() != null);
        return find.call();
    }

    private Object find(DataTypeEnum type) {
        for (Object[] item : data) {
            // Enum constants are singletons, so an identity comparison is enough.
            if (item[0] == type) {
                return item[1];
            }
        }
        return null;
    }

    @Test
    public void thermometerReportsItsIndicatedTemperatureInCelsius() throws Exception {
        BleDeviceStandIn thermometer = device("KIDOO-T1")
                .characteristic(uuid("1809"), uuid("2a1c"), BluetoothGattCharacteristic.PROPERTY_INDICATE);
        connect(39, "KD-T01", thermometer, 0);
        // flags: Fahrenheit; 979 x 10^-1 = 97.9 °F
        thermometer.sendNotification(uuid("2a1c"), new byte[]{0x01, (byte) 0xD3, 0x03, 0x00, (byte) 0xFF});

        // The expected 36.6 is 97.9 °F in Celsius: (97.9 − 32) × 5 / 9 ≈ 36.61, to one decimal.
        TemperatureBeanImpl temperature = await(DataTypeEnum.DATA_TEMPERATURE);
        assertEquals(36.6f, temperature.getTemperature(), 0.001f);
        assertEquals("36.6", upload("temperature", thermometer).getString("temperature"));
    }

    @Test
    public void glucoseMeterSendsItsStoredRecordWhenAskedForAll() throws Exception {
        BleDeviceStandIn meter = device("Carenovo BG")
                .characteristic(uuid("1808"), uuid("2a18"), BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(uuid("1808"), uuid("2a52"),
                        BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_WRITE)
                // flags: concentration in mol/L; sequence 1; base time; 56 x 10^-4 mol/L; capillary blood, finger
                .answer(uuid("2a52"), new byte[]{0x01, 0x01}, uuid("2a18"),
                        new byte[]{0x06, 0x01, 0x00, (byte) 0xEA, 0x07, 0x0C, 0x0E, 0x08, 0x1E, 0x00, 0x38, (byte) 0xC0, 0x11});
        // The test sends no notification itself: the answer set up above replies on 2a18 only when
        // the driver writes {0x01, 0x01} to 2a52, so a reading proves that request was made.
        connect(42, "CN-BG01", meter, 0);

        BloodGlucoseBeanImpl glucose = await(DataTypeEnum.DATA_BLOOD_GLUCOSE);
        // 56 × 10^-4 mol/L is 5.6 mmol/L.
        assertEquals(5.6f, glucose.getGlucose_value(), 0.001f);
        assertArrayEquals(new byte[]{0x01, 0x01}, meter.writes(uuid("2a52")).get(0));
        assertEquals("5.6", upload("blood_glucose", meter).getString("glucose_value"));
    }

    @Test
    public void glucoseRecordFlaggedBySensorStatusIsReportedAsAFailedReading() throws Exception {
        BleDeviceStandIn meter = device("Carenovo BG")
                .characteristic(uuid("1808"), uuid("2a18"), BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(uuid("1808"), uuid("2a52"),
                        BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_WRITE)
                // as above, with the sensor status present: sample size insufficient (bit 2)
                .answer(uuid("2a52"), new byte[]{0x01, 0x01}, uuid("2a18"),
                        new byte[]{0x0E, 0x02, 0x00, (byte) 0xEA, 0x07, 0x0C, 0x0E, 0x08, 0x1E, 0x00, 0x38, (byte) 0xC0, 0x11, 0x04, 0x00});
        // Same driver id and serial as the previous test; only the record differs.
        connect(42, "CN-BG01", meter, 0);

        LorrovelFixture.pumpUntil(() -> !errors.isEmpty());
        // The error carries code 0 and the SDK's failure message, and no glucose bean is reported
        // for the flagged record.
        assertEquals("0:获取数据失败", errors.get(0));
        assertEquals(null, find(DataTypeEnum.DATA_BLOOD_GLUCOSE));
    }

    @Test
    public void bloodPressureMonitorReportsSystolicDiastolicAndPulse() throws Exception {
        BleDeviceStandIn monitor = device("NIBP031217")
                .characteristic(uuid("1810"), uuid("2a35"), BluetoothGattCharacteristic.PROPERTY_INDICATE);
        connect(30, "KT-BP01", monitor, 0);
        // flags: mmHg, pulse rate present; 120 / 80 / mean 93; pulse 72
        monitor.sendNotification(uuid("2a35"), new byte[]{0x04, 0x78, 0x00, 0x50, 0x00, 0x5D, 0x00, 0x48, 0x00});

        // The fields are little-endian: 0x78 = 120 systolic, 0x50 = 80 diastolic, 0x48 = 72 pulse;
        // the mean of 93 (0x5D) is not checked.
        BloodPressureBeanImpl pressure = await(DataTypeEnum.DATA_BLOOD_PRESSURE);
        assertEquals(120, pressure.getHigh_press());
        assertEquals(80, pressure.getLow_press());
        assertEquals(72, pressure.getHeart_rate());
        JSONObject upload = upload("blood_pressure", monitor);
        // The three fields are joined into one string so that a mismatch shows all of them at
        // once.
        assertEquals("120/80 72", upload.getString("high_press") + "/" + upload.getString("low_press") + " "
                + upload.getString("heart_rate"));
    }

    @Test
    public void oximeterReadingsAreAveragedWhenTheLinkDropsMidMeasure() throws Exception {
        BleDeviceStandIn oximeter = device("SpO201")
                .characteristic(uuid("1822"), uuid("2a5f"), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        connect(61, "KT-OX01", oximeter, 0);
        // SpO2 98 and pulse 72, each with a zero high byte, after a flags byte of 0.
        oximeter.sendNotification(uuid("2a5f"), new byte[]{0x00, 98, 0x00, 72, 0x00});
        // finger out: SpO2 and pulse rate are NaN, nothing is reported
        oximeter.sendNotification(uuid("2a5f"), new byte[]{0x00, (byte) 0xFF, 0x07, (byte) 0xFF, 0x07});
        oximeter.sendNotification(uuid("2a5f"), new byte[]{0x00, 96, 0x00, 74, 0x00});
        // Two beans, not three: the frame of NaN values adds nothing, so this count proves it was
        // skipped.
        LorrovelFixture.pumpUntil(() -> data.size() == 2);

        // Both the GATT disconnection and the ACL broadcast are raised, as when a real link drops.
        shadowOf(oximeter.gatt()).notifyDisconnection(oximeter.device().getAddress());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, oximeter.device()));
        SPO2BeanImpl average = await(DataTypeEnum.SEND_DATA_SPO2);

        // The average of the two valid readings: (98 + 96) / 2 = 97 and (72 + 74) / 2 = 73.
        assertEquals(97, average.getBlood_oxygen());
        assertEquals(73, average.getHeart_rate());
        assertTrue(states.contains("5:连接中断"));
        assertEquals("97", upload("spo2", oximeter).getString("blood_oxygen"));
    }

    @Test
    public void heartRateBandReportsItsMeasuredRate() throws Exception {
        BleDeviceStandIn band = device("MIO LINK")
                .characteristic(uuid("180d"), uuid("2a37"), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        connect(13, "MIO-L01", band, 0);
        // flags: 16-bit value, skin contact detected; 131
        band.sendNotification(uuid("2a37"), new byte[]{0x07, (byte) 0x83, 0x00});

        HeartBeanImpl heart = await(DataTypeEnum.DATA_HEART);
        // The little-endian 0x0083 is 131.
        assertEquals(131, heart.getHeart_rate());
        assertEquals("131", upload("heart", band).getString("heart_rate"));
    }

    @Test
    public void fetalHeartMonitorReportsTheFetalRateOnlyWithTheProbeOn() throws Exception {
        BleDeviceStandIn doppler = device("BLT_FHR")
                .characteristic(uuid("180d"), uuid("2a37"), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        connect(102, "BLT-FH01", doppler, 0);
        // probe off the belly (contact supported, not detected), then on: 142
        doppler.sendNotification(uuid("2a37"), new byte[]{0x04, (byte) 0x90});
        // 0x8E is 142; the earlier 0x90 (144) frame, sent with contact not detected, must not be
        // reported.
        doppler.sendNotification(uuid("2a37"), new byte[]{0x06, (byte) 0x8E});

        FetalBeanImpl fetal = await(DataTypeEnum.DATA_FETAL_HR);
        assertEquals(142, fetal.getHeart_rate());
        // Only one bean arrived, so the probe-off frame produced none.
        assertEquals(1, data.size());
        assertEquals("142", upload("fetal_heart", doppler).getString("heart_rate"));
    }

    @Test
    public void ecgRecorderTracesForTheMeasuringTimeAndReportsTheAverageRate() throws Exception {
        BleDeviceStandIn recorder = device("RuiKang ECG")
                .characteristic(uuid("fff6"), uuid("fff7"), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // A time of 4 gives the measuring time in seconds, which matches the 4000 ms span checked
        // below.
        connect(113, "RK-ECG01", recorder, 4);
        // 4 s at 250 Hz, 10 samples a notification: an R wave (1.5 mV) every 0.8 s
        for (int packet = 0; packet < 100; packet++) {
            // Twenty bytes hold ten little-endian 16-bit samples.
            ByteBuffer samples = ByteBuffer.allocate(20).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < 10; i++) {
                int n = packet * 10 + i;
                // Every 200th sample is a spike of 1500 followed by 700; at 250 Hz that is one
                // every 0.8 s, so 60 / 0.8 = 75 beats a minute.
                samples.putShort((short) (n % 200 == 0 ? 1500 : n % 200 == 1 ? 700 : 0));
            }
            // 100 packets × 10 samples = 1000 samples, which is 4 s at 250 Hz.
            recorder.sendNotification(uuid("fff7"), samples.array());
        }

        ECGBeanImpl ecg = await(DataTypeEnum.DATA_ECG_DATA);
        assertEquals(75, ecg.getAvg_hr());
        assertEquals(4000, ecg.getEnd_time() - ecg.getBegin_time());
        assertTrue(ecg.getEcg_img_url().endsWith(".png"));
        JSONObject upload = upload("ecg", recorder);
        assertEquals("75", upload.getString("avg_hr"));
        // the traced chart goes up as the image's Base64
        assertTrue(upload.getString("ecg_img").length() > 100);
    }

    @Test
    public void ecgRecorderConnectedAgainAfterTheLinkDropsStillTraces() throws Exception {
        BleDeviceStandIn recorder = device("RuiKang ECG")
                .characteristic(uuid("fff6"), uuid("fff7"), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        connect(113, "RK-ECG01", recorder, 1);
        // This time the link drops with only a GATT disconnection and no ACL broadcast, and the
        // SDK reports state 3.
        shadowOf(recorder.gatt()).notifyDisconnection(recorder.device().getAddress());
        LorrovelFixture.pumpUntil(() -> states.contains("3:连接失败"));
        // the user connects the recorder again
        MiaoApplication.getMiaoHealthManager().fetchBLEConnect(key(113), "RK-ECG01", recorder.device().getAddress(),
                null, 1, null, null, listener);
        // The discovery state now appears twice, once per connection, so counting the entries
        // tells the new link from the first.
        LorrovelFixture.pumpUntil(() -> states.stream().filter("2:发现服务"::equals).count() == 2);
        // As in connect, this gives the driver time to turn its notifications on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // 1 s at 250 Hz
        for (int packet = 0; packet < 25; packet++) {
            // 25 zero-filled packets are 250 samples, 1 s at 250 Hz, matching the time 1 passed to
            // both connects.
            recorder.sendNotification(uuid("fff7"), new byte[20]);
        }

        ECGBeanImpl ecg = await(DataTypeEnum.DATA_ECG_DATA);
        // The trace spans exactly the 1 s measuring time of the second connection.
        assertEquals(1000, ecg.getEnd_time() - ecg.getBegin_time());
    }

    @Test
    public void restOnMonitorReportsTheLatestNightAfterLogin() throws Exception {
        // The night starts eight hours before now, in whole seconds since the epoch, in the form
        // the 0x50 reply carries it.
        final int start = (int) (System.currentTimeMillis() / 1000) - 8 * 3600;
        PelrerexFixture monitor = new PelrerexFixture("Z4-0123456789").on(0x01, b -> new byte[]{0})
                .on(0x50, b -> ByteBuffer.allocate(8).put((byte) 0).put((byte) 1).putInt(start).putShort((short) 200).array())
                .on(0x51, b -> {
                    // The 0x51 request gives the first record index as a short at offset 4 and the
                    // record count as a byte at offset 6; the reply puts a zero byte and the count
                    // first, then four bytes per record.
                    int index = b.getShort(4), count = b.get(6);
                    ByteBuffer body = ByteBuffer.allocate(2 + count * 4).put((byte) 0).put((byte) count);
                    for (int i = index; i < index + count; i++) {
                        // heart 60, breath 14, restless the first 15 minutes, one 12 s breath pause at minute 100
                        body.put(new byte[]{60, 14, (byte) (i < 15 ? 1 : i == 100 ? 4 : 0), (byte) (i == 100 ? 12 : 0)});
                    }
                    return body.array();
                });
        // The fixture's standIn device is bound like the other devices, before the connect.
        bind("RO-Z401", monitor.standIn.device().getAddress());
        MiaoApplication.getMiaoHealthManager().fetchBLEConnect(key(92), "RO-Z401", monitor.standIn.device().getAddress(),
                null, 0, null, null, listener);
        monitor.standIn.advertise();
        // Waits, through the fixture's own pumping, until the driver reports a sleep bean.
        monitor.pumpUntil(() -> find(DataTypeEnum.DATA_SLEEP_PRO) != null);

        SleepBeanProImpl night = (SleepBeanProImpl) find(DataTypeEnum.DATA_SLEEP_PRO);
        assertEquals(60, night.getAvg_heart_rate());
        assertEquals(14, night.getAvg_breath());
        // A single pause of 12 s, from record 100.
        assertEquals(1, night.getApnea_times());
        assertEquals(12, night.getApnea_duration());
        // The reported duration must split wholly into effective and awake time.
        assertEquals(night.getDuration(), night.getEffect_duration() + night.getAwake_duration());
        assertTrue(states.contains("1:连接成功"));
        assertEquals("60", upload("sleep_pro", monitor.standIn).getString("avg_heart_rate"));
    }
}
