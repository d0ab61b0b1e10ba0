/*
 * Checks two logs collected from the band over BLE: the daily system status and the reboot log.
 * BandTestSupport starts, connects and restarts the app side, while BandFixture plays the band and
 * records each command it receives in band.commands. sendsRebootLog arranges the band's
 * multi-packet answer to the log request. The log is written to a file on external storage by a
 * thread of its own, so logEndsWith polls for it.
 */
package com.velraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.solmeza.multi.BandFixture;
import com.solmeza.multi.BandTestSupport;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;
import com.velraria.log.ICollectDeviceRebootLogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Daily device status collection and reboot-log collection from the band. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatAndRebootLogTest {

    /**
     * File the collected reboot log ends up in; the asserts check only its end.
     */
    private static final File REBOOT_LOG = new File(Environment.getExternalStorageDirectory(),
            "solmeza2.2/log/device/device_reboot_log.txt");

    @Test
    public void statusIsCollectedOncePerDayAfterConnecting() {
        BandFixture band = BandTestSupport.start();
        // Turns the status log on in the band's function table and sets the band's answer to the
        // status request.
        band.functionTable.put("ex_v3_log", true);
        band.answerJson(ProtocolEvt.TRAN_JSON_V3_SYS_LOG, BandFixture.map("reboot_count", 2, "low_power_count", 1));
        BandTestSupport.connectBindAndSyncConfig(band);
        // The first connection, with binding and sync, sends no status request.
        assertFalse(band.commands.contains(ProtocolEvt.TRAN_JSON_V3_SYS_LOG));

        // Each restart followed by advertise reconnects the app; the first reconnect asks once and
        // stores the time of collection.
        BandTestSupport.restart();
        band.advertise();
        band.idle();
        assertEquals(1, Collections.frequency(band.commands, ProtocolEvt.TRAN_JSON_V3_SYS_LOG));
        assertTrue(BleSharedPreferences.getInstance().getLastStatDeviceInfoTime() > 0);

        BandTestSupport.restart();
        band.advertise();
        band.idle();
        assertTrue(ProtocolUtils.getInstance().isDeviceConnected());
        // The second reconnect stays connected but does not ask again, so the count remains 1.
        assertEquals(1, Collections.frequency(band.commands, ProtocolEvt.TRAN_JSON_V3_SYS_LOG));
    }

    @Test
    public void rebootLogIsCollectedAfterTheBandReportsAReboot() throws Exception {
        BandFixture band = BandTestSupport.start();
        // A reboot flag in the device info marks the reboot log as needed once the config is
        // synced.
        band.deviceInfo.put("reboot", 1);
        String log = "2024-05-06 07:08 watchdog reset at 0x0801A2C4";
        sendsRebootLog(band, log);
        BandTestSupport.connectBindAndSyncConfig(band);
        assertTrue(BleSharedPreferences.getInstance().isNeedCollectRebootLog());

        // Starting a health sync collects the pending log; the main looper runs for 1 s, then the
        // band answers.
        ProtocolUtils.getInstance().StartSyncHealthData();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        band.idle();

        // Collecting the log clears the flag.
        assertFalse(BleSharedPreferences.getInstance().isNeedCollectRebootLog());
        assertTrue(logEndsWith(log));
    }

    @Test
    public void rebootLogCanBeAskedFor() throws Exception {
        BandFixture band = BandTestSupport.start();
        sendsRebootLog(band, "hard fault");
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
        // Refused while no band is connected, with no callback, since seen later holds only the
        // connected run.
        assertFalse(ProtocolUtils.collectDeviceRebootLog(listener));
        BandTestSupport.connect(band);
        assertTrue(ProtocolUtils.collectDeviceRebootLog(listener));
        band.idle();
        assertEquals("[start, success]", seen.toString());
        assertTrue(logEndsWith("hard fault"));
    }

    /**
     * The band answers the app's reboot-log request (0x21 0x10) with the text in packets of 0x21 0x10, the number
     * of packets still to come and 17 bytes of text.
     */
    private static void sendsRebootLog(BandFixture band, String log) {
        byte[] text = log.getBytes(StandardCharsets.UTF_8);
        // (len+16)/17 rounds up to whole 17-byte packets: the 10-byte hard fault needs 1, and the
        // 45-byte log in the second test needs 3.
        byte[][] packets = new byte[(text.length + 16) / 17][];
        for (int i = 0; i < packets.length; i++) {
            packets[i] = new byte[20];
            packets[i][0] = 0x21;
            packets[i][1] = 0x10;
            // Counts down the packets still to come: 2, 1, 0 for three packets.
            packets[i][2] = (byte) (packets.length - 1 - i);
            // The last packet copies only the remaining bytes, and the rest of its 20 stays 0.
            System.arraycopy(text, i * 17, packets[i], 3, Math.min(17, text.length - i * 17));
        }
        band.device.answer(BandFixture.WRITE_NORMAL, new byte[]{0x21, 0x10}, BandFixture.NOTIFY_NORMAL, packets);
    }

    /** The log file is written on a thread of its own: waits until it ends with the text (10 s at most). */
    private static boolean logEndsWith(String text) throws Exception {
        // 500 tries 20 ms apart give the 10 s limit; trim also strips trailing NUL padding and
        // line ends before the comparison.
        for (int i = 0; i < 500; i++) {
            if (REBOOT_LOG.exists() && new String(Files.readAllBytes(REBOOT_LOG.toPath()), "UTF-8").trim().endsWith(text)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
