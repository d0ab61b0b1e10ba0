/*
 * Robolectric tests that drive the SDK's public calls (MiaoApplication, MiaoHealth,
 * MiaoHealthElder and DeviceBindWebView) against one shared OpenApiServer. Most tests first
 * register a user identity, then call the SDK with listeners that append short strings to a list,
 * and finally compare that list's text with what is expected. Where the SDK uploads data, the
 * tests also check the records the server stored. Since the SDK answers on its own network
 * threads, each step waits with waitFor before starting the next, and this fixes the order of the
 * list's entries. Class setup publishes the issued app credentials before the app starts, and each
 * test first waits for the SDK's init to finish.
 */
package cn.jalvovio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.pm.PackageManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;

import cn.jalvovio.core.lib.commons.Constants;
import cn.jalvovio.core.lib.model.SleepBeanProImpl;
import cn.jalvovio.core.lib.utils.DeviceType;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoCheckBindListener;
import cn.jalvovio.lib.listeners.MiaoDeviceDetailListener;
import cn.jalvovio.lib.listeners.MiaoDeviceListListener;
import cn.jalvovio.lib.listeners.MiaoDeviceTypeListener;
import cn.jalvovio.lib.listeners.MiaoElderDataLinstener;
import cn.jalvovio.lib.listeners.MiaoElderLinstener;
import cn.jalvovio.lib.listeners.MiaoInitListener;
import cn.jalvovio.lib.listeners.MiaoLocalDataListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.listeners.MiaoScanBleListener;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoUnBindListener;
import cn.jalvovio.lib.listeners.MiaoUserDeviceListListener;
import cn.jalvovio.lib.listeners.ScanDeviceNoListener;
import cn.jalvovio.lib.model.BindDeviceBean;
import cn.jalvovio.lib.model.BindDeviceListBean;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.DeviceBean;
import cn.jalvovio.lib.model.DeviceDetailBean;
import cn.jalvovio.lib.model.DeviceListBean;
import cn.jalvovio.lib.model.DeviceTypeBean;
import cn.jalvovio.lib.model.ElderAlertsListBean;
import cn.jalvovio.lib.model.ElderPositionBean;
import cn.jalvovio.lib.model.ElderPositionsListBean;
import cn.jalvovio.lib.model.SleepProBean;
import cn.jalvovio.lib.model.SportBean;
import cn.jalvovio.lib.model.TemperatureBean;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.host.OpenApiServer;
import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.dallavan.hcn.pub.stub.WifiDeviceStandIn;
import com.galtenex.sdk.udp.UdpClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The health-device SDK's jobs through MiaoApplication / MiaoHealth as the app calls them, against the open API
 * server replacement; AppApplication initialises the SDK at start with the app id and secret the server issued.
 */
@RunWith(RobolectricTestRunner.class)
public class MiaoHealthTest {

    /**
     * Static so that the class-level setup can fill it once; every test then reads its records,
     * bindings and elder contacts.
     */
    private static OpenApiServer server;
    /**
     * Holds the issued app id at index 0 and the secret at index 1, as the property setting and
     * the first test read them.
     */
    private static String[] app;

    /**
     * A copy-on-write list, because listeners append from SDK threads while waitFor reads it on
     * the test thread; JUnit makes a new instance for each test, so every test starts with an
     * empty list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private MiaoHealth health;

    @BeforeClass
    public static void issueApp() throws Exception {
        server = OpenApiServer.shared();
        app = server.issueApp();
        System.setProperty(AppApplication.MIAO_APP_ID_PROPERTY, app[0]);
        System.setProperty(AppApplication.MIAO_APP_SECRET_PROPERTY, app[1]);
    }

    /**
     * Clears both properties once this class is done, so that they do not leak into later test
     * classes in the same JVM.
     */
    @AfterClass
    public static void forgetApp() {
        // later test classes start the app without the SDK's settings
        System.clearProperty(AppApplication.MIAO_APP_ID_PROPERTY);
        System.clearProperty(AppApplication.MIAO_APP_SECRET_PROPERTY);
    }

