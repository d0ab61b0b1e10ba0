package com.yolanda.health.qnblesdk.out;

import static com.yolanda.health.qnblesdk.out.ScaleTestSupport.idle;
import static com.yolanda.health.qnblesdk.out.ScaleTestSupport.qnAdvert;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.measure.broadcast.ScaleFoodBroadcastService;
import com.yolanda.health.qnblesdk.constant.CheckStatus;
import com.yolanda.health.qnblesdk.listener.QNBleConnectionChangeListener;
import com.yolanda.health.qnblesdk.listener.QNBleDeviceDiscoveryListener;
import com.yolanda.health.qnblesdk.listener.QNDataListener;
import com.yolanda.health.qnblesdk.listener.QNResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The QN scale SDK (QNBleApi over com.dravanex.scale) with the scale played by the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QNBleApiTest {

    private static final String MAC = "C4:7C:8D:6A:00:01";

    private Application app;
    private QNBleApi api;
    private final List<String> events = new ArrayList<>();
    private final List<QNScaleData> results = new ArrayList<>();
    private final List<QNScaleStoreData> stored = new ArrayList<>();

    private final QNResultCallback callback = new QNResultCallback() {
        @Override
        public void onResult(int code, String msg) {
            events.add("result " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = ScaleTestSupport.setUp("com.yolanda.health.qnblesdk.out.QNBleApi$InstanceHolder", "instance");
        QNBleApi.sdkInitialized = false;
        QNBleApi.lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
        api = QNBleApi.getInstance(app);
    }

    private QNDataListener dataListener() {
        return new QNDataListener() {
            @Override
            public void onGetUnsteadyWeight(QNBleDevice device, double weight) {
                events.add("weight " + weight);
            }

            @Override
            public void onGetScaleData(QNBleDevice device, QNScaleData data) {
                results.add(data);
            }

            @Override
            public void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> list) {
                stored.addAll(list);
            }

            @Override
            public void onGetElectric(QNBleDevice device, int electric) {
            }
        };
    }

    private QNUser user() {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        return api.buildUser("u1", 175, "male", birthday.getTime(), callback);
    }

    private void initSdk(String path) throws InterruptedException {
        api.initSdk("YOUR_QN_APP_ID", path, callback);
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    @Test
    public void initSdkRefusesWithoutTheVendorLicence() throws Exception {
        initSdk("file:///android_asset/YOUR_QN_APP_ID.qn");
        assertEquals("result " + CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), events.get(0));

        File file = new File(app.getFilesDir(), "made-up.qn");
        FileWriter writer = new FileWriter(file);
        writer.write("{\"app_id\":\"YOUR_QN_APP_ID\",\"models\":[]}");
        writer.close();
        events.clear();
        initSdk(file.getAbsolutePath());
        assertEquals("result " + CheckStatus.ERROR_INIT_FILE.getCode(), events.get(0));

        events.clear();
        api.startBleDeviceDiscovery(callback);
        assertEquals("result " + CheckStatus.ERROR_INIT_FILE.getCode(), events.get(0));
    }

    @Test
    public void scanReportsTheLicensedScaleOnly() throws Exception {
        ScaleTestSupport.licensed();
        final List<QNBleDevice> found = new ArrayList<>();
        api.setBleDeviceDiscoveryListener(new QNBleDeviceDiscoveryListener() {
            @Override
            public void onDeviceDiscover(QNBleDevice device) {
                found.add(device);
            }

            @Override
            public void onStartScan() {
                events.add("start");
            }

            @Override
            public void onStopScan() {
            }

            @Override
            public void onScanFail(int code) {
            }

            @Override
            public void onBroadcastDeviceDiscover(QNBleBroadcastDevice device) {
            }
        });
        api.startBleDeviceDiscovery(callback);
        idle(300);
        byte[] otherModel = qnAdvert("C4:7C:8D:6A:00:02", 100, 0x80, 0, 0, 0);
        otherModel[12] = 0x02;
        new BleDeviceStandIn("Scale", "C4:7C:8D:6A:00:02", otherModel, -60).advertise();
        new BleDeviceStandIn("Scale", MAC, qnAdvert(MAC, 100, 0x80, 0, 0, 0), -50).advertise();
        idle(0);

        assertTrue(events.contains("start"));
        assertEquals(1, found.size());
        assertEquals(MAC, found.get(0).getMac());
        assertEquals("0001", found.get(0).getModeId());
        assertEquals("QN-S1", found.get(0).getName());
        assertEquals(100, found.get(0).getDeviceType());
    }

    @Test
    public void connectedScaleGivesLiveFinalAndStoredWeights() throws Exception {
        ScaleTestSupport.licensed();
        BleDeviceStandIn scale = new BleDeviceStandIn("Scale", MAC, qnAdvert(MAC, 100, 0x80, 0, 0, 0), -50)
                .characteristic(BleConst.UUID_SCALE_SERVICE, BleConst.UUID_SCALE_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(BleConst.UUID_SCALE_SERVICE, BleConst.UUID_SCALE_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        QNBleDevice device = api.buildDevice(scale.device(), -50, qnAdvert(MAC, 100, 0x80, 0, 0, 0), callback);
        api.setDataListener(dataListener());
        api.connectDevice(device, user(), callback);
        idle(100);
        assertEquals("result 0", events.get(0));

        long seconds = System.currentTimeMillis() / 1000 - 946656000L - 86400;
        scale.sendNotification(BleConst.UUID_SCALE_NOTIFY, new byte[] {0x12, 0x10, 0x01, 0, 0, 0, 0, 0, 0, 30, 0x01, 25, 0, 0, 0, 0});
        idle(400);
        scale.sendNotification(BleConst.UUID_SCALE_NOTIFY, new byte[] {0x10, 0x0B, 0x01, 0x1B, 0x58, 0, 0, 0, 0, 0, 0});
        idle(5000);
        scale.sendNotification(BleConst.UUID_SCALE_NOTIFY, new byte[] {0x10, 0x0B, 0x01, 0x1B, 0x58, 1, 0x01, (byte) 0xF4, 0x01, (byte) 0xF4, 0});
        scale.sendNotification(BleConst.UUID_SCALE_NOTIFY, new byte[] {0x23, 0x10, 0x01, 1, 1, (byte) seconds, (byte) (seconds >> 8),
                (byte) (seconds >> 16), (byte) (seconds >> 24), 0x1A, (byte) 0xC2, 0x01, (byte) 0xF4, 0x01, (byte) 0xF4, 0});
        idle(0);

        assertTrue(events.contains("weight 70.0"));
        QNScaleData data = results.get(0);
        assertEquals(70.0, data.getItem(1).getValue(), 0.01);
        assertEquals(22.9, data.getItem(2).getValue(), 0.01);
        assertEquals(16.7, data.getItem(3).getValue(), 0.01);
        assertEquals(60.9, data.getItem(6).getValue(), 0.01);
        assertEquals(2.9, data.getItem(8).getValue(), 0.01);
        assertEquals(1629, data.getItem(9).getValue(), 0.01);
        assertEquals(68.5, stored.get(0).getWeight(), 0.01);
        List<byte[]> writes = scale.writes(BleConst.UUID_SCALE_WRITE);
        assertArrayEquals(new byte[] {0x13, 9, 0x01, 0x01, 16, (byte) 175, 30, 0, (byte) (0x13 + 9 + 1 + 1 + 16 + 175 + 30)}, writes.get(0));
        assertEquals(0x20, writes.get(1)[0]);
        assertArrayEquals(new byte[] {0x1F, 5, 0x01, 0x10, 0x35}, writes.get(2));
    }

    @Test
    public void broadcastScaleGivesWeightsFromItsAdverts() throws Exception {
        ScaleTestSupport.licensed();
        BleDeviceStandIn live = new BleDeviceStandIn("Scale", MAC, qnAdvert(MAC, 121, 0x02, 6550, 0, 0), -50);
        BleDeviceStandIn done = new BleDeviceStandIn("Scale", MAC, qnAdvert(MAC, 121, 0x03, 7000, 500, 1), -50);
        QNBleDevice device = api.buildDevice(live.device(), -50, qnAdvert(MAC, 121, 0x02, 0, 0, 0), callback);
        api.setDataListener(dataListener());
        api.connectDevice(device, user(), callback);
        idle(300);
        live.advertise();
        done.advertise();
        done.advertise();
        idle(0);

        assertEquals("result 0", events.get(0));
        assertTrue(events.contains("weight 65.5"));
        assertEquals(1, results.size());
        assertEquals(70.0, results.get(0).getItem(1).getValue(), 0.01);
        assertEquals(16.7, results.get(0).getItem(3).getValue(), 0.01);
    }

    @Test
    public void foodScaleBroadcastsItsWeight() throws Exception {
        final List<Double> weights = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                weights.add(intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", -1));
            }
        }, new IntentFilter("com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA"));
        ScaleFoodBroadcastService.startFoodScan(app);
        idle(600);
        byte[] advert = {16, (byte) 0xFF, 0x7A, 0x5F, 0, 0x01, (byte) 0xF4, 0, 0, 0, 0x22, 0, 0, 0, 0, 0, 0};
        new BleDeviceStandIn("Foodiet", "C4:7C:8D:6A:00:09", advert, -40).advertise();
        idle(0);

        assertEquals(1, weights.size());
        assertEquals(500.0, weights.get(0), 0.01);
    }

    @Test
    public void wifiScaleTakesTheNetworkOverBluetooth() throws Exception {
        initSdk("file:///android_asset/none.qn");
        events.clear();
        ScaleTestSupport.licensed();
        BleDeviceStandIn scale = new BleDeviceStandIn("Scale", MAC, qnAdvert(MAC, 130, 0x80, 0, 0, 0), -50)
                .characteristic(BleConst.UUID_SCALE_SERVICE, BleConst.UUID_SCALE_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(BleConst.UUID_SCALE_SERVICE, BleConst.UUID_SCALE_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .answer(BleConst.UUID_SCALE_WRITE, new byte[] {0x60}, BleConst.UUID_SCALE_NOTIFY, new byte[] {0x61, 3, 1})
                .answer(BleConst.UUID_SCALE_WRITE, new byte[] {0x62}, BleConst.UUID_SCALE_NOTIFY, new byte[] {0x63, 3, 1})
                .answer(BleConst.UUID_SCALE_WRITE, new byte[] {0x64}, BleConst.UUID_SCALE_NOTIFY, new byte[] {0x65, 3, 1})
                .answer(BleConst.UUID_SCALE_WRITE, new byte[] {0x66}, BleConst.UUID_SCALE_NOTIFY, new byte[] {0x67, 3, 1}, new byte[] {0x68, 3, 1});
        QNBleDevice device = api.buildDevice(scale.device(), -50, qnAdvert(MAC, 130, 0x80, 0, 0, 0), callback);
        final List<Integer> states = new ArrayList<>();
        api.setBleConnectionChangeListener(new QNBleConnectionChangeListener() {
            @Override
            public void onConnecting(QNBleDevice d) {
            }

            @Override
            public void onConnected(QNBleDevice d) {
                states.add(1);
            }

            @Override
            public void onServiceSearchComplete(QNBleDevice d) {
            }

            @Override
            public void onDisconnecting(QNBleDevice d) {
            }

            @Override
            public void onDisconnected(QNBleDevice d) {
            }

            @Override
            public void onConnectError(QNBleDevice d, int errorCode) {
            }

            @Override
            public void onScaleStateChange(QNBleDevice d, int state) {
                states.add(state);
            }
        });
        api.setDataListener(dataListener());
        api.connectDeviceSetWiFi(device, user(), new QNWiFiConfig("home-net", "secret-pass"), callback);
        idle(3000);

        assertEquals("result 0", events.get(0));
        assertTrue(states.toString(), states.contains(1));
        assertTrue(states.toString(), states.contains(10));
        assertEquals(11, (int) states.get(states.size() - 1));
        List<byte[]> writes = scale.writes(BleConst.UUID_SCALE_WRITE);
        byte[] ssid = writes.get(1);
        assertEquals(0x62, ssid[0]);
        assertEquals("home-net", new String(ssid, 3, 8));
        assertEquals(0x69, writes.get(writes.size() - 1)[0]);
    }
}
