/*
 * Checks ScanDevice's name filter and its start and stop, using one band with a matching name and
 * one whose name is a character longer.
 */
package com.melrenia.zhbraceletsdk.scan;

import static org.junit.Assert.assertEquals;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;
import com.melrenia.zhbraceletsdk.linstener.ScannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Scanning for bands: only names ending in "_" and four characters reach the listener, and only while scanning. */
@RunWith(RobolectricTestRunner.class)
public class ScanDeviceTest {

    @Test
    public void reportsTheBandsItFindsWhileScanning() {
        BleDeviceStandIn band = new BleDeviceStandIn("ZH_A1B2", "22:33:44:55:66:77", null, -58);
        // Five characters after the underscore and a stronger signal than band; it must still be
        // left out, so the filter goes by name, not signal.
        BleDeviceStandIn other = new BleDeviceStandIn("ZH_A1B23", "22:33:44:55:66:78", null, -40);
        final List<BleDeviceWrapper> found = new ArrayList<>();
        ScanDevice scan = new ScanDevice();
        scan.addScannerListener(new ScannerListener() {
            @Override
            public void onScan(BleDeviceWrapper device) {
                found.add(device);
            }
        });

        scan.startSCan();
        other.advertise();
        band.advertise();
        assertEquals(1, found.size());
        assertEquals(band.device(), found.get(0).getDevice());
        assertEquals(-58, found.get(0).getRssi());

        // After stopSCan, a fresh advertisement of the matching band must not reach the listener,
        // so the count stays 1.
        scan.stopSCan();
        band.advertise();
        assertEquals(1, found.size());
    }
}