    @Before
    public void startedApp() {
        // AppApplication.onCreate started the SDK's init; it is done when the config reply stored the open key
        waitFor(() -> !prefs().getString("open_key", "").isEmpty());
        // Fetched only after init is done, so every test works on the manager that the app's own
        // start configured.
        health = MiaoApplication.getMiaoHealthManager();
    }

    @Test
    public void appStartInitialisesTheSdkAndAnEmptyAppIdOrWrongSecretIsRefused() {
        // The SDK stores the app id it was started with, so this shows that the start used the
        // issued id and not some other value.
        assertEquals(app[0], prefs().getString("miao_open_app_id", ""));

        // Two refusals follow: an empty app id and a wrong secret. The wait below is for the
        // server's signature error, and index 0 shows that the empty-id refusal was recorded
        // first, before that reply came.
        MiaoApplication.init(RuntimeEnvironment.getApplication(), "", "secret", initListener());
        MiaoApplication.init(RuntimeEnvironment.getApplication(), app[0], "not-the-secret", initListener());
        // (the SDK keeps one init listener: the start's own reply may still reach this one)
        waitFor(() -> events.contains("error 40002 签名错误"));
        assertEquals("error 0 openAppid不能为空", events.get(0));
    }

    @Test
    public void registersTheUserIdentity() {
        // register asserts success and returns the open id that Constants now holds as the current
        // identity.
        String openId = register("card-0001");

        assertEquals(openId, Constants.getOpenId());
        // The access token is only checked for being longer than 10 characters, not for any exact
        // value.
        assertTrue(Constants.getAccessToken().length() > 10);
        // the same user key is the same user
        assertEquals(openId, register("card-0001"));
    }

    @Test
    public void browsesTheDeviceCatalogue() {
        // A local list rather than events. Each waitFor expects one more entry, so the four
        // requests run one after another and their entries appear in request order.
        register("card-0002");
        List<String> seen = new CopyOnWriteArrayList<>();
        health.fetchDeviceTypeList(new MiaoDeviceTypeListener() {
            @Override
            public void onDeviceTyapeResponse(ArrayList<DeviceTypeBean> types) {
                seen.add("types " + types.size() + " " + types.get(0).getType_name());
            }

            @Override
            public void onError(int code, String errMsg) {
                seen.add("error " + code);
            }
        });
        waitFor(() -> seen.size() == 1);
        health.fetchDeviceList(2, 1, deviceListListener(seen));
        waitFor(() -> seen.size() == 2);
        // A keyword search; the assertion shows it returns two devices, HY-T01 and KD-T01.
        health.fetchSearchDevice(0, "体温", deviceListListener(seen));
        waitFor(() -> seen.size() == 3);
        health.fetchDeviceDetail("HY-T01", new MiaoDeviceDetailListener() {
            @Override
            public void onDeviceDelResponse(DeviceDetailBean detail) {
                // The connect type is taken from the detail's device id; the assertion expects 4
                // for HY-T01, and the BLE tests below use the same number to build their key.
                seen.add("detail " + detail.getDevice_name() + " " + DeviceType.getDeviceConnectType(detail.getDevcieId()));
            }

            @Override
            public void onError(int code, String errMsg) {
                seen.add("error " + code + " " + errMsg);
            }
        });
        waitFor(() -> seen.size() == 4);
        health.fetchDeviceDetail("NO-SUCH", null);

        // A list entry is its total followed by each device_sn; a types entry is its count
        // followed by the first type's name.
        assertEquals("[types 10 体温计, list 2 BL-BP01 KT-BP01, list 2 HY-T01 KD-T01, detail 蓝牙体温计 HY-T01 4]", seen.toString());
    }

