/*
 * Exercises MoSDK with both ends played locally: the BLE scales by BleDeviceStandIn adverts and
 * GATT writes, and the analytics backend by MoAnalyticsServer with one registered client. SDK
 * callbacks append short strings to events and analytics results to results, and waitFor polls
 * those lists while idling the looper. Weighing authenticates first, because the completed result
 * carries body composition from the server. Device initialisation and Wi-Fi setup instead check
 * the bytes the SDK writes to the scale's write characteristic.
 */
package com.zalsarel.android.api;

import static com.yolanda.health.qnblesdk.out.ScaleTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.yolanda.health.qnblesdk.out.ScaleTestSupport;
import com.zalsarel.android.api.net.ClientTokenManager;
import com.zalsarel.android.api.net.dto.DTOGuestInfo;
import com.zalsarel.android.api.net.dto.DTOPersonalAnalyticsData;
import com.zalsarel.host.MoAnalyticsServer;
import com.zalsarel.lib.core.BleScannerJB;
import com.zalsarel.lib.core.IntentServiceCompat;
import com.zalsarel.lib.core.response.BaseAppResponseV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The MO scale SDK (MoSDK over com.zalsarel.lib): scale on the device stand-in, analytics on the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MoSDKTest {

    private static final String MAC = "F0:12:34:56:78:9A";
    private static final UUID SERVICE = BleScannerJB.MO_CON_SERVICE_UUID.getUuid();

    private Application app;
    private MoAnalyticsServer server;
    private MoSDK sdk;
    private final List<String> events = new ArrayList<>();
    private final List<DTOPersonalAnalyticsData> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each class name is paired with the name of its static instance field, one pair per
        // singleton the SDK uses, so tests do not share state through them.
        app = ScaleTestSupport.setUp("com.zalsarel.android.api.MoSDK", "sInstance",
                "com.zalsarel.android.api.net.RestApi", "instance",
                "com.zalsarel.lib.core.BleScannerJB", "sInstance",
                "com.zalsarel.lib.core.utils.PrefAccessor", "instance");
        server = new MoAnalyticsServer().start();
        server.registerClient("client-1", "secret-1");
        sdk = MoSDK.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void waitFor(int count, List<?> list) throws InterruptedException {
        // Runs at most 1500 rounds of a 10 ms sleep plus 10 ms of idling. On timeout it returns
        // quietly and the assertions then report what is missing.
        for (int i = 0; i < 1500 && list.size() < count; i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    private void authenticate(String secret) throws InterruptedException {
        sdk.initializeClient("client-1", secret, new ClientTokenManager.OnClientTokenExpirationListener() {
            @Override
            public void onTokenAvailable() {
                events.add("token");
            }

            @Override
            public void onTokenInvalid(int statusCode, String appendMsg) {
                events.add("invalid " + statusCode + " " + appendMsg);
            }
        });
        // Both listener methods add one event, so waiting for one entry covers both success and
        // refusal.
        waitFor(1, events);
    }

    /** An M2 advert: A400 service, manufacturer "M2" with scale flags, weight (0.01 kg) and impedance (0.1 ohm). */
    private static byte[] m2Advert(int scaleFlags, int weight, int impedance) {
        // The advert is a flags AD structure, then a 16-bit service UUID list with A4 00 low byte
        // first, then a 19-byte manufacturer record. The record holds type 0xFF, "M2", a zero, the
        // flags, weight and impedance (each low byte first), four zeros and the six MAC bytes. For
        // weight 7000 the weight bytes are 0x58, 0x1B.
        return new byte[] {2, 1, 6, 3, 3, 0x00, (byte) 0xA4, 0x13, (byte) 0xFF, 'M', '2',
                0, (byte) scaleFlags, (byte) weight, (byte) (weight >> 8), (byte) impedance, (byte) (impedance >> 8),
                0, 0, 0, 0, (byte) 0xF0, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A};
    }

    private void weigh(int weight) throws InterruptedException {
        int before = results.size();
        sdk.startWeight(MAC, "user-1", DTOGuestInfo.Gender.MALE, 30, 1.75, new WeightStateListener() {
            @Override
            public void onWeighting(double w) {
                events.add("weighing " + w);
            }

            @Override
            public void onWeightCompleted(int resultCode, DTOPersonalAnalyticsData data) {
                events.add("completed " + resultCode);
                results.add(data);
            }

            @Override
            public void onIdle(BleScannerJB.ScaleMode mode) {
            }
        });
        // Gives the scan started by startWeight time to run before the first advert.
        idle(100);
        // The first advert carries weight − 150 with flags 0x08 and produces onWeighting; for
        // example 6850 gives 68.5. The second carries the full weight, impedance 5000 and flags
        // 0xC8, and leads to onWeightCompleted.
        new BleDeviceStandIn("MO", MAC, m2Advert(0x08, weight - 150, 0), -50).advertise();
        idle(0);
        new BleDeviceStandIn("MO", MAC, m2Advert(0xC8, weight, 5000), -50).advertise();
        waitFor(before + 1, results);
        sdk.quitWeight();
    }

    @Test
    public void weighingGivesBodyCompositionFromTheAnalyticsServer() throws Exception {
        authenticate("secret-1");
        weigh(7000);

        assertEquals("token", events.get(0));
        assertTrue(events.contains("weighing 68.5"));
        assertTrue(events.contains("completed -5"));
        DTOPersonalAnalyticsData data = results.get(0);
        // The advert's 7000 comes back as 70000. BMI follows from 70 kg and the 1.75 m height
        // given to startWeight: 70 / 1.75² ≈ 22.86, shown as 22.9.
        assertEquals(70000, data.getWeight(), 0.01);
        assertEquals(16.7, data.getBfp(), 0.01);
        assertEquals(22.9, data.getBmi(), 0.01);
        assertEquals(60.9, data.getBodyWater(), 0.01);
        assertEquals(55.4, data.getBodyMuscle(), 0.01);
        assertEquals(2.9, data.getBodyBone(), 0.01);
        assertEquals(1629, data.getBasalMetabolism(), 0.01);
    }

    @Test
    public void theUsersRecordsGrowWithEachWeighing() throws Exception {
        authenticate("secret-1");
        weigh(7000);
        // Called between the two weighings, which use the same MAC.
        ScaleTestSupport.forgetAdverts();
        weigh(6900);

        // The second result lists both weighings of user-1 in order, 7000 and 6900, scaled the
        // same way as in the single weighing.
        assertEquals("[70000.0, 69000.0]", results.get(1).getLatestWeightList().toString());
    }

    @Test
    public void wrongClientSecretIsRefused() throws Exception {
        authenticate("wrong");

        // Instead of a token, the server's refusal code and message arrive through onTokenInvalid.
        assertEquals("invalid 1001 客户端认证失败", events.get(0));
    }

    @Test
    public void initializingADeviceSendsTheZeroCommandOverBluetooth() throws Exception {
        UUID write = IntentServiceCompat.UUID_WRITE;
        BleDeviceStandIn scale = new BleDeviceStandIn("MO", MAC, m2Advert(0, 0, 0), -50)
                .characteristic(SERVICE, write, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(SERVICE, IntentServiceCompat.UUID_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        DeviceInitListener listener = new DeviceInitListener() {
            @Override
            public void onDeviceInitSuccess() {
                events.add("init");
            }

            @Override
            public void onDeviceInitFailure() {
                events.add("failed");
            }
        };
        // Called twice; both calls report success, yet only one frame reaches the write
        // characteristic.
        sdk.initializeDevice(MAC, listener);
        idle(100);
        sdk.initializeDevice(MAC, listener);

        assertEquals("[init, init]", events.toString());
        assertEquals(1, scale.writes(write).size());
        byte[] body = {(byte) 0x90, 0x70, 0, 1, 1};
        // The checksum is the sum of the body bytes: 0x90 + 0x70 + 0 + 1 + 1 = 0x102, written high
        // byte first as 0x01, 0x02.
        int sum = 0x90 + 0x70 + 1 + 1;
        // Header byte 15 is the frame length: ten header bytes plus the five-byte body.
        assertArrayEquals(new byte[] {(byte) 0xFE, 1, 0, 15, 'u', '1', 0, 0, (byte) (sum >> 8), (byte) sum,
                body[0], body[1], body[2], body[3], body[4]}, scale.writes(write).get(0));
    }

    @Test
    public void initializingAScaleWithoutTheMoServiceFailsAfterTheRetries() throws Exception {
        new BleDeviceStandIn("MO", MAC, m2Advert(0, 0, 0), -50);
        sdk.initializeDevice(MAC, new DeviceInitListener() {
            @Override
            public void onDeviceInitSuccess() {
                events.add("init");
            }

            @Override
            public void onDeviceInitFailure() {
                events.add("failed");
            }
        });
        // Eight rounds of 600 ms give the SDK's retries room to finish. The listener must then
        // report exactly one failure and no success.
        for (int i = 0; i < 8; i++) {
            idle(600);
        }

        assertEquals("[failed]", events.toString());
    }

    @Test
    public void wifiSettingsReachTheScaleAndItsAdvertReportsTheResult() throws Exception {
        UUID write = IntentServiceCompat.UUID_WRITE;
        BleDeviceStandIn scale = new BleDeviceStandIn("MO", MAC, m2Advert(0, 0, 0), -50)
                .characteristic(SERVICE, write, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(SERVICE, IntentServiceCompat.UUID_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.startConfigWifi(activity, MAC, "home-net", "secret-pass", new BLEConnectionConfigListener() {
            @Override
            public void onProgress(BaseAppResponseV2.ResponseCommandType type) {
                events.add("progress");
            }

            @Override
            public void onSucceed(BaseAppResponseV2.ResponseCommandType type) {
                events.add("succeed " + type);
            }

            @Override
            public void onFailure(int code, BaseAppResponseV2.ResponseCommandType type, String message) {
                events.add("failed " + message);
            }
        });
        idle(100);
        byte[] frames = new byte[0];
        // Joins the frames written during the 100 ms of idling into one buffer; these are the two
        // writes, 35 bytes in all.
        for (byte[] frame : scale.writes(write)) {
            frames = com.zalsarel.lib.core.scan.parser.BinaryUtil.combineArrays(frames, frame);
        }
        idle(6100);
        byte[] advert = m2Advert(0, 0, 0);
        // Replaces "M2" with "M1" and puts 0x07 in the byte after it. The listener reports this
        // advert's result as success.
        advert[9] = 'M';
        advert[10] = '1';
        advert[11] = 0x07;
        new BleDeviceStandIn("MO", MAC, advert, -50).advertise();
        idle(0);

        assertEquals(2, scale.writes(write).size());
        assertEquals(35, frames.length);
        // The SSID fills bytes 15–22 and the password bytes 24–34, which are the last 11 of the
        // 35; byte 23 lies between them.
        assertEquals("home-net", new String(frames, 15, 8));
        assertEquals("secret-pass", new String(frames, 24, 11));
        assertEquals("progress", events.get(0));
        assertEquals("succeed request_config_wifi", events.get(events.size() - 1));
    }
}
