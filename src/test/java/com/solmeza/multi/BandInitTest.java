/*
 * Checks what ProtocolUtils.init does at start-up with a bound band and with an unbound one, using
 * BandTestSupport.restart to start a new SDK over the stored preferences and database.
 */
package com.solmeza.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ProtocolUtils.init: a bound band is found again and its bind code confirmed; an unbound one is left alone. */
@RunWith(RobolectricTestRunner.class)
public class BandInitTest {

    @Test
    public void initReconnectsTheBoundBandAndConfirmsTheBindCode() {
        BandFixture band = BandTestSupport.start();
        // With auth_length 3 the bind needs the three-number code sent below, which init later has
        // to send again.
        band.answerJson(ProtocolEvt.BIND_CMD_REQUEST, BandFixture.map("bind_ret_code", 0, "auth_length", 3));
        band.answerJson(ProtocolEvt.BIND_CMD_AUTH, BandFixture.map("auth_ret_code", 0));
        BandTestSupport.connect(band);
        ProtocolUtils.getInstance().setBind();
        BandTestSupport.waitForBand(band);
        ProtocolUtils.getInstance().setBindAuth(new int[]{7, 7, 0});
        band.idle();
        assertTrue(BleSharedPreferences.getInstance().getIsBind());

        // Clearing these lets the checks after the restart see only what the new SDK sends.
        band.commands.clear();
        band.requests.clear();
        BandTestSupport.restart();
        assertFalse(ProtocolUtils.getInstance().isDeviceConnected());
        // A stored bind makes init start scanning at once; the advertisement below lets it find
        // the band and connect.
        assertTrue(ProtocolUtils.getInstance().isScanning());
        band.advertise();
        band.idle();

        assertTrue(ProtocolUtils.getInstance().isDeviceConnected());
        assertEquals("[7,7,0]", new Gson().fromJson(band.requests.get(ProtocolEvt.BIND_CMD_AUTH), JsonObject.class)
                .get("auth_code").toString());
        // With requests cleared, the one command is BIND_CMD_AUTH carrying the stored code; no
        // bind request is sent again.
        assertEquals(1, band.commands.size());
    }

    @Test
    public void initLeavesAnUnboundBandAlone() {
        BandFixture band = BandTestSupport.start();
        // Without a stored bind, init does not scan, and connecting sends the band no commands.
        assertFalse(ProtocolUtils.getInstance().isScanning());
        BandTestSupport.connect(band);
        assertTrue(ProtocolUtils.getInstance().isDeviceConnected());
        assertTrue(band.commands.isEmpty());
    }
}
