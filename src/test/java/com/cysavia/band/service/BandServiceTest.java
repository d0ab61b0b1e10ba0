package com.cysavia.band.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.cysavia.band.model.ICTDeviceScanBean;
import com.cysavia.band.util.http.AbHttpUtil;
import com.dallavan.hcn.pub.stub.BandLicenceServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The vital-signs band SDK starts behind its vendor licence check, which stays in force: the licence server
 * refuses, and the SDK then refuses to scan or connect.
 */
@RunWith(RobolectricTestRunner.class)
public class BandServiceTest {

    private final List<Integer> validations = new CopyOnWriteArrayList<>();
    private Application app;
    private BandLicenceServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the SDK is a singleton: no adapter kept from an earlier test
        ReflectionHelpers.setField(BandService.getInstance(), "mBluetoothAdapter", null);
        server = new BandLicenceServerStandIn();
        System.setProperty(AbHttpUtil.SERVER_PROPERTY, server.address());
    }

    @After
    public void tearDown() {
        System.clearProperty(AbHttpUtil.SERVER_PROPERTY);
        // The property is cleared before the server stops, so no later test is left pointing at a
        // stopped server.
        server.stop();
    }

    @Test
    public void theLicenceServerRefusesTheVendorKeyAndTheSdkStops() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // as on a device: unbinding a service that was never bound (no band connected yet) is refused
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        BandService band = BandService.getInstance();
        band.initWithVendorKey(app, "VK-2019-0001", validations::add);
        // Polls for up to 20 s, idling the main looper 20 ms at a time so posted callbacks run; on
        // timeout the loop just ends and the assertion below fails with "[]".
        long end = System.currentTimeMillis() + 20000;
        while (validations.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertEquals("[-1]", validations.toString());
        // The first logged request body is JSON carrying the vendor key as facturerNo and the SDK
        // version as sdkVer.
        JSONObject request = new JSONObject(server.requests.get(0));
        assertEquals("VK-2019-0001 1.0", request.getString("facturerNo") + " " + request.getString("sdkVer"));

        ICTDeviceScanBean band1 = new ICTDeviceScanBean();
        band1.setMacAddress("C0:00:00:00:14:03");
        try {
            // After the refused licence, connecting throws IllegalStateException before the state
            // callback runs, so validations still holds only the -1.
            band.connectICTBand(band1, state -> validations.add(state));
            fail("connected without a licence");
        } catch (IllegalStateException expected) {
            assertEquals("[-1]", validations.toString());
        }
    }

    @Test
    public void initNeedsItsArgumentsAndBluetooth() throws Exception {
        BandService band = BandService.getInstance();
        try {
            band.initWithVendorKey(app, "", validations::add);
            fail();
        } catch (IllegalArgumentException expected) {
            // the vendor key is required
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        try {
            band.initWithVendorKey(app, "VK-2019-0001", validations::add);
            fail();
        } catch (IllegalArgumentException unexpected) {
            // An IllegalArgumentException here would be the wrong failure, so it is rethrown
            // rather than swallowed by the general catch below.
            throw unexpected;
        } catch (Exception expected) {
            assertEquals("蓝牙关闭或者 不可用!", expected.getMessage());
        }
        assertEquals(0, server.requests.size());
    }
}
