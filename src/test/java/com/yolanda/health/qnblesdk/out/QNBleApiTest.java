package com.yolanda.health.qnblesdk.out;

import static com.yolanda.health.qnblesdk.out.ScaleTestSupport.idle;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.dravanex.scale.measure.broadcast.ScaleFoodBroadcastService;
import com.yolanda.health.qnblesdk.constant.CheckStatus;
import com.yolanda.health.qnblesdk.listener.QNResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** The QN scale SDK (QNBleApi over com.dravanex.scale) with the scale played by the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QNBleApiTest {

    private Application app;
    private QNBleApi api;
    private final List<String> events = new ArrayList<>();

    private final QNResultCallback callback = new QNResultCallback() {
        @Override
        public void onResult(int code, String msg) {
            events.add("result " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        // ScaleTestSupport.setUp is given the instance holder class and its field name and returns
        // the application. The two static fields are also reset here, so each test starts from an
        // uninitialised SDK.
        app = ScaleTestSupport.setUp("com.yolanda.health.qnblesdk.out.QNBleApi$InstanceHolder", "instance");
        QNBleApi.sdkInitialized = false;
        QNBleApi.lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
        api = QNBleApi.getInstance(app);
    }

    private void initSdk(String path) throws InterruptedException {
        api.initSdk("YOUR_QN_APP_ID", path, callback);
        // Polls until the callback fires, for at most 1000 rounds of a 10 ms sleep plus 10 ms of
        // idling.
        for (int i = 0; i < 1000 && events.isEmpty(); i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    @Test
    public void initSdkRefusesWithoutTheVendorLicence() throws Exception {
        initSdk("file:///android_asset/YOUR_QN_APP_ID.qn");
        // The asset path is refused with its own code, before any licence content is checked.
        assertEquals("result " + CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), events.get(0));

        File file = new File(app.getFilesDir(), "made-up.qn");
        FileWriter writer = new FileWriter(file);
        // The file is valid JSON for the app id but has an empty models list, which initSdk
        // rejects as ERROR_INIT_FILE.
        writer.write("{\"app_id\":\"YOUR_QN_APP_ID\",\"models\":[]}");
        writer.close();
        events.clear();
        initSdk(file.getAbsolutePath());
        assertEquals("result " + CheckStatus.ERROR_INIT_FILE.getCode(), events.get(0));

        events.clear();
        api.startBleDeviceDiscovery(callback);
        // No wait is needed here: the callback runs within startBleDeviceDiscovery and repeats the
        // stored error.
        assertEquals("result " + CheckStatus.ERROR_INIT_FILE.getCode(), events.get(0));
    }

    @Test
    public void foodScaleBroadcastsItsWeight() throws Exception {
        final List<Double> weights = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default is -1, so an intent without the weight extra would fail the 500.0
                // check.
                weights.add(intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", -1));
            }
        }, new IntentFilter("com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA"));
        ScaleFoodBroadcastService.startFoodScan(app);
        // Lets the scan start before the advert arrives; idle(0) afterwards runs what the advert
        // queued.
        idle(600);
        byte[] advert = {16, (byte) 0xFF, 0x7A, 0x5F, 0, 0x01, (byte) 0xF4, 0, 0, 0, 0x22, 0, 0, 0, 0, 0, 0};
        new BleDeviceStandIn("Foodiet", "C4:7C:8D:6A:00:09", advert, -40).advertise();
        idle(0);

        // One advert must give exactly one broadcast.
        assertEquals(1, weights.size());
        assertEquals(500.0, weights.get(0), 0.01);
    }
}
