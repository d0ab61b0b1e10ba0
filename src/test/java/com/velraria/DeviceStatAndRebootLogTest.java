package com.velraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.solmeza.multi.BandTestSupport;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.stub.BandStandIn;
import com.velraria.log.ICollectDeviceRebootLogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Daily device status collection and reboot-log collection from the band stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatAndRebootLogTest {

    private static final File REBOOT_LOG = new File(Environment.getExternalStorageDirectory(),
            "solmeza2.2/log/device/device_reboot_log.txt");

    @Test
    public void statusIsCollectedOncePerDayAfterConnecting() {
        BandStandIn band = BandTestSupport.start();
        band.functionTable.put("ex_v3_log", true);
        band.statLog = BandStandIn.map("reboot_count", 2, "low_power_count", 1);
        BandTestSupport.connectBindAndSyncConfig(band);
        assertFalse(band.commands.contains(ProtocolEvt.TRAN_JSON_V3_SYS_LOG));

        BandTestSupport.restart();
        band.advertise();
        band.idle();
        assertEquals(1, Collections.frequency(band.commands, ProtocolEvt.TRAN_JSON_V3_SYS_LOG));
        assertTrue(BleSharedPreferences.getInstance().getLastStatDeviceInfoTime() > 0);

        BandTestSupport.restart();
        band.advertise();
        band.idle();
        assertTrue(ProtocolUtils.getInstance().isDeviceConnected());
        assertEquals(1, Collections.frequency(band.commands, ProtocolEvt.TRAN_JSON_V3_SYS_LOG));
    }

    @Test
    public void rebootLogIsCollectedAfterTheBandReportsAReboot() throws Exception {
        BandStandIn band = BandTestSupport.start();
        band.deviceInfo.put("reboot", 1);
        band.rebootLog = "2024-05-06 07:08 watchdog reset at 0x0801A2C4";
        BandTestSupport.connectBindAndSyncConfig(band);
        assertTrue(BleSharedPreferences.getInstance().isNeedCollectRebootLog());

        ProtocolUtils.getInstance().StartSyncHealthData();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        band.idle();

        assertFalse(BleSharedPreferences.getInstance().isNeedCollectRebootLog());
        assertTrue(logEndsWith(band.rebootLog));
    }

    @Test
    public void rebootLogCanBeAskedFor() throws Exception {
        BandStandIn band = BandTestSupport.start();
        band.rebootLog = "hard fault";
        final List<String> seen = new ArrayList<String>();
        ICollectDeviceRebootLogListener listener = new ICollectDeviceRebootLogListener() {
            @Override
            public void onStart() {
                seen.add("start");
            }

            @Override
            public void onSuccess() {
                seen.add("success");
            }

            @Override
            public void onFailed() {
                seen.add("failed");
            }
        };
        assertFalse(ProtocolUtils.collectDeviceRebootLog(listener));
        BandTestSupport.connect(band);
        assertTrue(ProtocolUtils.collectDeviceRebootLog(listener));
        band.idle();
        assertEquals("[start, success]", seen.toString());
        assertTrue(logEndsWith("hard fault"));
    }

    /** The log file is written on a thread of its own: waits until it ends with the text (10 s at most). */
    private static boolean logEndsWith(String text) throws Exception {
        for (int i = 0; i < 500; i++) {
            if (REBOOT_LOG.exists() && new String(Files.readAllBytes(REBOOT_LOG.toPath()), "UTF-8").trim().endsWith(text)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
