package com.brisavan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;

import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;

import com.brisavan.basewebview.view.MiaoCommonWebView;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.host.OpenApiServer;
import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.dallavan.hcn.pub.stub.WifiDeviceStandIn;
import com.galtenex.sdk.udp.UdpClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The "criterion" H5 screen. Nothing in the tree starts it: it is started from an Intent with the extras
 * it reads ("url", "opensecret"). The page's bridge calls are played by calling the object the screen
 * registers as "webview"; the SDK runs against the open platform replacement, the thermometer is a
 * BleDeviceStandIn and the Wi-Fi device a WifiDeviceStandIn.
 */
@RunWith(RobolectricTestRunner.class)
public class MiaoCriterionActivityTest {

    /**
     * Kept after issueApp so the main test can query the records the server stored.
     */
    private static OpenApiServer server;

    @BeforeClass
    public static void issueApp() throws Exception {
        server = OpenApiServer.shared();
        String[] app = server.issueApp();
        System.setProperty(AppApplication.MIAO_APP_ID_PROPERTY, app[0]);
        System.setProperty(AppApplication.MIAO_APP_SECRET_PROPERTY, app[1]);
    }

    @AfterClass
    public static void forgetApp() {
        System.clearProperty(AppApplication.MIAO_APP_ID_PROPERTY);
        System.clearProperty(AppApplication.MIAO_APP_SECRET_PROPERTY);
    }

