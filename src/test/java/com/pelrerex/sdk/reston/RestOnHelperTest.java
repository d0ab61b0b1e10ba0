/*
 * Drives the heart-and-breath monitor's helper against a PelrerexFixture. The fixture answers each
 * request code with a canned body, keeps the last body it got for each code in `bodies`, can push
 * unsolicited frames, and `pumpUntil` runs the fixture until a condition holds. Each request's
 * callback stores its outcome under a name in a shared map, and the predicates passed to
 * `pumpUntil` poll that map. Login has to finish before any other request is issued. The tests
 * then check how the helper turns raw bodies into battery, analysed history, live data and
 * firmware transfer.
 */
package com.pelrerex.sdk.reston;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.norvaria.sdk.ble.manger.RealSleepSystemClock;

import com.pelrerex.sdk.PelrerexFixture;
import com.pelrerex.sdk.core.heartbreath.domain.Analysis;
import com.pelrerex.sdk.core.heartbreath.domain.BatteryBean;
import com.pelrerex.sdk.core.heartbreath.domain.HistoryData;
import com.pelrerex.sdk.core.heartbreath.domain.RealTimeData;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class RestOnHelperTest {

    /**
     * Callback outcomes keyed by request name. The callbacks write it and the pump predicates read
     * it, so it is a concurrent map.
     */
    private final Map<String, CallbackData> results = new ConcurrentHashMap<>();
    /**
     * Each live callback adds its result here, or its status when the result is null. The size of
     * this list shows how many frames reached the app.
     */
    private final List<Object> live = new CopyOnWriteArrayList<>();

    /**
     * A later callback under the same name replaces the earlier one, so the map holds only the
     * latest outcome. The upgrade test depends on this when progress arrives several times.
     */
    private IResultCallback result(final String name) {
        return new IResultCallback() {
            @Override
            public void onResultCallback(CallbackData data) {
                results.put(name, data);
            }
        };
    }

    /** Minute i of a 200-minute night: heart, breath, status, status length; restless at first, one breath pause. */
    private static byte[] minute(int i) {
        // Every minute has heart 60, which the average of 60 asserted below comes from. Minute 100
        // is the only one with status 4, which gives exactly one breath pause.
        return new byte[]{60, 14, (byte) (i < 15 ? 1 : i == 100 ? 4 : 0), (byte) (i == 100 ? 12 : 0)};
    }

    @Test
    public void logsInReadsBatteryAnalysedHistoryAndLiveHeartAndBreath() throws Exception {
        // Eight hours ago, in seconds, so the 200-minute record ends well before now.
        final int start = (int) (System.currentTimeMillis() / 1000) - 8 * 3600;
        // Battery answers voltage bytes 0x0F, 0xA0 = 4000. The summary gives status 0, one record,
        // the start and 200 minutes. Codes 0x01, 0x60 and 0x62 only acknowledge with status 0.
        PelrerexFixture monitor = new PelrerexFixture("Z4").on(0x01, b -> new byte[]{0})
                .on(0x40, b -> new byte[]{0, 87, 0x0F, (byte) 0xA0})
                .on(0x50, b -> ByteBuffer.allocate(8).put((byte) 0).put((byte) 1).putInt(start).putShort((short) 200).array())
                .on(0x51, b -> {
                    // Reads the requested first minute from offset 4 and the count from offset 6
                    // of the request. The helper can therefore page the download any way it likes
                    // and still get matching minutes.
                    int index = b.getShort(4), count = b.get(6);
                    // Status and count bytes, then 4 bytes per minute. For example, count 20 gives
                    // 82 bytes.
                    ByteBuffer body = ByteBuffer.allocate(2 + count * 4).put((byte) 0).put((byte) count);
                    for (int i = index; i < index + count; i++) {
                        body.put(minute(i));
                    }
                    return body.array();
                })
                .on(0x60, b -> new byte[]{0}).on(0x62, b -> new byte[]{0});
        RestOnHelper helper = RestOnHelper.getInstance(RuntimeEnvironment.getApplication());

        // The 7 passed here must appear as the first int of the 0x01 body, as checked below.
        helper.login("Z4-0123456789", monitor.standIn.device().getAddress(), "22-4", 7, 10 * 1000, result("login"));
        monitor.pumpUntil(() -> results.containsKey("login"));
        assertTrue(results.get("login").isSuccess());
        assertEquals(7, monitor.bodies.get(0x01).getInt(0));

        helper.getBattery(3000, result("battery"));
        // Both requests are queued before pumping, so the helper must handle a battery read and a
        // download issued back to back.
        helper.historyDownload(0, 0, 3000, result("history"));
        monitor.pumpUntil(() -> results.containsKey("battery") && results.containsKey("history"));

        BatteryBean battery = (BatteryBean) results.get("battery").getResult();
        assertEquals(87, battery.getQuantity());
        assertEquals(4000, battery.getVoltage());
        List<HistoryData> history = (List<HistoryData>) results.get("history").getResult();
        assertEquals(1, history.size());
        // One heart value per minute of the 200-minute record.
        assertEquals(200, history.get(0).getDetail().getHeartRate().length);
        Analysis analysis = history.get(0).getAnalysis();
        assertEquals(1, analysis.getReportFlag());
        assertEquals(1, analysis.getBreathPauseTimes());
        assertEquals(60, analysis.getAverageHeartBeatRate());
        // The fall-asleep stamp is the start plus the minutes taken to fall asleep, times 60.
        assertEquals(start + analysis.getFallAlseepAllTime() * 60, analysis.getFallsleepTimeStamp());
        // In this night the sleep stages add up to the whole duration, with no separate wake time.
        assertEquals(analysis.getDuration(), analysis.getDeepSleepAllTime() + analysis.getLightSleepAllTime()
                + analysis.getInSleepAllTime());

        // The first entry comes from the start request's own callback, which the pump below waits
        // for.
        helper.startRealTimeData(3000, data -> live.add(data.getResult() == null ? data.getStatus() : data.getResult()));
        monitor.pumpUntil(() -> live.size() == 1);
        // Heart 62 and breath 15 while live data is on, which becomes the second entry.
        monitor.push(0x61, new byte[]{0, 62, 15, 0});
        helper.stopRealTimeData(3000, result("stop"));
        monitor.pumpUntil(() -> results.containsKey("stop"));
        // Sent after the stop was acknowledged, so it must not reach the callback. The list
        // staying at two proves this.
        monitor.push(0x61, new byte[]{0, 63, 15, 0});

        assertEquals(2, live.size());
        RealTimeData data = (RealTimeData) live.get(1);
        assertEquals(62, data.getHeartRate());
        assertEquals(15, data.getBreathRate());
    }

    @Test
    public void upgradeSendsTheWholeFirmwareOfACompressedStream() throws Exception {
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        PelrerexFixture monitor = new PelrerexFixture("Z4").on(0x01, b -> new byte[]{0}).on(0x52, b -> new byte[]{0})
                .on(0x53, b -> {
                    // Each chunk gives its length as a short at offset 4, followed by the data
                    // from offset 6.
                    sent.write(b.array(), 6, b.getShort(4));
                    return new byte[]{0};
                });
        RestOnHelper helper = RestOnHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.login("Z4-0123456789", monitor.standIn.device().getAddress(), "22-4", 7, 10 * 1000, result("login"));
        monitor.pumpUntil(() -> results.containsKey("login"));

        // 1300 bytes with a varying pattern, so a dropped, repeated or reordered chunk changes the
        // rebuilt bytes.
        byte[] firmware = new byte[1300];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(packed)) {
            zip.write(firmware);
        }
        helper.upgradeDevice(3, 4, new GZIPInputStream(new ByteArrayInputStream(packed.toByteArray())), result("upgrade"));
        // Stops at the first failure or once progress reaches 100. Earlier progress values
        // overwrite each other under the same name.
        monitor.pumpUntil(() -> results.containsKey("upgrade")
                && (!results.get("upgrade").isSuccess() || Integer.valueOf(100).equals(results.get("upgrade").getResult())));

        assertEquals(100, results.get("upgrade").getResult());
        // The 0x52 request states the total image size as an int at offset 4.
        assertEquals(1300, monitor.bodies.get(0x52).getInt(4));
        assertArrayEquals(firmware, sent.toByteArray());
    }
}