    @Test
    public void bindsChecksAndUnbindsADeviceAndAnotherUserCannotTakeIt() {
        register("card-0003");
        // The same device number is used throughout, so the second user collides with the first
        // user's binding.
        String no = "C0:10:00:00:00:03";
        health.bindDevice("HY-T01", no, bindListener());
        waitFor(() -> events.size() == 1);
        health.checkDevice("HY-T01", no, checkListener());
        waitFor(() -> events.size() == 2);

        // Registering another key switches Constants to a second user. That user's bind is refused
        // with 40120, and its check then reports status 2, whereas the owner's check reported 1.
        register("card-0004");
        health.bindDevice("HY-T01", no, bindListener());
        waitFor(() -> events.size() == 3);
        health.checkDevice("HY-T01", no, checkListener());
        waitFor(() -> events.size() == 4);

        // Registering the first key again gives back the first open id, so the unbind runs as the
        // owner; the check after it reports 0.
        register("card-0003");
        health.unbindDevice("HY-T01", no, new MiaoUnBindListener() {
            @Override
            public void onUnBindResponse(int code) {
                events.add("unbind " + code);
            }

            @Override
            public void onError(int code, String errMsg) {
                events.add("error " + code);
            }
        });
        waitFor(() -> events.size() == 5);
        health.checkDevice("HY-T01", no, checkListener());
        waitFor(() -> events.size() == 6);

        assertEquals("[bound C0:10:00:00:00:03, check 1, error 40120 设备已经被其他用户绑定, check 2, unbind 1, check 0]",
                events.toString());
    }

