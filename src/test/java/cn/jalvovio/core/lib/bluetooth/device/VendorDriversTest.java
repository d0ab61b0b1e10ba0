package cn.jalvovio.core.lib.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import cc.norvaria.sdk.ble.utils.TLUtil;
import cc.norvaria.sdk.ble.utils.UUIDUtils;

import cn.galvilio.icdevicemanager.ICScaleBench;
import cn.jalvovio.core.lib.bluetooth.device.xinyun.MeasureHelper;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoScanBleListener;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.SleepBean;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.host.OpenApiServer;
import com.dallavan.hcn.pub.stub.AudioJackDeviceStandIn;
import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.garmetor.wristband.WristbandFixture;
import com.pelrerex.sdk.PelrerexFixture;
import com.solmeza.multi.BandFixture;
import com.solmeza.multi.BandTestSupport;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.zalsarel.host.MoAnalyticsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.value.Value;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.msgpack.value.ValueFactory.newArray;
import static org.msgpack.value.ValueFactory.newInteger;
import static org.msgpack.value.ValueFactory.newMap;

/**
 * The drivers joined to the vendor device parts, one per vendor part, as the program reaches them: MiaoHealth
 * .fetchBLEConnect with the device-type key of the driver's id in DeviceType (as the H5 bridge does), the device
 * played by BleDeviceStandIn in the vendor's own protocol (the vendor part's services bound as Android binds them).
 * The vendor part parses the measurement, onBleDataResponse gets it and its upload reaches the open API server
 * replacement; then the error paths the drivers check and the scale licence the QN SDK refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorDriversTest {

    private static OpenApiServer server;
    private static int users;

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<DataTypeEnum> data = new CopyOnWriteArrayList<>();
    private final List<DataBean> beans = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private MiaoHealth health;

    private final MiaoConnectBleListener listener = new MiaoConnectBleListener() {
        @Override
        public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataType, T dataBean) {
            data.add(dataType);
            beans.add(dataBean);
        }

        @Override
        public void onBleStatusChange(int deviceCode, String stateMsg) {
            events.add(deviceCode + " " + stateMsg);
        }

        @Override
        public void onBleDeviceMsg(int deviceCode, Object msg) {
        }

        @Override
        public void onError(int errorCode, String errCode) {
            events.add("error " + errorCode + " " + errCode);
        }
    };

    @BeforeClass
    public static void issueApp() throws Exception {
        server = OpenApiServer.shared();
        String[] issued = server.issueApp();
        System.setProperty(AppApplication.MIAO_APP_ID_PROPERTY, issued[0]);
        System.setProperty(AppApplication.MIAO_APP_SECRET_PROPERTY, issued[1]);
    }

    @Before
    public void startedApp() throws Exception {
        waitFor(() -> !app.getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE).getString("open_key", "").isEmpty());
        health = MiaoApplication.getMiaoHealthManager();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        PlainGattDriversTest.register(health, "vendor-user-" + (++users));
    }

    /** The SDK keeps its driver across tests: it is closed while this test's app still runs. */
    @After
    public void disconnect() {
        health.disConnectAll();
        idle(100);
    }

    // ---------------------------------------------------------------- one test per vendor part

    /** cn.galvilio.icdevicemanager (WOLAI_WEIGHT, 16): the fat scale's weight and impedance, composition by the SDK. */
    @Test
    public void galvilioScaleWeighsThroughICDeviceManager() throws Exception {
        ICScaleBench.start(true);
        BleDeviceStandIn scale = ICScaleBench.scale("C1:00:00:00:16:01", 0x02, BluetoothGattCharacteristic.PROPERTY_WRITE);
        for (int cmd = 2; cmd <= 4; cmd++) {
            scale.answer(ICScaleBench.SCALE_WRITE, new byte[]{(byte) 0xAC, 2, (byte) cmd}, ICScaleBench.SCALE_NOTIFY,
                    ICScaleBench.frame(0xAC, 2, 0xCC, cmd, 1));
        }
        scale.answer(ICScaleBench.SCALE_WRITE, new byte[]{(byte) 0xAC, 2, 5}, ICScaleBench.SCALE_NOTIFY,
                ICScaleBench.frame(0xAC, 2, 0x05, 2, 1, 1, 1), ICScaleBench.frame(0xAC, 2, 0xCC, 5, 1));
        connect(16, "MI-SC01", scale.device().getAddress());
        // the scale SDK times its link on the clock: it runs (its work thread) with the clock held, as its own tests do
        ICScaleBench.pump(() -> {
            scale.advertise();
            return events.contains("2 发现服务");
        });
        byte[] live = ICScaleBench.frame(0xAC, 2, 0x07, 1, 0x18, 0x56, 0, 0, 0);
        scale.sendNotification(ICScaleBench.SCALE_NOTIFY, live);
        ICScaleBench.settle();
        scale.sendNotification(ICScaleBench.SCALE_NOTIFY, live);
        scale.sendNotification(ICScaleBench.SCALE_NOTIFY, ICScaleBench.frame(0xAC, 2, 0x07, 2, 0x18, 0x6A, 0, 0, 0));
        scale.sendNotification(ICScaleBench.SCALE_NOTIFY, ICScaleBench.frame(0xAC, 2, 0xCB, 0x00, 0xFD, 1, 0, 0x01, 0xF4));
        ICScaleBench.pump(() -> data.contains(DataTypeEnum.DATA_SLIMMING));

        assertEquals("62.5", upload("slimming", scale).getString("weight"));
    }

    /** com.cyrevo.sdk (UBUNTA, 19): the scale's steady weight, then its body composition, through BluetoothSDKBase. */
    @Test
    public void cyrevoScaleWeighsAVisitor() throws Exception {
        bind(com.cyrevo.sdk.BluetoothManagerService.class, Robolectric.buildService(com.cyrevo.sdk.BluetoothManagerService.class).create().get().onBind(null));
        UUID s = com.cyrevo.sdk.bt.le.LeBluetoothConnector.SERVICE_UUID;
        UUID n = com.cyrevo.sdk.bt.le.LeBluetoothConnector.NOTIFY_UUID;
        UUID w = com.cyrevo.sdk.bt.le.LeBluetoothConnector.WRITE_UUID;
        BleDeviceStandIn scale = new BleDeviceStandIn("cyrevo hs 01", "C1:00:00:00:19:01", new byte[]{2, 1, 6}, -50)
                .characteristic(s, n, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(s, w, BluetoothGattCharacteristic.PROPERTY_WRITE)
                // user 9, then steady 13000 x 5 g, then composition part 1 (fat 21.5 %, water 55.2 %) and part 2
                .answer(w, new byte[]{0x41, 0x08, 0x05, 0x15}, n, new byte[]{0x41, 0x05, 0x06, 0x15, 0x09},
                        new byte[]{0x41, 0x07, 0x06, 0x20, 0x00, 0x32, (byte) 0xC8},
                        new byte[]{0x41, 0x11, 0x06, 0x21, 0x00, 0x01, 0x09, 0, 0, 0, 0x3C, 0x32, (byte) 0xC8, 0, (byte) 0xD7, 0x02, 0x28})
                .answer(w, new byte[]{0x41, 0x05, 0x05, 0x21, 0x01}, n,
                        new byte[]{0x41, 0x0E, 0x06, 0x21, 0x00, 0x02, 0x00, 0x01, (byte) 0xB9, 0x1C, 0x06, 0x2C, 0x08, 0x1D});
        connect(19, "MI-SC01", scale.device().getAddress());

        assertEquals("65.0", upload("slimming", scale, () -> advertiseUntilLinked(scale)).getString("weight"));
    }

    /**
     * com.zalsarel (MO_SCALE, 35): the driver weighs only with a client token from the MO cloud, which does not know
     * the driver's placeholder client id; without the token the link is reported down and nothing is measured.
     */
    @Test
    public void moScaleReportsTheLinkDownWithoutAClientToken() throws Exception {
        MoAnalyticsServer cloud = new MoAnalyticsServer().start();
        try {
            UUID service = com.zalsarel.lib.core.BleScannerJB.MO_CON_SERVICE_UUID.getUuid();
            BleDeviceStandIn scale = new BleDeviceStandIn("MO", "F1:00:00:00:35:01", new byte[]{2, 1, 6, 3, 3, 0x00, (byte) 0xA4}, -50)
                    .characteristic(service, com.zalsarel.lib.core.IntentServiceCompat.UUID_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE)
                    .characteristic(service, com.zalsarel.lib.core.IntentServiceCompat.UUID_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            connect(35, "MI-SC01", scale.device().getAddress());
            waitFor(() -> {
                advertiseUntilLinked(scale);
                return events.contains("5 连接中断");
            });
            assertTrue(data.isEmpty());
        } finally {
            cloud.stop();
        }
    }

    /** com.zalsarel (MO_SCALE, 35): with a client token the MO cloud works out the composition for the user's sex and height. */
    @Test
    public void moScaleWeighsWithTheUsersProfile() throws Exception {
        MoAnalyticsServer cloud = new MoAnalyticsServer().start();
        cloud.registerClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        try {
            UUID service = com.zalsarel.lib.core.BleScannerJB.MO_CON_SERVICE_UUID.getUuid();
            String mac = "F1:00:00:00:35:02";
            // the scale shows 70 kg at 500 ohm
            BleDeviceStandIn scale = new BleDeviceStandIn("MO", mac, moAdvert(mac, 0xC8, 7000, 5000), -50)
                    .characteristic(service, com.zalsarel.lib.core.IntentServiceCompat.UUID_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE)
                    .characteristic(service, com.zalsarel.lib.core.IntentServiceCompat.UUID_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            HashMap<String, Object> user = new HashMap<>();
            user.put("sex", 0);
            user.put("birthday", "1980-03-01");
            user.put("height", 160);
            connect(35, "MI-SC01", mac, user);
            waitFor(() -> {
                scale.advertise();
                return weighed() != null;
            });

            // a woman of 160 cm: 45.7 kg of muscle (a man of no height would have 23.9)
            assertEquals(45.7f, weighed().getMuscle(), 0.01f);
        } finally {
            cloud.stop();
            // the SDK's stored client token is this cloud's
            ReflectionHelpers.setStaticField(com.zalsarel.android.api.utils.PrefAccessor.class, "instance", null);
            ReflectionHelpers.setStaticField(com.zalsarel.lib.core.utils.PrefAccessor.class, "instance", null);
        }
    }

    /** com.zendatro.bleutil (LINK_TOP, 36): the temperature the thermometer advertises. */
    @Test
    public void linkTopThermometerAdvertisesItsTemperature() throws Exception {
        bind(com.zendatro.bleutil.BLeService.class, Robolectric.buildService(com.zendatro.bleutil.BLeService.class).create().get().onBind(new Intent()));
        byte[] name = "LinkTC-01".getBytes();
        byte[] record = Arrays.copyOf(new byte[]{(byte) (name.length + 1), 0x09}, name.length + 8);
        System.arraycopy(name, 0, record, 2, name.length);
        // manufacturer data: battery 90, 36.52 °C in hundredths, little-endian
        System.arraycopy(new byte[]{5, (byte) 0xFF, 0x01, 90, (byte) 3652, (byte) (3652 >> 8)}, 0, record, name.length + 2, 6);
        BleDeviceStandIn thermometer = new BleDeviceStandIn("LinkTC", "C1:00:00:00:36:01", record, -50);
        // the part's singleton compensates more with every reading of the JVM (an earlier test's too): start from none
        org.robolectric.util.ReflectionHelpers.setField(
                org.robolectric.util.ReflectionHelpers.getStaticField(com.zendatro.bleutil.LtThermometerApi.class, "util"), "addnum", 0d);
        idle(100);
        connect(36, "HY-T01", thermometer.device().getAddress());

        assertEquals("36.6", upload("temperature", thermometer, thermometer::advertise).getString("temperature"));
    }

    /** The same thermometer on a phone whose language writes decimals with a comma (36,6). */
    @Test
    public void linkTopThermometerIsReadOnAPhoneThatWritesADecimalComma() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            bind(com.zendatro.bleutil.BLeService.class, Robolectric.buildService(com.zendatro.bleutil.BLeService.class).create().get().onBind(new Intent()));
            byte[] name = "LinkTC-02".getBytes();
            byte[] record = Arrays.copyOf(new byte[]{(byte) (name.length + 1), 0x09}, name.length + 8);
            System.arraycopy(name, 0, record, 2, name.length);
            System.arraycopy(new byte[]{5, (byte) 0xFF, 0x01, 90, (byte) 3652, (byte) (3652 >> 8)}, 0, record, name.length + 2, 6);
            BleDeviceStandIn thermometer = new BleDeviceStandIn("LinkTC", "C1:00:00:00:36:02", record, -50);
            // the part's singleton as the app, started on that phone, makes it
            org.robolectric.util.ReflectionHelpers.setStaticField(com.zendatro.bleutil.LtThermometerApi.class, "util",
                    org.robolectric.util.ReflectionHelpers.callConstructor(com.zendatro.bleutil.LtThermometerApi.class));
            idle(100);
            connect(36, "HY-T01", thermometer.device().getAddress());

            assertEquals("36.6", upload("temperature", thermometer, thermometer::advertise).getString("temperature"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** com.telnovan.diebetes (TANGPLUS_CODE, 44): the meter's stored readings, the first one reported. */
    @Test
    public void diebetesMeterGivesItsLatestReadingAndADataErrorFailsTheLink() throws Exception {
        BleDeviceStandIn meter = glucoseMeter("C1:00:00:00:44:01", new byte[]{6, 19, 3, 5, 8, 30, 0x02, (byte) 0xDF},
                new byte[]{6, 19, 3, 5, 12, 5, 0x03, 0x20});
        connect(44, "BL-BG01", meter.device().getAddress());
        assertEquals("7.35", upload("blood_glucose", meter, () -> advertiseUntilLinked(meter)).getString("glucose_value"));

        // a reading the meter part cannot decode: its DiebetesPlusException reaches the listener as a failed link
        events.clear();
        BleDeviceStandIn broken = glucoseMeter("C1:00:00:00:44:02", new byte[]{6, 19, 3, 5, 8, 30, 0x02, (byte) 0xDF}, new byte[]{0x7F});
        connect(44, "BL-BG01", broken.device().getAddress());
        waitFor(() -> {
            advertiseUntilLinked(broken);
            return events.contains("3 连接失败");
        });
    }

    /** com.norribex.leyulib (LEYU_CHILD_THERMOMETER, 57): real-time frames decoded by LeYuClass. */
    @Test
    public void leYuThermometerFramesAreDecoded() throws Exception {
        UUID s = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
        UUID c = UUID.fromString("0000FFF1-0000-1000-8000-00805f9b34fb");
        BleDeviceStandIn thermometer = new BleDeviceStandIn("MN58-01", "C1:00:00:00:57:01", null, -50)
                .characteristic(s, c, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        connectAndDiscover(57, "HY-T01", thermometer);
        // D5, kind 1 (real time), checksum, length 2, 36.5 °C, 0D
        thermometer.sendNotification(c, new byte[]{(byte) 0xD5, 1, 0x50, 2, 0x0E, 0x42, 0x0D});

        assertEquals("36.5", upload("temperature", thermometer).getString("temperature"));
    }

    /** com.landatia.sdk (TONGFANG_SCALE_BLUETOOTH, 67): the steady weight makes the driver send the user, the scale answers the result. */
    @Test
    public void landatiaScaleGetsTheUserAndGivesTheResult() throws Exception {
        bind(com.landatia.sdk.ble.BleService.class, Robolectric.buildService(com.landatia.sdk.ble.BleService.class).create().get().onBind(new Intent()));
        UUID service = UUID.fromString("f433bd80-75b8-11e2-97d9-0002a5d5c51b");
        UUID setUser = UUID.fromString("29f11080-75b9-11e2-8bf6-0002a5d5c51b");
        UUID result = UUID.fromString("1a2ea400-75b9-11e2-be05-0002a5d5c51b");
        // [CF][sex][age][height][weight 0.1 kg][water 0.1 %][xor]
        byte[] measured = {(byte) 0xCF, 1, 25, (byte) 175, (byte) (700 >> 8), (byte) 700, (byte) (550 >> 8), (byte) 550, 0};
        for (int i = 0; i < 8; i++) {
            measured[8] ^= measured[i];
        }
        BleDeviceStandIn scale = new BleDeviceStandIn("VScale", "C1:00:00:00:67:01", new byte[]{2, 1, 6}, -55)
                .characteristic(service, setUser, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(service, result, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ)
                .answer(setUser, new byte[]{(byte) 0xFE}, result, measured);
        scale.setValue(result, new byte[]{0x10, 0, 0, 0, 0, 0});
        idle(100);
        connect(67, "MI-SC01", scale.device().getAddress());
        waitFor(() -> events.contains("2 发现服务"));
        idle(1000);
        scale.sendNotification(result, new byte[]{0x20, 0, 0, 0, 0x02, (byte) 0xBC});

        assertEquals("70.0", upload("slimming", scale).getString("weight"));
    }

    /** com.landatia.sdk (67): the driver's BleService receivers and binding end with the driver. */
    @Test
    public void landatiaScaleDriverLetsGoOfTheServiceWhenClosed() {
        bind(com.landatia.sdk.ble.BleService.class, Robolectric.buildService(com.landatia.sdk.ble.BleService.class).create().get().onBind(new Intent()));
        connect(67, "MI-SC01", "C1:00:00:00:67:02");
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(com.landatia.sdk.ble.BleService.BLE_DEVICE_FOUND)));
        health.disConnectAll();
        idle(100);

        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(com.landatia.sdk.ble.BleService.BLE_DEVICE_FOUND)));
        assertEquals("[]", shadowOf(app).getBoundServiceConnections().toString());
    }

    /** com.yolanda (YUNKANGBAO_SCALE_BLUETOOTH, 68): the QN SDK refuses without the vendor's licence file, the listener is told. */
    @Test
    public void qnScaleRefusesWithoutTheVendorLicence() {
        connect(68, "MI-SC01", "C1:00:00:00:68:01");
        waitFor(() -> events.contains("3 连接失败"));

        assertTrue(data.isEmpty());
    }

    /** com.briririo.blesdk (BOGUAN_THERMOMETER_BLUETOOTH, 69): the thermometer's connect frame is answered, its real-time temperature reported. */
    @Test
    public void briririoThermometerGivesItsRealTimeTemperature() throws Exception {
        UUID s = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        UUID w = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        UUID n = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        BleDeviceStandIn thermometer = new BleDeviceStandIn("Briririo-T", "C1:00:00:00:69:01", null, -50)
                .characteristic(s, w, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(s, n, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        connectAndDiscover(69, "HY-T01", thermometer);
        thermometer.sendNotification(n, briririo(0xaa, 0x01, 15, 2, 0x12, 0x34, 0x56, 0x78, 3, 0));
        idle(200);
        // 0x0E47 = 36.55 °C
        thermometer.sendNotification(n, briririo(0xaa, 0x02, 0x47, 0x0E, 0x3C, 0, 0, 0));

        assertEquals("36.55", upload("temperature", thermometer).getString("temperature"));
        // the thermometer's connect frame was answered
        assertTrue(thermometer.writes(w).size() >= 1);
    }

    /** com.zalvelio.sportwatch (EZON_INFO, 75): time sync, then the latest step file and its totals; no watch in the scan period fails. */
    @Test
    public void ezonWatchSyncsItsStepsAndAMissingWatchFailsAfterTheScan() throws Exception {
        UUID s = com.zalvelio.sportwatch.ble.BLEManager.SERVICE_UUID;
        UUID w = com.zalvelio.sportwatch.ble.BLEManager.WRITE_UUID;
        UUID n = com.zalvelio.sportwatch.ble.BLEManager.NOTIFY_UUID;
        byte[][] file = new byte[80][20];
        for (int p = 0; p < 80; p++) {
            file[p][0] = 's';
            file[p][1] = (byte) p;
            Arrays.fill(file[p], 2, 20, (byte) (p == 0 ? 0 : 1));
        }
        BleDeviceStandIn watch = new BleDeviceStandIn("S5_0001", "C1:00:00:00:75:01", null, -60)
                .characteristic(s, w, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(s, n, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .answer(w, new byte[]{'T', 1}, n, new byte[]{'T', 1, 0})
                .answer(w, new byte[]{'S', 1}, n, new byte[]{'S', 1, 1, 0, 19, 3, 5, (byte) 0xE0, 0x01, 0, 0})
                .answer(w, new byte[]{'S', 2}, n, file)
                .answer(w, new byte[]{'S', 3}, n, new byte[]{'S', 3, (byte) 0xE8, 0x03, 0, 0, 0x10, 0x27, 0, 0});
        connect(75, "AG-S01", watch.device().getAddress());
        // 79 packages of 18 steps
        assertEquals("1422", upload("sport", watch, () -> advertiseUntilLinked(watch)).getString("steps"));

        events.clear();
        connect(75, "AG-S01", "C1:00:00:00:75:02");
        waitFor(() -> events.contains("3 连接失败"));
    }

    /** com.wellarix (WELLARIX_PREG_TEMP_BT, 103): the bound thermometer's real-time temperature through BluetoothLeService. */
    @Test
    public void wellarixThermometerGivesItsRealTimeTemperature() throws Exception {
        bind(com.wellarix.ble.BluetoothLeService.class, Robolectric.buildService(com.wellarix.ble.BluetoothLeService.class).create().get().onBind(new Intent()));
        BleDeviceStandIn thermometer = wellarixThermometer("C1:00:00:01:03:01");
        idle(100);
        connect(103, "HY-T01", thermometer.device().getAddress());

        assertEquals("36.5", upload("temperature", thermometer, () -> advertiseUntilLinked(thermometer)).getString("temperature"));
    }

    /** com.wellarix (103): after one thermometer, the user connects another; the same driver drops the first link for it. */
    @Test
    public void wellarixDriverConnectsASecondThermometer() throws Exception {
        bind(com.wellarix.ble.BluetoothLeService.class, Robolectric.buildService(com.wellarix.ble.BluetoothLeService.class).create().get().onBind(new Intent()));
        BleDeviceStandIn first = wellarixThermometer("C1:00:00:01:03:02");
        BleDeviceStandIn second = wellarixThermometer("C1:00:00:01:03:03");
        idle(100);
        connect(103, "HY-T01", first.device().getAddress());
        upload("temperature", first, () -> advertiseUntilLinked(first));
        connect(103, "HY-T01", second.device().getAddress());

        assertEquals("36.5", upload("temperature", second, () -> advertiseUntilLinked(second)).getString("temperature"));
        assertTrue(shadowOf(first.gatt()).isClosed());
    }

    /** com.wellarix (103): the user scans for the thermometer, then the page disconnects without connecting. */
    @Test
    public void wellarixDriverClosesAfterAScanAlone() throws Exception {
        bind(com.wellarix.ble.BluetoothLeService.class, Robolectric.buildService(com.wellarix.ble.BluetoothLeService.class).create().get().onBind(new Intent()));
        health.scanBLEDevice(MiaoApplication.getDevcieId("103"), "", 1000, new MiaoScanBleListener() {
            @Override
            public void onScanbleResponse(ArrayList<HashMap<String, String>> deviceList) {
            }

            @Override
            public void onError(int errCode, String msg) {
            }
        });
        idle(100);
        health.disConnectAll();
    }

    /** com.android.mltcode (FERACE_BT, 107): the band is bound, then today's sport is synced. */
    @Test
    public void feraceBandIsBoundAndSyncsTodaysSport() throws Exception {
        byte[] advert = {2, 1, 6, 17, 7, (byte) 0x9e, (byte) 0xca, (byte) 0xdc, 0x24, 0x0e, (byte) 0xe5, (byte) 0xa9, (byte) 0xe0,
                (byte) 0x93, (byte) 0xf3, (byte) 0xa3, (byte) 0xb5, 1, 0, 0x40, 0x6e, 3, 9, 'D', '3'};
        UUID s = com.android.mltcode.blecorelib.encode.CmdManager.SERVICE_UUID;
        UUID w = com.android.mltcode.blecorelib.encode.CmdManager.WRITE_CHARACTERISTIC_UUID;
        UUID n = com.android.mltcode.blecorelib.encode.CmdManager.NOTIFY_CHARACTERISTIC_UUID;
        BleDeviceStandIn band = new BleDeviceStandIn("D3", "D3:00:00:01:07:01", advert, -55)
                .characteristic(s, w, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(s, n, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        byte[] bind = com.android.mltcode.blecorelib.manager.DataManager.getBindDeviceBytes("123", "A1:45:88:33:DD:22", false);
        band.answer(w, Arrays.copyOf(bind, bind.length - 1), n, d3(0, 2, 0));
        byte[] sport = com.android.mltcode.blecorelib.manager.DataManager.getSyncRealdateBytes(
                com.android.mltcode.blecorelib.mode.SyncDataMode.SPORT, true);
        Calendar today = Calendar.getInstance();
        // today, 8000 steps, 6000 m, 300 kcal
        band.answer(w, Arrays.copyOf(sport, sport.length - 1), n, d3(0, 0x21, today.get(Calendar.YEAR) - 2000,
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE), 0, 0, 0x1F, 0x40, 0, 0, 0x17, 0x70, 0, 0, 0x01, 0x2C), d3(2, 0x20, 0));
        idle(100);
        connect(107, "AG-S01", band.device().getAddress());

        assertEquals("8000", upload("sport", band, () -> advertiseUntilLinked(band)).getString("steps"));
    }

    /** com.alvalin (ZHENSHI_SPORT, 121): the watch's step count and today's sports history (msgpack). */
    @Test
    public void alvalinWatchGivesTodaysStepsAndSports() throws Exception {
        UUID service = UUID.fromString("e0262760-08c2-11e1-9073-0e8ac72e1980");
        UUID rxTx = UUID.fromString("e0262760-08c2-11e1-9073-0e8ac72e1981");
        UUID notify = UUID.fromString("e0262760-08c2-11e1-9073-0e8ac72e1982");
        BleDeviceStandIn watch = new BleDeviceStandIn("Alvalin W1", "A1:00:00:01:21:01", null, -50)
                .characteristic(service, rxTx, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ)
                .characteristic(service, notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        int start = (int) (System.currentTimeMillis() / 1000) - 3600;
        alvalin(watch, rxTx, 52, new byte[]{(byte) 0x91, 52}, newInteger(8000), newInteger(7000), newInteger(start));
        // history of sports: page 0 [start, 60], page 1 a run of 5000 m and 320 kcal
        alvalin(watch, rxTx, 51, new byte[]{(byte) 0x94, 51, 0}, newInteger(0), newInteger(2), newInteger(start), newInteger(60));
        alvalin(watch, rxTx, 51, new byte[]{(byte) 0x92, 51, 1}, newInteger(1), newArray(
                newInteger(com.alvalin.protocal.model.sport.SportsHistory.PACE_SPORTS_RUNNING), newInteger(0), newInteger(start),
                newInteger(start + 1800), newInteger(5000), newInteger(1800), newInteger(320), newInteger(10), newInteger(6000),
                newInteger(140), newArray(), newArray()));
        connect(121, "AG-S01", watch.device().getAddress());

        JSONObject sport = upload("sport", watch, () -> advertiseUntilLinked(watch));
        assertEquals("8000 5000.0 320.0", sport.getString("steps") + " " + sport.getString("distance") + " " + sport.getString("calories"));
    }

    /** com.alvalin (ZHENSHI_SPORT, 121, and ZHENSHI_WATCH, 122): a dropped driver's connection listener leaves the shared SmartBle. */
    @Test
    public void alvalinDriversLetGoOfSmartBleWhenClosed() throws Exception {
        connect(121, "AG-S01", "A1:00:00:01:21:03");
        connect(122, "AG-S01", "A1:00:00:01:22:03");
        health.disConnectAll();

        assertEquals("[]", ReflectionHelpers.getField(com.alvalin.SmartBle.getInstance(), "mListener").toString());
    }

    /** com.garmetor.wristband over cn.lorrovel.bluetoothle (FEIBITE_CK11S_BT, 77): bind, sync of today's totals, live heart rate. */
    @Test
    public void wristbandBindsAndSyncsTodaysTotals() throws Exception {
        WristbandFixture band = new WristbandFixture();
        band.on(5, 1, p -> new byte[][]{
                WristbandFixture.packet(4, 32, null),
                WristbandFixture.packet(5, 7, new byte[]{0, 0, 0x1F, 0x40, 0, 0, 0, 120, 0, 0, 0x17, 0x70, 0, 90, 1, 44}),
                WristbandFixture.packet(5, 1, null)});
        band.on(5, 6, p -> new byte[][]{WristbandFixture.packet(5, 21, new byte[]{0, 0, 0, 0, 0, 0, 72, 98, 121, 79, 0})});
        connect(77, "AG-S01", band.standIn.device().getAddress());
        band.pumpUntil(() -> {
            advertiseUntilLinked(band.standIn);
            return record("sport", band.standIn) != null && data.contains(DataTypeEnum.DATA_HEART);
        });

        assertEquals("8000", record("sport", band.standIn).getString("steps"));
        assertTrue(data.contains(DataTypeEnum.DATA_SLEEP));
    }

    /** com.sellarel.mcloud (MCLOUD_BP, 123): MeasureHelper bound to MMeasureService by the driver, the cuff's result. */
    @Test
    public void mCloudMonitorMeasuresThroughTheMeasuringService() throws Exception {
        bind(MMeasureService.class, Robolectric.buildService(MMeasureService.class).create().get().onBind(new Intent()));
        UUID serial = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        UUID notify = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        UUID write = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
        BleDeviceStandIn monitor = new BleDeviceStandIn("mCloud-P4", "C1:00:00:01:23:01", null, -60)
                .characteristic(serial, notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(serial, write, BluetoothGattCharacteristic.PROPERTY_WRITE)
                // started, cuff pressure, then systolic 120, diastolic 80, pulse 72
                .answer(write, BluetoothUtils.intArrayToByte(BluetoothUtils.MEASURE_CMD_START), notify,
                        AudioJackDeviceStandIn.frame(0x32, 0x0A), AudioJackDeviceStandIn.frame(0x32, 0x08, 0, 95),
                        AudioJackDeviceStandIn.frame(0x32, 0x09, 0, 120, 0, 80, 0, 72));
        idle(100);
        connect(123, "BL-BP01", monitor.device().getAddress());
        idle(100);
        monitor.advertise();

        JSONObject pressure = upload("blood_pressure", monitor);
        assertEquals("120/80 72", pressure.getString("high_press") + "/" + pressure.getString("low_press") + " " + pressure.getString("heart_rate"));
    }

    /** com.sellarel.mcloud (MCLOUD_WEIGHT, 126): the fat scale is given the user's sex, age and height that the caller passes. */
    @Test
    public void mCloudFatScaleGetsTheUsersProfile() throws Exception {
        // a new process: the helper binds this test's service, not the one an earlier test bound
        ReflectionHelpers.setStaticField(MeasureHelper.class, "instance", null);
        bind(MMeasureService.class, Robolectric.buildService(MMeasureService.class).create().get().onBind(new Intent()));
        UUID serial = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        UUID notify = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        UUID write = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
        BleDeviceStandIn scale = new BleDeviceStandIn("mCloud-W", "C1:00:00:01:26:01", null, -60)
                .characteristic(serial, notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(serial, write, BluetoothGattCharacteristic.PROPERTY_WRITE);
        HashMap<String, Object> user = new HashMap<>();
        user.put("sex", 1);
        user.put("birthday", "1980-03-01");
        user.put("height", 165);
        idle(100);
        connect(126, "MI-SC01", scale.device().getAddress(), user);
        idle(100);
        scale.advertise();

        waitFor(() -> !scale.writes(write).isEmpty());
        byte[] profile = scale.writes(write).get(0);
        // sex in the top bit, then the age; the height
        assertEquals((byte) (128 + Calendar.getInstance().get(Calendar.YEAR) - 1980), profile[11]);
        assertEquals((byte) 165, profile[12]);
    }

    /** cc.norvaria.sdk (BODY_CLOTH_BT, 100): the garment is found by its serial, bonded, and its ECG channel gives the heart rate. */
    @Test
    public void bodyGarmentStreamsItsHeartRate() throws Exception {
        bind(cc.norvaria.sdk.ble.manger.BleService.class, Robolectric.buildService(cc.norvaria.sdk.ble.manger.BleService.class).create().get().onBind(new Intent()));
        byte[] sn = "2018000123".getBytes();
        byte[] record = Arrays.copyOf(new byte[]{3, 0x03, 0x10, (byte) 0xFF, (byte) (sn.length + 3), (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, 8 + sn.length);
        System.arraycopy(sn, 0, record, 8, sn.length);
        final BleDeviceStandIn garment = new BleDeviceStandIn("BodyP", "C1:00:00:01:00:01", record, -58);
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        for (UUID c : new UUID[]{UUIDUtils.CMD_READ_CHARACTERISTIC, UUIDUtils.CMD_BT_READ_CHARACTERISTIC, UUIDUtils.CMD_LOG_READ_CHARACTERISTIC}) {
            garment.characteristic(UUIDUtils.CMD_SERVICE, c, notify);
        }
        garment.characteristic(UUIDUtils.CMD_SERVICE, UUIDUtils.CMD_WRITE_CHARACTERISTIC, write)
                .characteristic(UUIDUtils.CMD_SERVICE, UUIDUtils.CMD_BT_WRITE_CHARACTERISTIC, write)
                .characteristic(UUIDUtils.DATA_SERVICE, UUIDUtils.DATA_READ_CHARACTERISTIC, notify)
                .characteristic(UUIDUtils.DATA_SERVICE, UUIDUtils.DATA_WRITE_CHARACTERISTIC, write)
                .characteristic(UUIDUtils.DATA_SERVICE, UUIDUtils.DATA_WAVE_CHARACTERISTIC, notify)
                .characteristic(UUIDUtils.BATTERY_SERVICE, UUIDUtils.BATTERY_LEVEL_CHARACTERISTIC, notify);
        // the core module's answers [A0|B0][command][0][status 0][value...][CRC8]: bond, versions, battery, mode, ECG switch
        int[][] answers = {{0xA0, 48, 1}, {0xB0, 64, 3, 0}, {0xB0, 66, 7, 0}, {0xA0, 4, 1}, {0xB0, 57, 85}, {0xB0, 60, 2}, {0xA0, 12, 1}};
        for (int[] a : answers) {
            int[] frame = Arrays.copyOf(new int[]{a[0], a[1], 0, 0}, a.length + 2);
            System.arraycopy(a, 2, frame, 4, a.length - 2);
            garment.answer(UUIDUtils.CMD_WRITE_CHARACTERISTIC, new byte[]{(byte) a[0], (byte) a[1]}, UUIDUtils.CMD_READ_CHARACTERISTIC, crc8(frame));
        }
        garment.answer(UUIDUtils.CMD_BT_WRITE_CHARACTERISTIC, "NAM".getBytes(), UUIDUtils.CMD_BT_READ_CHARACTERISTIC, new byte[]{'O', 'K'});
        connect(100, "BLT-OX01", garment.device().getAddress());
        // the ECG channel is switched on (command 12) once the garment is bonded
        waitFor(() -> {
            advertiseUntilLinked(garment);
            for (byte[] written : garment.writes(UUIDUtils.CMD_WRITE_CHARACTERISTIC)) {
                if (written[1] == 12 && events.contains("2 发现服务")) {
                    return true;
                }
            }
            return false;
        });
        // an ECG data block: its header, then heart rate 72 and breathing 16
        byte[] body = crc8(0x02, 0, 0, 72, 0x05, 0, 0, 16);
        garment.sendNotification(UUIDUtils.DATA_READ_CHARACTERISTIC, crc8(0xD0, 0xDF, body.length, 0, 0, 0));
        garment.sendNotification(UUIDUtils.DATA_READ_CHARACTERISTIC, body);

        assertEquals("72", upload("heart", garment).getString("heart_rate"));
    }

    /** com.pelrerex.sdk (PELREREX_DOT, 85): the sleep monitor logs in, sets its collection, and its analysed night is uploaded. */
    @Test
    public void sleepMonitorLogsInAndItsAnalysedNightIsUploaded() throws Exception {
        final int start = (int) (System.currentTimeMillis() / 1000) - 10 * 3600;
        // each message type answered with result code 0 and its body; a night of 250 minutes, restless but for minutes
        // 12 to 161 and awake in minute 80
        PelrerexFixture monitor = new PelrerexFixture("B502ABCDEF12").on(0x20, b -> new byte[1]).on(0x10, b -> new byte[1])
                .on(0x11, b -> ByteBuffer.allocate(17).put((byte) 0).put((byte) 13)
                        .put("B5-02ABCDEF12".getBytes(StandardCharsets.US_ASCII)).putShort((short) 258).array())
                .on(0x21, b -> new byte[1]).on(0x30, b -> new byte[1]).on(0x40, b -> new byte[]{0, 87})
                .on(0x50, b -> ByteBuffer.allocate(9).put((byte) 0).put((byte) 1).putInt(start).putShort((short) 250).put((byte) 1).array())
                .on(0x51, b -> {
                    int index = b.getShort(4);
                    int count = b.get(6);
                    ByteBuffer minutes = ByteBuffer.allocate(2 + count * 3).put((byte) 0).put((byte) count);
                    for (int i = index; i < index + count; i++) {
                        boolean restless = i < 12 || i == 80 || i >= 162;
                        minutes.put(new byte[]{(byte) (restless ? 60 : 5), (byte) (restless ? 2 : 0), (byte) (i < 5 ? 1 : 0)});
                    }
                    return minutes.array();
                });
        connect(85, "JH-F1", monitor.standIn.device().getAddress());
        monitor.pumpUntil(() -> {
            advertiseUntilLinked(monitor.standIn);
            return record("sleep_pro", monitor.standIn) != null;
        });

        JSONObject night = record("sleep_pro", monitor.standIn);
        // the SDK's analysis of the night: 109 minutes of deep sleep in 149 minutes of sleep, 150 minutes from
        // falling asleep to getting up (in seconds)
        assertEquals("6540 8940 9000", night.getString("deep_duration") + " " + night.getString("effect_duration")
                + " " + night.getString("duration"));
    }

    /** com.solmeza.multi (DONGHA_BAND_BT, 93): the band is bound, its config synced, then today's health sport synced. */
    @Test
    public void solmezaBandIsBoundAndSyncsTodaysSport() throws Exception {
        final BandFixture band = BandTestSupport.start();
        int[] today = BandTestSupport.today();
        band.on(ProtocolEvt.SYNC_EVT_HEALTH_PROCESSING, request -> {
            band.sendJson(ProtocolEvt.TRAN_JSON_HEALTH_SPORT, BandFixture.map("year", today[0], "month", today[1], "day", today[2],
                    "totalStepCount", 4200, "totalCalory", 150, "totalDistance", 3000, "totalActiveTime", 40, "startTime", 0,
                    "timeSpace", 15, "items", Arrays.asList(BandFixture.map("stepCount", 4200, "calory", 150))));
            band.notice(ProtocolEvt.SYNC_HEALTH_COMPLETE, 0);
        });
        connect(93, "AG-S01", band.address);

        assertEquals("4200", upload("sport", band.device, band::idle).getString("steps"));
    }

    /** DONGHA_BAND_BT (93): the night ending at 7:30 today ends at 7:30 today, also where the local date is not the UTC date. */
    @Test
    public void solmezaBandSleepEndsOnTheLocalDate() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // a zone whose date is not the UTC date now, as in UTC+8 before 08:00
        boolean utcMorning = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) < 12;
        TimeZone.setDefault(TimeZone.getTimeZone(utcMorning ? "Etc/GMT+12" : "Etc/GMT-14"));
        try {
            final BandFixture band = BandTestSupport.start();
            int[] today = BandTestSupport.today();
            band.on(ProtocolEvt.SYNC_EVT_HEALTH_PROCESSING, request -> {
                band.sendJson(ProtocolEvt.TRAN_JSON_HEALTH_SLEEP, BandFixture.map("year", today[0], "month", today[1], "day", today[2],
                        "sleepEndedTimeH", 7, "sleepEndedTimeM", 30, "totalSleepMinutes", 480, "lightSleepMinutes", 300,
                        "deepSleepMinutes", 150, "items", Arrays.asList()));
                band.notice(ProtocolEvt.SYNC_HEALTH_COMPLETE, 0);
            });
            // not bound: the band's address may be bound to another test's user
            health.fetchBLEConnect(MiaoApplication.getDevcieId("93"), "AG-S01", band.address, new HashMap<String, Object>(), 0, null, null, listener);
            waitFor(() -> {
                band.idle();
                return data.contains(DataTypeEnum.DATA_SLEEP);
            });
            Calendar end = Calendar.getInstance();
            end.set(today[0], today[1] - 1, today[2], 7, 30, 0);
            end.set(Calendar.MILLISECOND, 0);

            assertEquals(String.valueOf(end.getTimeInMillis()), ((SleepBean) beans.get(data.indexOf(DataTypeEnum.DATA_SLEEP))).getEnd_at());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** com.pelrerex (PELREREX_DOT, 85): a sleep dot not seen in the 10 s scan fails the connection. */
    @Test
    public void aMissingSleepDotFailsAfterTheScan() throws Exception {
        connect(85, "AG-S01", "C1:00:00:00:85:02");
        waitFor(() -> events.contains("3 连接失败"));
    }

    /** com.alvalin (ZHENSHI_WATCH, 122): a watch not seen in the 15 s scan fails the connection. */
    @Test
    public void aMissingAlvalinWatchFailsAfterTheScan() throws Exception {
        connect(122, "AG-S01", "A1:00:00:01:22:02");
        waitFor(() -> events.contains("3 连接失败"));
    }

    /** com.alvalin (ZHENSHI_SPORT, 121): a band not seen in the 15 s scan fails the connection. */
    @Test
    public void aMissingAlvalinBandFailsAfterTheScan() throws Exception {
        connect(121, "AG-S01", "A1:00:00:01:21:02");
        waitFor(() -> events.contains("3 连接失败"));
    }

    // ---------------------------------------------------------------- helpers

    /** fetchBLEConnect as the H5 bridge calls it, for a device bound to the user first (the server takes uploads of bound devices). */
    private void connect(int deviceId, String deviceSn, String mac) {
        connect(deviceId, deviceSn, mac, new HashMap<String, Object>());
    }

    /** The same, with the user's data (sex, birthday, height, weight) that the caller passes. */
    private void connect(int deviceId, String deviceSn, String mac, HashMap<String, Object> user) {
        final List<String> bound = new CopyOnWriteArrayList<>();
        health.bindDevice(deviceSn, mac, new MiaoBindListener() {
            @Override
            public void onError(int errCode, String errMessage) {
                bound.add("error " + errCode + " " + errMessage);
            }

            @Override
            public void onBindDeviceSuccess(String deviceNo) {
                bound.add(deviceNo);
            }
        });
        waitFor(() -> !bound.isEmpty());
        assertEquals("[" + mac + "]", bound.toString());
        health.fetchBLEConnect(MiaoApplication.getDevcieId(String.valueOf(deviceId)), deviceSn, mac,
                user, 0, null, null, listener);
        // the vendor parts' services are bound (posted on the main looper) before the device shows
        idle(100);
    }

    /** Connects a device the driver links to over plain GATT (the SDK's MAC scan), until services are discovered and set up. */
    private void connectAndDiscover(int deviceId, String deviceSn, final BleDeviceStandIn device) {
        connect(deviceId, deviceSn, device.device().getAddress());
        waitFor(() -> {
            advertiseUntilLinked(device);
            return events.contains("2 发现服务");
        });
        // notifications are enabled a second after discovery
        idle(1500);
    }

    /** The device shows in scans until something has connected to it. */
    private static void advertiseUntilLinked(BleDeviceStandIn device) {
        if (device.gatt() == null) {
            device.advertise();
        }
    }

    /** Binds the vendor part's service as Android does for bindService (Robolectric binds nothing by itself). */
    private void bind(Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service), binder);
    }

    private JSONObject upload(String type, BleDeviceStandIn device) {
        return upload(type, device, () -> { });
    }

    /** The upload of this device's measurement that the server got, waiting for it while {@code meanwhile} runs. */
    private JSONObject upload(final String type, final BleDeviceStandIn device, final Runnable meanwhile) {
        waitFor(() -> {
            meanwhile.run();
            return record(type, device) != null;
        });
        return record(type, device);
    }

    private static JSONObject record(String type, BleDeviceStandIn device) {
        for (JSONObject r : server.records(type)) {
            if (device.device().getAddress().equals(r.getString("device_no"))) {
                return r;
            }
        }
        return null;
    }

    /** A WellaRix thermometer answering the real-time temperature command with 36.50 °C. */
    private static BleDeviceStandIn wellarixThermometer(String mac) {
        UUID service = UUID.fromString("000034e0-0000-1000-8000-00805f9b34fb");
        UUID w = UUID.fromString(com.wellarix.utils.Constants.WRITE_CHARA);
        UUID r = UUID.fromString(com.wellarix.utils.Constants.READ_CHARA);
        // [fun 09][length][36.50 °C in hundredths, little-endian][crc8]
        byte[] reading = {0x09, 3, 0x42, 0x0E, 0};
        reading[4] = com.wellarix.ble.CRC.calcCrc8(reading, 0, 4);
        return new BleDeviceStandIn("Isarah", mac, new byte[]{2, 1, 6}, -50)
                .characteristic(service, w, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(service, r, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .answer(w, com.wellarix.ble.BleBaseInfoUtil.rRtTemperature1Cmd(), r, reading);
    }

    private BleDeviceStandIn glucoseMeter(String mac, byte[]... readings) {
        UUID service = UUID.fromString("6ed025d2-622e-4b18-a14c-12999af2e0a0");
        UUID readingsUuid = UUID.fromString("82d669f4-3b55-4b00-9241-7cb2c33b13b6");
        UUID write = UUID.fromString("b22e4c83-3fe0-4ba4-be15-cafeb00fda79");
        // complete list of 128-bit service UUIDs, least significant byte first
        byte[] record = new byte[18];
        record[0] = 17;
        record[1] = 0x07;
        for (int i = 0; i < 8; i++) {
            record[2 + i] = (byte) (service.getLeastSignificantBits() >> (8 * i));
            record[10 + i] = (byte) (service.getMostSignificantBits() >> (8 * i));
        }
        BleDeviceStandIn meter = new BleDeviceStandIn("TANGPLUS", mac, record, -60)
                .characteristic(service, com.telnovan.diebetes.DiebetesPlus.DIEBETES_PLUS_SN_UUID, BluetoothGattCharacteristic.PROPERTY_READ)
                .characteristic(service, readingsUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(service, write, BluetoothGattCharacteristic.PROPERTY_WRITE);
        meter.setValue(com.telnovan.diebetes.DiebetesPlus.DIEBETES_PLUS_SN_UUID, new byte[]{0x20, 0x19, 0x00, 0x42});
        byte[][] answer = new byte[readings.length + 1][];
        answer[0] = new byte[]{5, 0, (byte) readings.length};
        System.arraycopy(readings, 0, answer, 1, readings.length);
        meter.answer(write, new byte[]{5}, readingsUuid, answer);
        return meter;
    }

    /** Bytes followed by their CRC8, as the garment's core module frames them. */
    private static byte[] crc8(int... bytes) {
        byte[] frame = new byte[bytes.length + 1];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        frame[bytes.length] = TLUtil.calcDataCrcInBytes(frame);
        return frame;
    }

    /** A Briririo frame as bytes: start, command, payload length, payload, sum of command, length and payload. */
    private static byte[] briririo(int start, int cmd, int... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) start;
        frame[1] = (byte) cmd;
        frame[2] = (byte) payload.length;
        int sum = cmd + payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = (byte) payload[i];
            sum += payload[i];
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /** A Band D3 frame: 0xAE, flags, length, command, data, sum. */
    private static byte[] d3(int flags, int cmd, int... data) {
        byte[] frame = new byte[data.length + 5];
        frame[0] = (byte) 0xAE;
        frame[1] = (byte) flags;
        frame[2] = (byte) data.length;
        frame[3] = (byte) cmd;
        int sum = 0xAE + flags + data.length + cmd;
        for (int i = 0; i < data.length; i++) {
            frame[4 + i] = (byte) data[i];
            sum += data[i] & 0xff;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /** An MO M2 advert: A400 service, manufacturer "M2" with scale flags, weight (0.01 kg), impedance (0.1 ohm) and the MAC. */
    private static byte[] moAdvert(String mac, int scaleFlags, int weight, int impedance) {
        byte[] advert = {2, 1, 6, 3, 3, 0x00, (byte) 0xA4, 0x13, (byte) 0xFF, 'M', '2',
                0, (byte) scaleFlags, (byte) weight, (byte) (weight >> 8), (byte) impedance, (byte) (impedance >> 8),
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        String[] bytes = mac.split(":");
        for (int i = 0; i < 6; i++) {
            advert[21 + i] = (byte) Integer.parseInt(bytes[i], 16);
        }
        return advert;
    }

    /** The scale's final weighing that reached the listener. */
    private cn.jalvovio.core.lib.model.SlimmingBeanImpl weighed() {
        for (DataBean bean : beans) {
            if (bean instanceof cn.jalvovio.core.lib.model.SlimmingBeanImpl
                    && ((cn.jalvovio.core.lib.model.SlimmingBeanImpl) bean).getOperationType() == 1) {
                return (cn.jalvovio.core.lib.model.SlimmingBeanImpl) bean;
            }
        }
        return null;
    }

    /** The watch's msgpack reply {cmd: [items]} to requests starting with prefix. */
    private static void alvalin(BleDeviceStandIn watch, UUID rxTx, int cmd, byte[] prefix, Value... items) throws Exception {
        watch.reply(rxTx, prefix, rxTx, com.alvalin.protocal.AlvalinDeviceProtocal.encodeMsgPackValue(
                newMap(newInteger(cmd), newArray(items))));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper in 20 ms steps (threads get real time between them) until the condition holds; fails after 30 s. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            idle(20);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
