/*
 * Drives the SDK's scan and bind flows against the band fixture and checks the listener callbacks
 * and the stored bind state. The scan test shows that one advertisement reports the band once, and
 * that the scan ends by itself only when the main looper's clock passes the 5000 ms duration. The
 * bind test makes the band ask for a code of length 4, refuse the first code and accept the
 * second. It records each callback in a list to check the order of events.
 */
package com.solmeza.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solmeza.multi.entity.BleDevice;
import com.solmeza.multi.inter.IBindCodeCallBack;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.BaseAppBleListener;
import com.solmeza.multi.util.BleScanTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Scan, connect and bind (with and without a bind code) against the band. */
@RunWith(RobolectricTestRunner.class)
public class BandConnectionTest {

    @Test
    public void scanFindsTheBandByItsService() {
        BandFixture band = BandTestSupport.start();
        final List<BleDevice> found = new ArrayList<BleDevice>();
        final List<String> finished = new ArrayList<String>();
        ProtocolUtils.getInstance().setScanDeviceListener(new BleScanTool.ScanDeviceListener() {
            @Override
            public void onFind(BleDevice device) {
                found.add(device);
            }

            @Override
            public void onFinish() {
                finished.add("finish");
            }
        });
        // onFind is checked right after advertise with no looper run, so the report has to arrive
        // within that call.
        assertEquals(ProtocolUtils.SUCCESS, ProtocolUtils.getInstance().scanDevices(true, 5000));
        band.advertise();
        assertEquals(1, found.size());
        assertEquals(band.address, found.get(0).mDeviceAddress);
        assertEquals(band.name, found.get(0).mDeviceName);
        // Finding the band does not end the scan.
        assertTrue(ProtocolUtils.getInstance().isScanning());

        // Moving the main looper 5 seconds on reaches the 5000 ms scan duration; onFinish must
        // then have run exactly once.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(ProtocolUtils.getInstance().isScanning());
        assertEquals(1, finished.size());
    }

    @Test
    public void bindWithTheCodeTheBandShows() {
        BandFixture band = BandTestSupport.start();
        // This replaces the code-free answer set by BandTestSupport.start, so the SDK has to call
        // bindAuth instead of binding at once.
        band.answerJson(ProtocolEvt.BIND_CMD_REQUEST, BandFixture.map("bind_ret_code", 0, "auth_length", 4));
        final List<String> events = new ArrayList<String>();
        ProtocolUtils.getInstance().setBleListener(new BaseAppBleListener() {
            @Override
            public void onBLEConnected(BluetoothGatt gatt) {
                events.add("connected");
            }
        });
        ProtocolUtils.getInstance().setIBindCodeCallBack(new IBindCodeCallBack() {
            @Override
            public void bindSuccess() {
                events.add("bindSuccess");
            }

            @Override
            public void bindAuth() {
                events.add("bindAuth");
            }

            @Override
            public void bindFail() {
                events.add("bindFail");
            }
        });

        BandTestSupport.connect(band);
        assertTrue(ProtocolUtils.getInstance().isDeviceConnected());
        ProtocolUtils.getInstance().setBind();
        // The bind request goes out off the main thread, so plain idle is not enough here.
        BandTestSupport.waitForBand(band);
        assertEquals("[connected, bindAuth]", events.toString());
        // Asking for a code stores nothing as bound yet.
        assertFalse(BleSharedPreferences.getInstance().getIsBind());

        // the band refuses the first code the user types and takes the second
        band.answerJson(ProtocolEvt.BIND_CMD_AUTH, BandFixture.map("auth_ret_code", 1));
        // Each answerJson call replaces the previous rule, so the first code gets auth_ret_code 1
        // (bindFail) and the second 0 (bindSuccess); the idle between them lets each answer arrive
        // before the rule changes.
        ProtocolUtils.getInstance().setBindAuth(new int[]{3, 1, 4, 2});
        band.idle();
        band.answerJson(ProtocolEvt.BIND_CMD_AUTH, BandFixture.map("auth_ret_code", 0));
        ProtocolUtils.getInstance().setBindAuth(new int[]{3, 1, 4, 1});
        band.idle();
        assertEquals("[connected, bindAuth, bindFail, bindSuccess]", events.toString());
        // requests keeps only the last request per command, so this checks the accepted code, sent
        // as a JSON array.
        assertEquals("[3,1,4,1]", new Gson().fromJson(band.requests.get(ProtocolEvt.BIND_CMD_AUTH), JsonObject.class)
                .get("auth_code").toString());
        // A successful bind stores the flag, the band's address and a positive bind id.
        assertTrue(BleSharedPreferences.getInstance().getIsBind());
        assertEquals(band.address, BleSharedPreferences.getInstance().getBindDeviceAddr());
        assertTrue(ProtocolUtils.getInstance().getBindId() > 0);
    }
}