    @Test
    public void listsTheUsersBoundDevicesByFunction() {
        register("card-0005");
        // The two binds are started without a wait between them, so their two entries may arrive
        // in either order; only the count of two is waited for.
        health.bindDevice("HY-T01", "C0:10:00:00:00:05", bindListener());
        health.bindDevice("BL-BP01", "C0:10:00:00:00:06", bindListener());
        waitFor(() -> events.size() == 2);

        // Asks for the bound devices that match the temperature type. Only the entry at index 2 is
        // asserted: HY-T01 with its number and connect type 4, and not the blood-pressure device.
        health.fetchUserDeviceList(DataTypeEnum.DATA_TEMPERATURE, 1, new MiaoUserDeviceListListener() {
            @Override
            public void onUserDeviceListResponse(BindDeviceListBean list) {
                for (BindDeviceBean device : list.getData()) {
                    events.add(device.getDevice_sn() + " " + device.getDevice_no() + " " + DeviceType.getDeviceConnectType(device.getDevcieId()));
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                events.add("error " + code);
            }
        });
        waitFor(() -> events.size() == 3);
        assertEquals("HY-T01 C0:10:00:00:00:05 4", events.get(2));
    }

    @Test
    public void queriesTheDataOfAPeriod() {
        register("card-0006");
        String no = "C0:10:00:00:00:07";
        health.bindDevice("JH-F1", no, bindListener());
        waitFor(() -> events.size() == 1);
        SleepBeanProImpl night = new SleepBeanProImpl();
        night.setDuration(420);
        night.setDeep_duration(95);
        night.setStart_at("23:10");
        night.setEnd_at("06:10");
        health.sendSleepProData("JH-F1", no, night);
        // Waits until the server has stored the sleep record, so that the query below can find it.
        waitFor(() -> server.records("sleep_pro").size() == 1);

        // 86400000 ms is one day. The first window covers the last two days, 172,800,000 ms back
        // from now, and so contains the record just sent. The second window runs from nine to five
        // days ago and gives an empty list.
        long now = System.currentTimeMillis();
        health.fetchApiDeviceData("JH-F1", no, now - 2 * 86400000L, now, DataTypeEnum.DATA_SLEEP_PRO, queryListener());
        waitFor(() -> events.size() == 2);
        health.fetchApiDeviceData("JH-F1", no, now - 9 * 86400000L, now - 5 * 86400000L, DataTypeEnum.DATA_SLEEP_PRO, queryListener());
        waitFor(() -> events.size() == 3);

        assertEquals("[bound C0:10:00:00:00:07, DATA_SLEEP_PRO [420/95 23:10-06:10], DATA_SLEEP_PRO []]", events.toString());
    }

    @Test
    public void getsAWifiDevicesNumber() throws Exception {
        // The device listens at an address that the property below hands to UdpClient; the
        // listener records either the device number it reports or the error.
        WifiDeviceStandIn device = new WifiDeviceStandIn(new byte[]{(byte) 0xAA, 1, 6, 0x5C, (byte) 0xCF, 0x7F, 0x01, 0x02, 0x0B});
        System.setProperty(UdpClient.ADDRESS_PROPERTY, device.address());
        try {
            health.scanDevice_no("HomeWifi", "", "secret88", new ScanDeviceNoListener() {
                @Override
                public void onScanResult(String deviceNo) {
                    events.add(deviceNo);
                }

                @Override
                public void onError(int code, String errMsg) {
                    events.add("error " + code + " " + errMsg);
                }
            });
            waitFor(() -> !events.isEmpty());
            assertEquals("[5ccf7f01020b]", events.toString());
        } finally {
            // Stops the client and the device and clears the address, so later tests do not reach
            // a stopped device.
            UdpClient.getInstance().stop();
            device.stop();
            System.clearProperty(UdpClient.ADDRESS_PROPERTY);
        }
    }

    @Test
    public void countsThePhonesStepsAndUploadsThem() throws Exception {
        register("card-0007");
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The counter sensor is added before initStepManager, so that the step manager finds a
        // step counter when it registers.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowSensors.addSensor(counter);
        health.initStepManager(context);
        // the phone's step counter counts since boot: today's steps are what it counted since the first reading
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1000}).build());
        // Two readings, 1000 then 1250: today's steps are 1250 − 1000 = 250. This is both the
        // count reported to the listener and the count uploaded.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1250}).build());

        health.getCurrentSteps(new MiaoLocalDataListener() {
            @Override
            public <T extends DataBean> void onLocalDataResponse(T data) {
                SportBean sport = (SportBean) data;
                events.add(sport.getSteps() + " " + sport.getData_source());
            }

            @Override
            public void onError(int errCode, String msg) {
                events.add("error " + errCode + " " + msg);
            }
        });
        // getCurrentSteps also uploads the count, and the test waits for that sport record on the
        // server.
        waitFor(() -> server.records("sport").size() == 1);

        assertEquals("[250 本机]", events.toString());
        assertEquals("250", server.records("sport").get(0).getString("steps"));
    }

    @Test
    public void readsAnElderDevicesPositionItsPositionsAndAlertsAndAddsAContact() {
        register("card-0008");
        String no = "869000000000001";
        // The elder calls answer through listeners that put their request type first in each
        // entry, and the expected text gives those numbers as they are.
        MiaoHealthElder elder = MiaoApplication.getMiaoHealthElderManager();
        // the watch's positions before it is bound to this user are refused
        elder.getElderPositionList("KK-W01", no, elderDataListener());
        waitFor(() -> events.size() == 1);
        health.bindDevice("KK-W01", no, bindListener());
        waitFor(() -> events.size() == 2);
        elder.getElderPosition("KK-W01", no, elderDataListener());
        waitFor(() -> events.size() == 3);
        elder.getElderPositionList("KK-W01", no, elderDataListener());
        waitFor(() -> events.size() == 4);
        elder.getElderAlert("KK-W01", no, elderDataListener());
        waitFor(() -> events.size() == 5);
        // Two attempts to add a contact: the first is accepted with status 1, the second is
        // refused with 400 for its short mobile number. The server then holds only the accepted
        // contact at index 0.
        elder.addEdlerContact("KK-W01", no, "李四", "13800000000", elderListener());
        waitFor(() -> events.size() == 6);
        elder.addEdlerContact("KK-W01", no, "李四", "12345", elderListener());
        waitFor(() -> events.size() == 7);

        // the lists: their size and the total the server counts, then the first's position
        assertEquals("[100010 error 403 设备未绑定, bound 869000000000001, 10009 武汉市江岸区解放公园 114.311, 100010 2 2 武汉市江岸区中山大道,"
                + " 10011 1 1 武汉市江岸区解放公园, 10006 status 1, 10006 error 400 联系人姓名或手机号不正确]", events.toString());
        JSONObject contact = server.elderContacts().get(0);
        assertEquals("李四 13800000000", contact.getString("name") + " " + contact.getString("mobile"));
    }

    @Test
    public void theBindPageBindsAndReportsSuccessOrFailure() throws Exception {
        String openId = register("card-0009");
        List<String> results = new CopyOnWriteArrayList<>();
        // A null attribute set. Setting the device sn makes the view load the bind page, and the
        // test reads that page's address from the WebView's shadow.
        DeviceBindWebView view = new DeviceBindWebView(RuntimeEnvironment.getApplication(), null);
        view.setBindResultNewListener((code, deviceNo) -> results.add(code + " " + deviceNo));
        view.setDeviceSn("HY-T01");
        // The WebView is looked up by its resource name, "webview", in the app's own package.
        WebView web = (WebView) view.findViewById(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("webview", "id", RuntimeEnvironment.getApplication().getPackageName()));
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.url() + "/v1/h5/device/bind?"));

        // the page (played here: Robolectric's WebView loads nothing) submits its form, the server answers a redirect
        String base = page.substring(0, page.indexOf('?'));
        String query = "open_id=" + openId + "&access_token=" + Constants.getAccessToken() + "&device_sn=HY-T01";
        String success = submit(base + "/submit?" + query + "&device_no=C0:10:00:00:00:09");
        // An empty device_no makes the submission fail, and the server redirects to a different
        // page.
        String failure = submit(base + "/submit?" + query + "&device_no=");
        // Feeding the two redirect targets to the client, as a real WebView would after following
        // them, gives the listener 1 with the device number, then −1 with null.
        shadowOf(web).getWebViewClient().onPageFinished(web, success);
        shadowOf(web).getWebViewClient().onPageFinished(web, failure);

        assertEquals("[1 C0:10:00:00:00:09, -1 null]", results.toString());
        assertEquals("C0:10:00:00:00:09", server.bindings().get(server.bindings().size() - 1).getString("device_no"));
    }

    @Test
    public void scansConnectsMeasuresAndUploadsThroughAThermometerThenDisconnects() {
        register("card-0010");
        String mac = "C0:10:00:00:00:10";
        health.bindDevice("HY-T01", mac, bindListener());
        waitFor(() -> events.size() == 1);
        Application app = RuntimeEnvironment.getApplication();
        // The shadows report Bluetooth LE support, an enabled adapter and the coarse location
        // permission, which a BLE scan on Android depends on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // 16-bit service and characteristic ids 0xFFF0 and 0xFFF1, on the standard Bluetooth base
        // UUID; the reading can be both read and notified.
        UUID service = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        UUID reading = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        BleDeviceStandIn thermometer = new BleDeviceStandIn("yunguanjia-T1", mac, new byte[]{2, 1, 6}, -55)
                .characteristic(service, reading, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // 36.5 ℃ in the thermometer's own bit order
        thermometer.setValue(reading, new byte[]{(byte) 0x8F, (byte) 0xBD});
        // The key is built from connect type "4", the type that the catalogue test shows for
        // HY-T01.
        String key = MiaoApplication.getDevcieId("4");

        health.scanBLEDevice(key, "HY-T01", 3000, new MiaoScanBleListener() {
            @Override
            public void onScanbleResponse(ArrayList<HashMap<String, String>> devices) {
                events.add("scan " + devices);
            }

            @Override
            public void onError(int errCode, String msg) {
                events.add("error " + errCode);
            }
        });
        thermometer.advertise();
        new BleDeviceStandIn("OtherBand", "C0:10:00:00:00:11", new byte[]{2, 1, 6}, -70).advertise();
        // Idling the main looper for 3 s lets the 3000 ms scan run out and report; the assertion
        // shows only the thermometer listed, with its name and address.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        health.fetchBLEConnect(key, "HY-T01", mac, null, 0, null, null, new MiaoConnectBleListener() {
            @Override
            public <T extends DataBean> void onBleDataResponse(DataTypeEnum type, T data) {
                events.add(type + " " + ((TemperatureBean) data).getTemperature());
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
        });
        // Advertises again so that the connect call's own scan for this address finds the
        // thermometer.
        thermometer.advertise();
        waitFor(() -> server.records("temperature").size() == 1);

        assertEquals("[bound C0:10:00:00:00:10, scan [{name=yunguanjia-T1, mac=C0:10:00:00:00:10}]]", events.subList(0, 2).toString());
        // Robolectric's GATT discovers services at once, inside the connection callback
        List<String> link = new ArrayList<>(events.subList(2, events.size()));
        Collections.sort(link);
        assertEquals("[1 连接成功, 2 发现服务, DATA_TEMPERATURE 36.5]", link.toString());
        JSONObject upload = server.records("temperature").get(0);
        assertEquals("36.5 HY-T01 C0:10:00:00:00:10", upload.getString("temperature") + " " + upload.getString("device_sn")
                + " " + upload.getString("device_no"));
        // connected (BleManager's state 1: here the connection callback comes last, see above)
        assertEquals(1, health.checkDeviceConnect(key));

        health.disConnectAll();
        // disConnectAll closes the thermometer's GATT connection, which the shadow then reports as
        // closed.
        assertTrue(shadowOf(thermometer.gatt()).isClosed());
        // A key built from type "5", which this test never connected, yields −2.
        assertEquals(-2, health.checkDeviceConnect(MiaoApplication.getDevcieId("5")));
    }

    @Test
    public void aConnectIsRefusedForADeviceNumberThatIsNoMacAndFailsWhenTheDeviceIsNotFound() {
        register("card-0011");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        String key = MiaoApplication.getDevcieId("4");
        MiaoConnectBleListener listener = new MiaoConnectBleListener() {
            @Override
            public <T extends DataBean> void onBleDataResponse(DataTypeEnum type, T data) {
                events.add("data");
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
        // The number given here is not a MAC address, so the connect is refused at once with error
        // 2 and no scan is started.
        health.fetchBLEConnect(key, "HY-T01", "869000000000001", null, 0, null, null, listener);
        // nothing advertises this address: the scan for it ends after 10 s
        health.fetchBLEConnect(key, "HY-T01", "C0:10:00:00:00:12", null, 0, null, null, listener);
        // Idling for 10 s lets that scan end without a find, giving status 3; checkDeviceConnect
        // then also reports 3 for the key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals("[error 2 非安卓手机绑定的设备，请检查后再试, 3 连接失败]", events.toString());
        assertEquals(3, health.checkDeviceConnect(key));
        // Ends with no connections left, so later tests start from a clean Bluetooth state.
        health.disConnectAll();
    }

    // ---------------------------------------------------------------- helpers

    private static android.content.SharedPreferences prefs() {
        // The SDK's own preferences file, from which the tests read open_key and miao_open_app_id.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE);
    }

    /** Registers a user identity through MiaoHealth and gives the open_id it got. */
    private String register(String userKey) {
        // Its own list rather than events, so registering adds no entries to the lists that tests
        // compare.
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
        waitFor(() -> !done.isEmpty());
        // A failed registration fails the test right here, with the server's code and message in
        // the assertion text.
        assertEquals("[ok]", done.toString());
        return Constants.getOpenId();
    }

    private MiaoInitListener initListener() {
        // Writes into the shared events list, so its entries mix with those of any other listener
        // used in the same test.
        return new MiaoInitListener() {
            @Override
            public void onError(int code, String errMsg) {
                events.add("error " + code + " " + errMsg);
            }

            @Override
            public void onSuccess() {
                events.add("ok");
            }
        };
    }

    /**
     * Records "bound" with the device number the SDK returns, or the error code and message.
     */
    private MiaoBindListener bindListener() {
        return new MiaoBindListener() {
            @Override
            public void onError(int errCode, String errMessage) {
                events.add("error " + errCode + " " + errMessage);
            }

            @Override
            public void onBindDeviceSuccess(String deviceNo) {
                events.add("bound " + deviceNo);
            }
        };
    }

    /**
     * Its error entries carry only the code, not the message.
     */
    private MiaoCheckBindListener checkListener() {
        return new MiaoCheckBindListener() {
            @Override
            public void onCheckBindRespone(int status) {
                events.add("check " + status);
            }

            @Override
            public void onError(int errCode, String errMessage) {
                events.add("error " + errCode);
            }
        };
    }

    /**
     * Static and writing into the list it is given, not into events, because the catalogue test
     * collects into its own list.
     */
    private static MiaoDeviceListListener deviceListListener(List<String> seen) {
        return new MiaoDeviceListListener() {
            @Override
            public void onDeviceLisResponse(DeviceListBean list) {
                StringBuilder s = new StringBuilder("list " + list.getTotal());
                for (DeviceBean device : list.getData()) {
                    s.append(" ").append(device.getDevice_sn());
                }
                seen.add(s.toString());
            }

            @Override
            public void onError(int code, String errMsg) {
                seen.add("error " + code);
            }
        };
    }

    /**
     * Casts every item to SleepProBean, so it suits only sleep queries. An empty list gives the
     * type followed by "[]".
     */
    private MiaoQueryApiDataListener queryListener() {
        return new MiaoQueryApiDataListener() {
            @Override
            public <T extends DataBean> void onApiDataResponse(DataTypeEnum type, ArrayList<T> data) {
                List<String> items = new ArrayList<>();
                for (T item : data) {
                    SleepProBean sleep = (SleepProBean) item;
                    items.add(sleep.getDuration() + "/" + sleep.getDeep_duration() + " " + sleep.getStart_at() + "-" + sleep.getEnd_at());
                }
                events.add(type + " " + items);
            }

            @Override
            public void onError(int code, String errMsg) {
                events.add("error " + code + " " + errMsg);
            }
        };
    }

    /**
     * Chooses the entry by the bean's class: a single position, a position list, or otherwise an
     * alert list. List entries are the size, the server's total and the first item's position.
     */
    private MiaoElderDataLinstener<DataBean> elderDataListener() {
        return new MiaoElderDataLinstener<DataBean>() {
            @Override
            public <T extends DataBean> void onElderDataResponse(int requestType, T data) {
                if (data instanceof ElderPositionBean) {
                    ElderPositionBean position = (ElderPositionBean) data;
                    events.add(requestType + " " + position.getPosition() + " " + position.getLongitude());
                } else if (data instanceof ElderPositionsListBean) {
                    ElderPositionsListBean positions = (ElderPositionsListBean) data;
                    events.add(requestType + " " + positions.getElderPositionBeanArrayList().size() + " " + positions.getTotal()
                            + " " + positions.getElderPositionBeanArrayList().get(0).getPosition());
                } else {
                    ElderAlertsListBean alerts = (ElderAlertsListBean) data;
                    events.add(requestType + " " + alerts.getElderAlertBeanArrayList().size() + " " + alerts.getTotal() + " "
                            + alerts.getElderAlertBeanArrayList().get(0).getPosition());
                }
            }

            @Override
            public void onError(int requestType, int errorCode, String errMsg) {
                events.add(requestType + " error " + errorCode + " " + errMsg);
            }
        };
    }

    /**
     * Used for calls that report only a status code, such as adding a contact.
     */
    private MiaoElderLinstener elderListener() {
        return new MiaoElderLinstener() {
            @Override
            public void onStatus(int requestType, int respCode) {
                events.add(requestType + " status " + respCode);
            }

            @Override
            public void onError(int requestType, int errorCode, String errMsg) {
                events.add(requestType + " error " + errorCode + " " + errMsg);
            }
        };
    }

    /** Submits the bind page's form as the WebView would, and gives the URL the server sends it on to. */
    private static String submit(String url) throws Exception {
        // Redirects are not followed, so that the 302 and its Location header can be read here.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        // Resolves Location against the request URL, so a relative Location such as "/done"
        // becomes an absolute address on the server.
        return new URL(new URL(url), connection.getHeaderField("Location")).toString();
    }

    /** Waits (generously) for a condition the SDK's network threads bring about, running the main looper meanwhile. */
    static void waitFor(BooleanSupplier condition) {
        // Allows up to 30 s before failing with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks posted to the main looper, so that callbacks the SDK hands to the
            // main thread can fire while the test waits.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of spinning on.
                throw new AssertionError(e);
            }
        }
    }
}