    @Test
    public void pageBridgeSignsScansConnectsReadsWifiAndGoesBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registration is attempted only after the SDK's preferences hold a non-empty open_key.
        waitFor(() -> !context.getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE).getString("open_key", "").isEmpty());
        List<String> done = new CopyOnWriteArrayList<>();
        MiaoApplication.getMiaoHealthManager().registerUserIdentity("card-h5-01", new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                done.add("registered");
            }

            @Override
            public void onError(int code, String msg) {
                done.add("error " + code);
            }
        });
        // Each callback adds one entry, so a size of 1 and then 2 marks the end of each step; the
        // list check below then requires both steps to have succeeded.
        waitFor(() -> done.size() == 1);
        String mac = "C0:10:00:00:05:01";
        MiaoApplication.getMiaoHealthManager().bindDevice("HY-T01", mac, new MiaoBindListener() {
            @Override
            public void onBindDeviceSuccess(String deviceNo) {
                done.add("bound");
            }

            @Override
            public void onError(int code, String msg) {
                done.add("error " + code);
            }
        });
        waitFor(() -> done.size() == 2);
        assertEquals("[registered, bound]", done.toString());

        Intent intent = new Intent().putExtra("url", "https://h5.health.example/criterion/#/bp").putExtra("opensecret", "s3cret");
        // setup() runs create, start and resume with this intent, so the screen has its url and
        // opensecret extras before the WebView is looked up.
        MiaoCriterionActivity screen = Robolectric.buildActivity(MiaoCriterionActivity.class, intent).setup().get();
        WebView web = ((MiaoCommonWebView) screen.findViewById(R.id.wvCriterion)).contentWebView;
        MiaoCriterionActivity page = (MiaoCriterionActivity) shadowOf(web).getJavascriptInterface("webview");

        assertEquals("1000", page.getSDKVersion());
        // Example: {"c":2,"b":"x","a":1,"d":""} signs as the MD5 of "a=1&b=x&c=2s3cret": keys
        // sorted, the empty d left out, pairs joined with &, then the secret appended.
        assertEquals(md5("a=1&b=x&c=2s3cret"), page.getSignJson("{\"c\":2,\"b\":\"x\",\"a\":1,\"d\":\"\"}", 0));
        // Input that is not JSON yields an empty string instead of a signature.
        assertEquals("", page.getSignJson("not json", 0));

        // scan for thermometers (connect type 4) and connect the one found
        Application app = RuntimeEnvironment.getApplication();
        // The BLE feature, an enabled adapter and coarse location permission are all set before
        // the scan starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        UUID service = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        UUID reading = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        BleDeviceStandIn thermometer = new BleDeviceStandIn("yunguanjia-T1", mac, new byte[]{2, 1, 6}, -55)
                .characteristic(service, reading, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        thermometer.setValue(reading, new byte[]{(byte) 0x8F, (byte) 0xBD});   // 36.5 ℃
        page.scanBLEDevice("4");
        thermometer.advertise();
        // The scan answer is awaited with looper time, so the main looper's clock moves forward
        // while polling and delayed scan work can fire.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:informBluetoothState('{\"status\":21"), Duration.ofSeconds(31));
        // Status 21 with exactly the one device found, given by name and MAC.
        assertEquals("javascript:informBluetoothState('{\"status\":21,\"data\":[{\"name\":\"yunguanjia-T1\",\"mac\":\"" + mac + "\"}]}')",
                shadowOf(web).getLastLoadedUrl());

        page.connectBleDevice("4", "HY-T01", mac);
        thermometer.advertise();
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:getDeviceDataList("));
        String data = shadowOf(web).getLastLoadedUrl();
        // Only the start is fixed (status, type 5 and the 36.5 reading); the fields after it are
        // not compared.
        assertTrue(data, data.startsWith("javascript:getDeviceDataList('{\"status\":21,\"type\":5,\"data\":{\"temperature\":36.5,"));
        // Waits until the server holds a temperature record whose device_no is the bound MAC.
        waitFor(() -> server.records("temperature").stream().anyMatch(r -> mac.equals(r.getString("device_no"))));

        page.disConnectDevice();
        assertTrue(shadowOf(thermometer.gatt()).isClosed());

        // the Wi-Fi the phone is on, then the Wi-Fi device's number
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID is set with quotes, as Android reports it; the page must receive HomeWifi
        // without them.
        shadowOf(wifi).setSSID("\"HomeWifi\"");
        shadowOf(wifi).setBSSID("5c:cf:7f:00:00:01");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        page.GetWifiName();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:getWifiName('{\"code\":\"1\",\"wifiname\":\"HomeWifi\"}')", shadowOf(web).getLastLoadedUrl());
        WifiDeviceStandIn device = new WifiDeviceStandIn(new byte[]{(byte) 0xAA, 1, 6, 0x5C, (byte) 0xCF, 0x7F, 0x01, 0x02, 0x0B});
        System.setProperty(UdpClient.ADDRESS_PROPERTY, device.address());
        try {
            page.ConnectWifiDevice("secret88");
            waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:wifiDeviceNo("));
            assertEquals("javascript:wifiDeviceNo('{\"code\":1,\"deviceno\":\"5ccf7f01020b\"}')", shadowOf(web).getLastLoadedUrl());
        } finally {
            UdpClient.getInstance().stop();
            device.stop();
            System.clearProperty(UdpClient.ADDRESS_PROPERTY);
        }

        // no history: going back closes the screen
        page.webviewGoback();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPageOfAnotherSiteGetsNoSignature() throws Exception {
        Intent intent = new Intent().putExtra("url", "https://h5.health.example/criterion/#/bp").putExtra("opensecret", "s3cret");
        MiaoCriterionActivity screen = Robolectric.buildActivity(MiaoCriterionActivity.class, intent).setup().get();
        WebView web = ((MiaoCommonWebView) screen.findViewById(R.id.wvCriterion)).contentWebView;
        MiaoCriterionActivity page = (MiaoCriterionActivity) shadowOf(web).getJavascriptInterface("webview");
        // A page started on another host gets an empty signature; a later page on
        // h5.health.example is signed again.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://news.example/article/1", null);
        assertEquals("", page.getSignJson("{\"a\":1}", 0));
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://h5.health.example/criterion/#/bg", null);
        assertEquals(md5("a=1s3cret"), page.getSignJson("{\"a\":1}", 0));
    }

    @Test
    public void aPhoneOnNoWifiGivesThePageTheFailureCode() {
        Intent intent = new Intent().putExtra("url", "https://h5.health.example/criterion/#/bp").putExtra("opensecret", "s3cret");
        MiaoCriterionActivity screen = Robolectric.buildActivity(MiaoCriterionActivity.class, intent).setup().get();
        WebView web = ((MiaoCommonWebView) screen.findViewById(R.id.wvCriterion)).contentWebView;
        MiaoCriterionActivity page = (MiaoCriterionActivity) shadowOf(web).getJavascriptInterface("webview");
        // joined to no network: no access point
        Context app = RuntimeEnvironment.getApplication();
        // An empty connection info must give the page code "-1"; only that prefix of the answer is
        // checked.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        page.GetWifiName();
        shadowOf(Looper.getMainLooper()).idle();
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:getWifiName('{\"code\":\"-1\""));
    }

    @Test
    public void closingTheScreenStopsItsDeviceSyncTimer() {
        Intent intent = new Intent().putExtra("url", "https://h5.health.example/criterion/#/bp").putExtra("opensecret", "s3cret");
        ActivityController<MiaoCriterionActivity> screen = Robolectric.buildActivity(MiaoCriterionActivity.class, intent).setup();
        WebView web = ((MiaoCommonWebView) screen.get().findViewById(R.id.wvCriterion)).contentWebView;
        MiaoCriterionActivity page = (MiaoCriterionActivity) shadowOf(web).getJavascriptInterface("webview");
        // The sync's Timer thread is captured before the screen closes, so the test can wait for
        // it to end.
        Thread timer = timerStartedBy(page::syncAllUserDeviceData);
        screen.pause().stop().destroy();
        waitFor(() -> !timer.isAlive());
    }

    /** The thread of the java.util.Timer (named Timer-N) that a call starts. */
    static Thread timerStartedBy(Runnable call) {
        // Threads alive before the call are remembered, so only a thread the call created counts;
        // java.util.Timer names its threads "Timer-" followed by a number.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        call.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The first new Timer- thread found is returned; if the call started none, the test
            // fails with "no timer started".
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                return thread;
            }
        }
        throw new AssertionError("no timer started");
    }

    static String md5(String text) throws Exception {
        // Signum 1 keeps the BigInteger positive, and %032X pads to 32 uppercase hex digits, so a
        // digest starting with a zero byte keeps its full length.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, digest));
    }

    static void waitFor(BooleanSupplier condition) {
        // With zero looper time, each round only runs main-looper work that is already due.
        waitFor(condition, Duration.ZERO);
    }

    /** Waits up to 30 s of real time, running the main looper; each round also moves its clock by step/100. */
    static void waitFor(BooleanSupplier condition, Duration looperTime) {
        // The 30 s limit is wall-clock time and does not depend on how far the looper's clock is
        // moved.
        long end = System.currentTimeMillis() + 30000;
        // Example: Duration.ofSeconds(31) gives 310 ms a round, so 100 rounds move the looper 31
        // s, all within the real-time limit.
        Duration step = looperTime.dividedBy(100);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (step.isZero()) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(step);
            }
            try {
                // The 10 ms sleep gives threads outside the main looper real time to progress
                // between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }
}
