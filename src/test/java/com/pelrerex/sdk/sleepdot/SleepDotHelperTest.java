/*
 * Runs the sleep-dot helper against a PelrerexFixture through login, settings, battery, history
 * download and image upgrade. It also covers two failure paths: a refused login, and requests made
 * without a link. Request callbacks and connection-state changes all land in one map, under the
 * request name or under "state " plus the state. `pumpUntil` waits on that map. The fixture's
 * `received` list records each request in order as a prefix and the decimal request code, so 0x50
 * appears as "2:80". The history test traces a scripted 250-minute night through the helper's
 * analysis.
 */
package com.pelrerex.sdk.sleepdot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.norvaria.sdk.ble.manger.RealSleepSystemClock;

import com.pelrerex.sdk.PelrerexFixture;
import com.pelrerex.sdk.core.sleepdot.domain.Analysis;
import com.pelrerex.sdk.core.sleepdot.domain.HistoryData;
import com.pelrerex.sdk.core.sleepdot.domain.LoginBean;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class SleepDotHelperTest {

    /**
     * Exactly 13 ASCII characters, which matches the length byte 13 in the 0x11 answer.
     */
    private static final String DEVICE_ID = "B5-02ABCDEF12";
    private final Map<String, CallbackData> results = new ConcurrentHashMap<>();

    private IResultCallback result(final String name) {
        return new IResultCallback() {
            @Override
            public void onResultCallback(CallbackData data) {
                results.put(name, data);
            }
        };
    }

    /**
     * Builds a success body: a zero status byte followed by the payload.
     */
    private static byte[] ok(byte... payload) {
        byte[] body = new byte[payload.length + 1];
        System.arraycopy(payload, 0, body, 1, payload.length);
        return body;
    }

    /** A night of 250 minutes: 5 out of bed, 20 restless, quiet with one restless minute, 15 restless. */
    private static byte[] minute(int i) {
        // Restless minutes get feature1 60 and feature2 2, quiet minutes 5 and 0. Minutes 0 to 4
        // also carry status flag 1.
        boolean restless = i < 25 || i == 140 || i >= 235;
        return new byte[]{(byte) (restless ? 60 : 5), (byte) (restless ? 2 : 0), (byte) (i < 5 ? 1 : 0)};
    }

    @Test
    public void connectsLogsInSetsCollectionAndDownloadsTheAnalysedNight() throws Exception {
        // Ten hours back, so the 250-minute night lies fully in the past.
        final int start = (int) (System.currentTimeMillis() / 1000) - 10 * 3600;
        // 0x11 answers status, length 13, the ASCII device id and short 258, for 17 bytes in all.
        // Battery answers 87. The summary gives one night of 250 minutes starting at `start`.
        PelrerexFixture monitor = new PelrerexFixture("B5-02").on(0x20, b -> ok()).on(0x10, b -> ok())
                .on(0x11, b -> ByteBuffer.allocate(17).put((byte) 0).put((byte) 13)
                        .put(DEVICE_ID.getBytes(StandardCharsets.US_ASCII)).putShort((short) 258).array())
                .on(0x21, b -> ok()).on(0x30, b -> ok()).on(0x40, b -> ok((byte) 87))
                .on(0x50, b -> ByteBuffer.allocate(9).put((byte) 0).put((byte) 1).putInt(start).putShort((short) 250)
                        .put((byte) 1).array())
                .on(0x51, b -> {
                    int index = b.getShort(4), count = b.get(6);
                    // Status and count, then 3 bytes per minute.
                    ByteBuffer body = ByteBuffer.allocate(2 + count * 3).put((byte) 0).put((byte) count);
                    for (int i = index; i < index + count; i++) {
                        body.put(minute(i));
                    }
                    return body.array();
                });
        SleepDotHelper helper = SleepDotHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.addConnectionStateCallback((manager, state) -> results.put("state " + state, new CallbackData()));

        // The 100 comes back as the first int of the 0x20 body. Type "10-0" is one the helper
        // accepts, unlike "99-0" in the last test.
        helper.login("B5-02", monitor.standIn.device().getAddress(), "10-0", 100, 10 * 1000, result("login"));
        monitor.pumpUntil(() -> results.containsKey("login"));
        assertTrue(results.containsKey("state " + CONNECTION_STATE.CONNECTED));
        assertTrue(results.get("login").isSuccess());
        LoginBean login = (LoginBean) results.get("login").getResult();
        assertEquals(DEVICE_ID, login.getDeviceId());
        assertEquals("258", login.getHardwareVersion());
        assertEquals(100, monitor.bodies.get(0x20).getInt(0));

        // These four requests and the download are all queued before any pumping.
        helper.setAutoCollection(22, 0, 9 * 60, 1000, result("auto"));
        helper.stopCollection(1000, result("stop"));
        helper.getBattery(1000, result("battery"));
        // The window runs from an hour before the night to twelve hours after, so it covers the
        // whole record.
        helper.historyDownload(start - 3600, start + 12 * 3600, result("history"));
        monitor.pumpUntil(() -> results.containsKey("history") && results.containsKey("battery")
                && results.containsKey("auto") && results.containsKey("stop"));

        assertTrue(results.get("auto").isSuccess() && results.get("stop").isSuccess());
        // collection starts 90 minutes earlier and lasts 90 minutes longer, every day of the week
        assertArrayEquals(new byte[]{20, 30, 0x02, 0x76, 0x7F}, monitor.bodies.get(0x21).array());
        // 22:00 less 90 minutes gives bytes 20 and 30. 540 plus 90 minutes is 630, sent as 0x02,
        // 0x76.
        assertEquals((byte) 87, results.get("battery").getResult());
        // 80 and 81 are the decimal forms of 0x50 and 0x51.
        assertTrue(monitor.received.toString(), monitor.received.containsAll(List.of("2:80", "2:81")));
        List<HistoryData> history = (List<HistoryData>) results.get("history").getResult();
        assertEquals(1, history.size());
        HistoryData night = history.get(0);
        assertEquals(0, night.getDataStatus());
        assertEquals(250, night.getDetail().getFeature1().length);
        // Minute 10 falls in the first restless stretch, so feature2 there is 2.
        assertEquals(2, night.getDetail().getFeature2()[10]);
        // Minute 4 is still out of bed, so its flag is 1.
        assertEquals(1, night.getDetail().getStatusFlag()[4]);
        // the report starts at the first minute in bed
        assertEquals(start + 5 * 60, night.getSummary().getStartTime());
        // 250 minutes less the 5 out of bed gives 245.
        assertEquals(245, night.getSummary().getRecordCount());
        Analysis analysis = night.getAnaly();
        assertEquals(1, analysis.getReportFlag());
        // The sleep duration is the in-bed count less the time taken to fall asleep and the wake
        // time before leaving bed.
        assertEquals(245 - analysis.getFallAlseepAllTime() - analysis.getWakeAndLeaveBedBeforeAllTime(), analysis.getDuration());
        assertEquals(start + 5 * 60 + analysis.getFallAlseepAllTime() * 60, analysis.getFallsleepTimeStamp());
        // Unlike the heart-and-breath analysis, here wake time is part of the sum that makes up
        // the duration.
        assertEquals(analysis.getDuration(), analysis.getDeepSleepAllTime() + analysis.getLightSleepAllTime()
                + analysis.getInSleepAllTime() + analysis.getWakeAllTime());
        assertTrue(analysis.getDeepSleepAllTime() > 0);
    }

    @Test
    public void upgradeSendsTheWholeImageOfACompressedStream() throws Exception {
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        PelrerexFixture monitor = new PelrerexFixture("B5-02").on(0x20, b -> ok()).on(0x10, b -> ok())
                .on(0x11, b -> ByteBuffer.allocate(17).put((byte) 0).put((byte) 13)
                        .put(DEVICE_ID.getBytes(StandardCharsets.US_ASCII)).putShort((short) 258).array())
                .on(0x52, b -> ok())
                .on(0x53, b -> {
                    // Chunk length as a short at offset 4, data from offset 6.
                    sent.write(b.array(), 6, b.getShort(4));
                    return ok();
                });
        SleepDotHelper helper = SleepDotHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.login("B5-02", monitor.standIn.device().getAddress(), "10-0", 100, 10 * 1000, result("login"));
        monitor.pumpUntil(() -> results.containsKey("login"));

        byte[] image = new byte[1300];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(packed)) {
            zip.write(image);
        }
        helper.upgradeDevice(3, 4, new GZIPInputStream(new ByteArrayInputStream(packed.toByteArray())), result("upgrade"));
        monitor.pumpUntil(() -> results.containsKey("upgrade")
                && (!results.get("upgrade").isSuccess() || Integer.valueOf(100).equals(results.get("upgrade").getResult())));

        assertEquals(100, results.get("upgrade").getResult());
        // Here the total size sits at offset 2 of the 0x52 body, not at offset 4 as in the other
        // helper.
        assertEquals(1300, monitor.bodies.get(0x52).getInt(2));
        assertArrayEquals(image, sent.toByteArray());
    }

    @Test
    public void loginFailsAfterSixRefusedUserSettingsAndDropsTheLink() throws Exception {
        // Every user-settings request is refused with a nonzero status byte.
        PelrerexFixture monitor = new PelrerexFixture("B5-02").on(0x20, b -> new byte[]{1});
        SleepDotHelper helper = SleepDotHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.addConnectionStateCallback((manager, state) -> results.put("state " + state, new CallbackData()));

        helper.login("B5-02", monitor.standIn.device().getAddress(), "10-0", 100, 10 * 1000, result("login"));
        // The test waits for the disconnect rather than the login result, because the link is
        // dropped after the last retry.
        monitor.pumpUntil(() -> results.containsKey("state " + CONNECTION_STATE.DISCONNECT));

        assertEquals(-3, results.get("login").getStatus());
        // Exactly six 0x20 requests and nothing else: the helper gives up without sending any
        // later login step.
        assertEquals(List.of("2:32", "2:32", "2:32", "2:32", "2:32", "2:32"), monitor.received);
        assertTrue(!helper.isConnected());
    }

    @Test
    public void anUnknownDeviceTypeAndRequestsWithoutALinkFailAtOnce() throws Exception {
        PelrerexFixture monitor = new PelrerexFixture("B5-02");
        SleepDotHelper helper = SleepDotHelper.getInstance(RuntimeEnvironment.getApplication());

        // Both results are checked with no pumping in between, so these failures are reported
        // inside the calls themselves.
        helper.login("B5-02", monitor.standIn.device().getAddress(), "99-0", 100, 10 * 1000, result("login"));
        helper.getBattery(1000, result("battery"));

        assertEquals(-5, results.get("login").getStatus());
        assertEquals(-1, results.get("battery").getStatus());
        // No GATT was ever opened, so the unknown type is turned away before any connection
        // attempt.
        assertTrue(monitor.standIn.gatt() == null);
    }
}
