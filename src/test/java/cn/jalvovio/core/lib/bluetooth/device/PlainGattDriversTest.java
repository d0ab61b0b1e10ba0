package cn.jalvovio.core.lib.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.jalvovio.core.lib.MiaoBleManager;
import cn.jalvovio.core.lib.bluetooth.BleManager;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.model.BloodGlucoseBeanImpl;
import cn.jalvovio.core.lib.model.BloodPressureBeanImpl;
import cn.jalvovio.core.lib.model.SPO2BeanImpl;
import cn.jalvovio.core.lib.model.SlimmingBeanImpl;
import cn.jalvovio.core.lib.model.SportBeanImpl;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.model.DataBean;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.host.OpenApiServer;
import com.dallavan.hcn.pub.stub.BleDeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plain-GATT drivers, one per kind of device, as the program reaches them: MiaoHealth.fetchBLEConnect with the
 * device-type key of the driver's id in DeviceType (as the H5 bridge does), the device played by BleDeviceStandIn in
 * the byte layout the driver's own parser reads. Each reading reaches onBleDataResponse and its upload reaches the
 * SDK server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class PlainGattDriversTest {

    private static OpenApiServer server;
    private static int devices;
    /** The catalogue serials of the oximeter and the band on the server replacement. */
    private static final String OXIMETER_SN = "BLT-OX01";
    private static final String BAND_SN = "AG-S01";

    private final List<Object[]> data = new CopyOnWriteArrayList<>();
    private final List<String> states = new CopyOnWriteArrayList<>();
    private final List<String> errors = new CopyOnWriteArrayList<>();
    private MiaoHealth health;
    private BleDeviceStandIn device;

    private final MiaoConnectBleListener listener = new MiaoConnectBleListener() {
        @Override
        public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataType, T dataBean) {
            data.add(new Object[]{dataType, dataBean});
        }

        @Override
        public void onBleStatusChange(int deviceCode, String stateMsg) {
            states.add(deviceCode + " " + stateMsg);
        }

        @Override
        public void onBleDeviceMsg(int deviceCode, Object msg) {
        }

        @Override
        public void onError(int errorCode, String errCode) {
            errors.add(errorCode + " " + errCode);
        }
    };

    @BeforeClass
    public static void issueApp() throws Exception {
        server = OpenApiServer.shared();
        String[] app = server.issueApp();
        System.setProperty(AppApplication.MIAO_APP_ID_PROPERTY, app[0]);
        System.setProperty(AppApplication.MIAO_APP_SECRET_PROPERTY, app[1]);
    }

    @Before
    public void setUp() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The SDK's Bluetooth singletons outlive a test in this JVM, bound to the application (receiver, context) of
        // the first: each test starts them anew, as a new process would.
        for (Object[] f : new Object[][]{{BleManager.class, "bleManager"}, {MiaoBleManager.class, "bleManager"},
                {MMBluetooth.class, "instance"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // AppApplication.onCreate started the SDK's init; it is done when the config reply stored the open key
        pumpUntil(() -> !RuntimeEnvironment.getApplication().getSharedPreferences("MIAO_HEAL_SP", 0)
                .getString("open_key", "").isEmpty());
        health = MiaoApplication.getMiaoHealthManager();
        register(health, "card-drv-" + nextAddress());
    }

    /** Registers the user identity with the SDK (VendorDriversTest's too). */
    static void register(MiaoHealth health, String userKey) throws Exception {
        List<String> done = new CopyOnWriteArrayList<>();
        health.registerUserIdentity(userKey, new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                done.add("ok");
            }

            @Override
            public void onError(int code, String msg) {
                done.add("error " + code + " " + msg);
            }
        });
        pumpUntil(() -> !done.isEmpty());
        assertEquals("[ok]", done.toString());
    }

    /** The device's link and the driver's timers end with the test, as when the app leaves the page. */
    @After
    public void tearDown() {
        BleManager.getInstance().exit();
    }

    /** A device address not used before in this JVM. */
    private static String nextAddress() {
        devices++;
        return String.format("D0:00:00:00:%02X:%02X", devices >> 8 & 0xFF, devices & 0xFF);
    }

    private BleDeviceStandIn device(String name, UUID service, UUID characteristic, int properties) {
        device = new BleDeviceStandIn(name, nextAddress(), null, -60).characteristic(service, characteristic, properties);
        return device;
    }

    /** The user binds the device (its catalogue serial, its MAC as the device number), as the H5 page does. */
    private void bind(String sn) throws Exception {
        List<String> done = new CopyOnWriteArrayList<>();
        health.bindDevice(sn, device.device().getAddress(), new MiaoBindListener() {
            @Override
            public void onBindDeviceSuccess(String deviceNo) {
                done.add("bound");
            }

            @Override
            public void onError(int code, String msg) {
                done.add("error " + code + " " + msg);
            }
        });
        pumpUntil(() -> !done.isEmpty());
        assertEquals("[bound]", done.toString());
    }

    /** fetchBLEConnect as the H5 bridge calls it: the key of the driver's id in DeviceType, the device serial, its MAC. */
    private void connect(int deviceId, String sn, String mac) {
        health.fetchBLEConnect(MiaoApplication.getDevcieId(String.valueOf(deviceId)), sn, mac,
                new HashMap<String, Object>(), 0, null, null, listener);
    }

    /**
     * Connects, shows the device to the SDK's MAC scan until it connects, and waits for the driver's set-up
     * (notifications are enabled 1 s after discovery).
     */
    private void connectAndDiscover(int deviceId, String sn) throws Exception {
        connect(deviceId, sn, device.device().getAddress());
        pumpUntil(() -> {
            if (device.gatt() == null) {
                device.advertise();
            }
            return states.contains("2 发现服务");
        });
        idle(1500);
    }

    /** The record the device's upload left on the server (by type and device serial). */
    private JSONObject upload(String type, String sn) throws Exception {
        pumpUntil(() -> find(type, sn) != null);
        return find(type, sn);
    }

    private static JSONObject find(String type, String sn) {
        for (JSONObject r : server.records(type)) {
            if (sn.equals(r.getString("device_sn"))) {
                return r;
            }
        }
        return null;
    }

    private void notify(UUID characteristic, String hex) {
        device.sendNotification(characteristic, bytes(hex));
    }

    private static String hex(byte[] value, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "" : " ").append(String.format("%02X", value[i]));
        }
        return sb.toString();
    }

    private static byte[] bytes(String hex) {
        String[] parts = hex.split(" ");
        byte[] b = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            b[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return b;
    }

    @SuppressWarnings("unchecked")
    private <T> T reading(DataTypeEnum type) throws Exception {
        pumpUntil(() -> find(type) != null);
        return (T) find(type);
    }

    private Object find(DataTypeEnum type) {
        for (Object[] d : data) {
            if (d[0] == type) {
                return d[1];
            }
        }
        return null;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper in 50 ms steps (threads get real time between them) until the condition holds; fails after 20 s. */
    private static void pumpUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            idle(50);
            Thread.sleep(5);
        }
    }

    // ---- one test per kind of device ----

    /** Glucose meter (BIOLAND_BGM, 25): a result frame 55 .. 03 with mg/dL little-endian in bytes 9-10, shown in mmol/L. */
    @Test
    public void glucoseReadingIsReportedAndUploaded() throws Exception {
        UUID service = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
        UUID notifyChr = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");
        device("Bioland-BGM", service, notifyChr, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(service, UUID.fromString("00001001-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_WRITE);
        bind("BL-BG01");
        connectAndDiscover(25, "BL-BG01");
        notify(notifyChr, "55 0E 03 13 03 05 08 1E 00 7E 00 00 00 00");

        BloodGlucoseBeanImpl g = reading(DataTypeEnum.DATA_BLOOD_GLUCOSE);
        assertEquals(7.0f, g.getGlucose_value(), 0.001f);
        assertEquals("7.0", upload("blood_glucose", "BL-BG01").getString("glucose_value"));
    }

    /**
     * Blood-pressure monitor (BIOLAND_BPM, 24): the app syncs the time, the monitor says it is ready, the app starts
     * the measurement, the monitor sends the result and then its end frame.
     */
    @Test
    public void bloodPressureReadingIsReportedAndUploaded() throws Exception {
        UUID service = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
        UUID write = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
        UUID notifyChr = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");
        device("Bioland-BPM", service, notifyChr, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(service, write, BluetoothGattCharacteristic.PROPERTY_WRITE);
        bind("BL-BP01");
        connectAndDiscover(24, "BL-BP01");
        pumpUntil(() -> device.writes(write).size() == 1);
        assertEquals("5A 0B 05", hex(device.writes(write).get(0), 3));
        notify(notifyChr, "55 06 01 00 00 5C");
        pumpUntil(() -> device.writes(write).size() == 2);
        assertEquals("5A 0B 01", hex(device.writes(write).get(1), 3));
        notify(notifyChr, "55 0F 03 13 03 05 08 1E 78 00 50 48 00 00 00");
        notify(notifyChr, "55 06 04 00 00 5F");

        BloodPressureBeanImpl bp = reading(DataTypeEnum.DATA_BLOOD_PRESSURE);
        assertEquals(120, bp.getHigh_press());
        assertEquals(80, bp.getLow_press());
        assertEquals(72, bp.getHeart_rate());
        JSONObject record = upload("blood_pressure", "BL-BP01");
        assertEquals("120/80 72", record.getString("high_press") + "/" + record.getString("low_press") + " " + record.getString("heart_rate"));
    }

    /** Scale (XIAOMI_WEIGHT, 10): a Weight Measurement (2A9D), little-endian weight in 0.005 kg. */
    @Test
    public void scaleReadingIsReportedAndUploaded() throws Exception {
        UUID service = UUID.fromString("0000181d-0000-1000-8000-00805f9b34fb");
        UUID chr = UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb");
        device("MI_SCALE", service, chr, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        bind("MI-SC01");
        connectAndDiscover(10, "MI-SC01");
        notify(chr, "22 AC 35");

        SlimmingBeanImpl s = reading(DataTypeEnum.DATA_SLIMMING);
        assertEquals(68.7, s.getWeight(), 0.001);
        assertEquals("68.7", upload("slimming", "MI-SC01").getString("weight"));
    }

    /** The same scale on a phone whose language writes decimals with a comma (e.g. German): the reading still arrives. */
    @Test
    public void scaleReadingArrivesOnAPhoneWritingDecimalsWithAComma() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            UUID chr = UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb");
            device("MI_SCALE", UUID.fromString("0000181d-0000-1000-8000-00805f9b34fb"), chr, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            bind("MI-SC01");
            connectAndDiscover(10, "MI-SC01");
            notify(chr, "22 AC 35");
            assertEquals(68.7, ((SlimmingBeanImpl) reading(DataTypeEnum.DATA_SLIMMING)).getWeight(), 0.001);
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * Oximeter (BIOLIGHT_OXIMETER, 50): the frame after AA 4C 41 carries SpO2 and pulse in bytes 16-17; the SDK uploads
     * the average of the readings when the link ends.
     */
    @Test
    public void oximeterReadingIsReportedAndItsAverageUploadedAtTheEnd() throws Exception {
        UUID service = UUID.fromString("0000FFE0-0000-1000-8000-00805f9b34fb");
        UUID chr = UUID.fromString("0000FFE1-0000-1000-8000-00805f9b34fb");
        device("BLT_OXI", service, chr, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        bind(OXIMETER_SN);
        connectAndDiscover(50, OXIMETER_SN);
        notify(chr, "AA 4C 41 00 00 00 00 00 00 00 00 00 00 00 00 00 62 48 00 00 00");

        SPO2BeanImpl o = reading(DataTypeEnum.DATA_SPO2);
        assertEquals(98, o.getBlood_oxygen());
        assertEquals(72, o.getHeart_rate());
        dropLink();
        SPO2BeanImpl average = reading(DataTypeEnum.SEND_DATA_SPO2);
        assertEquals(98, average.getBlood_oxygen());
        assertEquals("98", upload("spo2", OXIMETER_SN).getString("blood_oxygen"));
    }

    /** Sport band (AIGO, 8): asked for its data (command 3), it answers steps, distance, calories, motion time. */
    @Test
    public void sportBandStepsAreReportedAndUploaded() throws Exception {
        UUID service = UUID.fromString("000056ff-0000-1000-8000-00805f9b34fb");
        UUID notifyChr = UUID.fromString("000033f4-0000-1000-8000-00805f9b34fb");
        UUID writeChr = UUID.fromString("000033f3-0000-1000-8000-00805f9b34fb");
        device("AIGO", service, notifyChr, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(service, writeChr, BluetoothGattCharacteristic.PROPERTY_WRITE);
        bind(BAND_SN);
        connectAndDiscover(8, BAND_SN);
        assertEquals(3, device.writes(writeChr).get(2)[0]);
        notify(notifyChr, "03 00 00 00 00 D2 04 00 00 20 03 00 00 2D 00 00 00 10 0E 00");

        SportBeanImpl s = reading(DataTypeEnum.DATA_SPORT);
        assertEquals(1234, s.getSteps());
        assertEquals(800, s.getDistance(), 0.001);
        assertEquals("1234", upload("sport", BAND_SN).getString("steps"));
        assertEquals("3600", upload("sleep", BAND_SN).getString("duration"));
    }

    /** The band (AIGO, 8) answers the data request at once: its reply comes after notifications are on. */
    @Test
    public void sportBandAnsweringTheRequestAtOnceIsRead() throws Exception {
        UUID service = UUID.fromString("000056ff-0000-1000-8000-00805f9b34fb");
        UUID notifyChr = UUID.fromString("000033f4-0000-1000-8000-00805f9b34fb");
        UUID writeChr = UUID.fromString("000033f3-0000-1000-8000-00805f9b34fb");
        device("AIGO", service, notifyChr, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(service, writeChr, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .answer(writeChr, new byte[]{3}, notifyChr, bytes("03 00 00 00 00 D2 04 00 00 20 03 00 00 2D 00 00 00 10 0E 00"));
        bind(BAND_SN);
        connectAndDiscover(8, BAND_SN);

        assertEquals(1234, ((SportBeanImpl) reading(DataTypeEnum.DATA_SPORT)).getSteps());
    }

    /** Another paired device (a headset) disconnecting leaves the band's link and its reading alone. */
    @Test
    public void aHeadsetDisconnectingLeavesTheBandConnected() throws Exception {
        UUID service = UUID.fromString("000056ff-0000-1000-8000-00805f9b34fb");
        UUID notifyChr = UUID.fromString("000033f4-0000-1000-8000-00805f9b34fb");
        device("AIGO", service, notifyChr, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(service, UUID.fromString("000033f3-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_WRITE);
        bind(BAND_SN);
        connectAndDiscover(8, BAND_SN);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(nextAddress())));
        idle(100);
        notify(notifyChr, "03 00 00 00 00 D2 04 00 00 20 03 00 00 2D 00 00 00 10 0E 00");

        assertEquals(1234, ((SportBeanImpl) reading(DataTypeEnum.DATA_SPORT)).getSteps());
        assertTrue(states.toString(), !states.contains("5 连接中断"));
    }

    // ---- error paths ----

    /** A glucose measurement (YUWELL_BLOODGLUCOSE, 22) out of the meter's range (1.1-33.3 mmol/L) is an error, not a reading. */
    @Test
    public void aGlucoseValueOutOfTheMetersRangeIsAnError() throws Exception {
        UUID service = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
        UUID chr = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb");
        device("Yuwell Glucose", service, chr, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        connectAndDiscover(22, "YW-BG01");
        // concentration SFLOAT 0xC190: mantissa 400, exponent -4, read as 40 mmol/L
        notify(chr, "03 01 00 E3 07 03 05 08 1E 00 90 C1 11");
        pumpUntil(() -> !errors.isEmpty());

        assertEquals("[0 获取数据失败]", errors.toString());
        assertTrue(data.isEmpty());
    }

    /** A blood-pressure monitor (SHIXIN_BP, 137) that drops the link while measuring: the break is reported, nothing is read. */
    @Test
    public void aDisconnectWhileMeasuringIsReported() throws Exception {
        UUID service = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
        UUID write = UUID.fromString("00002a50-0000-1000-8000-00805f9b34fb");
        UUID read = UUID.fromString("00002a51-0000-1000-8000-00805f9b34fb");
        device("SX-BP01", service, write, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(service, read, BluetoothGattCharacteristic.PROPERTY_READ);
        // still measuring: byte 2 is 40 only in a result
        device.setValue(read, bytes("FA 21 20 00 00 00 50 00 00 00 00 E5 FA"));
        connectAndDiscover(137, "SX-BP01");
        // the start command, then the first of the timed read commands
        pumpUntil(() -> device.writes(write).size() >= 2);
        dropLink();
        pumpUntil(() -> states.contains("5 连接中断"));

        assertTrue(data.isEmpty());
        assertTrue(errors.isEmpty());
    }

    /** A measurement the monitor (BIOLAND_BPM, 24) aborts sends its end frame without a result: the next one is read. */
    @Test
    public void anAbortedBloodPressureMeasurementIsSkippedAndTheNextOneRead() throws Exception {
        UUID service = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
        UUID notifyChr = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");
        device("Bioland-BPM", service, notifyChr, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(service, UUID.fromString("00001001-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_WRITE);
        connectAndDiscover(24, "BL-BP01");
        notify(notifyChr, "55 06 04 00 00 5F");
        notify(notifyChr, "55 0F 03 13 03 05 08 1E 78 00 50 48 00 00 00");
        notify(notifyChr, "55 06 04 00 00 5F");

        BloodPressureBeanImpl bp = reading(DataTypeEnum.DATA_BLOOD_PRESSURE);
        assertEquals("120/80 72", bp.getHigh_press() + "/" + bp.getLow_press() + " " + bp.getHeart_rate());
    }

    /** Blood-pressure monitor (MUMU_BLOODPRESS_BT, 81): an indicated measurement (2A35) of 135/85 and pulse 130. */
    @Test
    public void aBloodPressureOf128OrMoreIsReportedAsMeasured() throws Exception {
        UUID service = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
        UUID chr = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
        device("LS BPM", service, chr, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        connectAndDiscover(81, "LS-BP01");
        notify(chr, "1E 87 00 55 00 64 00 E3 07 03 05 08 1E 00 82 00 01 00 00");

        BloodPressureBeanImpl bp = reading(DataTypeEnum.DATA_BLOOD_PRESSURE);
        assertEquals("135/85 130", bp.getHigh_press() + "/" + bp.getLow_press() + " " + bp.getHeart_rate());
    }

    /**
     * Fat scale (WELLARIX_SCALES_BT, 98): two weighings on one link, each a CB frame per value (weight, muscle %, bmr,
     * bone, water, visceral fat); the second result holds the second weighing's values.
     */
    @Test
    public void aSecondWeighingOnTheSameLinkGivesItsOwnComposition() throws Exception {
        UUID service = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
        UUID notifyChr = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
        device("wellarix", service, notifyChr, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(service, UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_WRITE);
        connectAndDiscover(98, "WL-SC01");
        for (String weight : new String[]{"02 BC", "03 20"}) {
            for (String value : new String[]{"00 " + weight, "05 01 90", "06 05 DC", "07 00 1E", "08 02 26", "02 00 64"}) {
                notify(notifyChr, "02 00 FE " + value + " CB 00");
            }
        }
        pumpUntil(() -> data.size() >= 2);

        SlimmingBeanImpl second = (SlimmingBeanImpl) data.get(1)[1];
        assertEquals("80.0 32.0", second.getWeight() + " " + second.getMuscle());
    }

    /** Blood-pressure monitor (XIEN_BG, 133): asked for its reading, it answers pulse 130, 135/85 after FF FF 49. */
    @Test
    public void aXiEnReadingOf128OrMoreIsReportedAsMeasured() throws Exception {
        UUID service = UUID.fromString("01000000-0000-0000-0000-000000000080");
        UUID notifyChr = UUID.fromString("02000000-0000-0000-0000-000000000080");
        UUID write = UUID.fromString("05000000-0000-0000-0000-000000000080");
        device("LD-BP", service, notifyChr, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(service, write, BluetoothGattCharacteristic.PROPERTY_WRITE);
        connectAndDiscover(133, "LD-BP01");
        notify(notifyChr, "00 FF FF 49 00 82 87 55");

        BloodPressureBeanImpl bp = reading(DataTypeEnum.DATA_BLOOD_PRESSURE);
        assertEquals("135/85 130", bp.getHigh_press() + "/" + bp.getLow_press() + " " + bp.getHeart_rate());
    }

    /** The device drops the link: the GATT reports the disconnection and the system broadcasts it. */
    private void dropLink() {
        shadowOf(device.gatt()).notifyDisconnection(device.device().getAddress());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device.device()));
    }
}
