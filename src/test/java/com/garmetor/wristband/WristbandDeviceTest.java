/*
 * Runs the wristband SDK against the scripted band in WristbandFixture: scanning, the bind
 * handshake, history sync, live readings, alarms and the firmware update path. setUp registers
 * listeners on the connector and performer from WristbandApplication that turn each callback into
 * a short string in events, so one toString comparison checks a whole callback sequence. A test
 * connects first, registers replies with band.on for a command group and key, clears events, makes
 * a performer call and pumps with band.pumpUntil until the expected events are there.
 * band.payloads then shows the bytes the band received for a given group and key.
 */
package com.garmetor.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.lorrovel.bluetoothle.scanner.ScanDeviceWrapper;
import cn.lorrovel.bluetoothle.scanner.ScannerListener;

import com.dallavan.hcn.pub.stub.FirmwareUpdateServerStandIn;
import com.garmetor.wristband.bean.SyncRawData;
import com.garmetor.wristband.bean.TodayTotalData;
import com.garmetor.wristband.bean.UpdateVersionInfo;
import com.garmetor.wristband.bean.WristbandAlarm;
import com.garmetor.wristband.bean.WristbandConfig;
import com.garmetor.wristband.connector.ConnectorListener;
import com.garmetor.wristband.performer.IDevicePerformer;
import com.garmetor.wristband.performer.SimplePerformerListener;
import com.garmetor.wristband.util.ByteParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WristbandDeviceTest {

    /**
     * Listeners append while pumpUntil's condition reads, possibly from another thread; a
     * copy-on-write list lets reads go on while entries are added.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private WristbandFixture band;
    private IDevicePerformer performer;

    @Before
    public void setUp() throws Exception {
        band = new WristbandFixture();
        performer = WristbandApplication.getDevicePerformer();
        // A connection is recorded with whether the version the band reports enables blood
        // pressure.
        WristbandApplication.getDeviceConnector().addConnectorListener(new ConnectorListener() {
            public void onConnect(WristbandConfig config) {
                events.add("connect bp=" + config.getWristbandVersion().isBloodPressureEnable());
            }

            public void onConnectFailed(int reason) {
                events.add("failed " + reason);
            }

            public void onDisconnect(boolean unpair, boolean manual) {
                events.add("disconnect");
            }
        });
        performer.addPerformerListener(new SimplePerformerListener() {
            @Override
            public void onCommandSend(boolean result, int commandType) {
                events.add("send " + result + " " + commandType);
            }

            @Override
            public void onSyncDataStart(int checkResult) {
                events.add("sync start " + checkResult);
            }

            @Override
            public void onSyncDataResult(List<SyncRawData> list) {
                // Each sync batch is labelled by the type of its first entry, which assumes a
                // nonempty batch of one type.
                StringBuilder sb = new StringBuilder("data " + list.get(0).getType() + ":");
                for (SyncRawData d : list) {
                    // value2 is printed after a slash only when nonzero, so single readings print
                    // plain and blood pressure pairs print as high/low.
                    sb.append(' ').append(d.getValue()).append(d.getValue2() != 0 ? "/" + d.getValue2() : "");
                }
                events.add(sb.toString());
            }

            @Override
            public void onSyncDataTodayTotalData(TodayTotalData data) {
                events.add("today " + data.getSteps() + " " + data.getCalories() + " " + data.getDistance()
                        + " " + data.getDeepSleep() + " " + data.getLightSleep());
            }

            @Override
            public void onSyncDataEnd(boolean success) {
                events.add("sync end " + success);
            }

            @Override
            public void onOpenHealthyRealTimeData(int healthyType, boolean result) {
                events.add("open " + healthyType + " " + result);
            }

            @Override
            public void onResultHealthyRealTimeData(int heartRate, int oxygen, int high, int low, int ecg) {
                events.add("live " + heartRate + " " + oxygen + " " + high + "/" + low);
            }

            @Override
            public void onResponseAlarmList(List<WristbandAlarm> data) {
                WristbandAlarm a = data.get(0);
                events.add("alarms " + data.size() + " " + a.getHour() + ":" + a.getMinute() + " " + a.getRepeat() + " " + a.isEnable());
            }

            @Override
            public void onResponseEnterOTA(boolean success, int type) {
                events.add("ota " + success + " " + type);
            }
        });
    }

    @Test
    public void scannerWrapperFindsTheBand() throws Exception {
        WristbandApplication.getDeviceScanner().addScannerListener(new ScannerListener() {
            public void onScan(ScanDeviceWrapper device) {
                events.add("scan " + device.getDevice().getName());
            }

            public void onStop() {
            }
        });
        // start() returning true means the scan began; the band advertises only afterwards, so the
        // listener must pick it up live.
        assertTrue(WristbandApplication.getDeviceScanner().start());
        band.standIn.advertise();
        band.pumpUntil(() -> !events.isEmpty());
        assertEquals("[scan HCK11S-01]", events.toString());
    }

    @Test
    public void bindRunsTheHandshakeAndSetsTheTime() throws Exception {
        band.connect();
        // Connecting completes the handshake and reports blood pressure as enabled.
        assertEquals("[connect bp=true]", events.toString());
        byte[] userId = band.payloads(3, 1).get(0);
        // The user id sent while binding sits as four ASCII bytes at offset 25 of its payload.
        assertEquals("u100", new String(userId, 25, 4));
        assertEquals(120, band.payloads(2, 38).get(0)[1] & 0xFF);
        // The time command carries a four-byte value; the shifts below take the year offset from
        // 2000 out of the top six bits, the month from bits 22 to 25 and the day from bits 17 to
        // 21.
        int time = ByteParser.bytesToInt(band.payloads(2, 1).get(0), 0, 4, true);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) - 2000, time >>> 26);
        assertEquals(now.get(Calendar.MONTH) + 1, time >> 22 & 0xF);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), time >> 17 & 0x1F);
        // The band's GATT exposes the fixture's service first.
        assertEquals(WristbandFixture.SERVICE, band.standIn.gatt().getServices().get(0).getUuid());
    }

    @Test
    public void syncDeliversHistoryAndTodayTotals() throws Exception {
        band.connect();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Packs yesterday's date: byte 2 holds the year offset from 2000 shifted left by one with
        // the month's top bit, byte 3 the month's low three bits above a five-bit day; for month
        // 10, 10 >> 3 puts 1 in byte 2 and the byte cast keeps 010 from 10 << 5. The other header
        // bytes pass through unchanged.
        final byte[] header = {0, 2, (byte) ((day.get(Calendar.YEAR) - 2000) << 1 | (day.get(Calendar.MONTH) + 1) >> 3),
                (byte) ((day.get(Calendar.MONTH) + 1) << 5 | day.get(Calendar.DAY_OF_MONTH)), 0x02, 0x58, 0, 60};
        // The band answers the sync command with all these packets in order: an opening packet,
        // five history blocks of different types, the today totals and a closing packet.
        band.on(5, 1, p -> new byte[][]{
                WristbandFixture.packet(4, 32, null),
                WristbandFixture.packet(5, 48, block(1, header, 0x01, 0x2C, 0x00, 0x50)),
                WristbandFixture.packet(5, 48, block(2, header, 72, 75)),
                WristbandFixture.packet(5, 48, block(3, header, 97, 98)),
                WristbandFixture.packet(5, 48, block(10, header, 120, 80, 118, 79)),
                WristbandFixture.packet(5, 48, block(5, header, 1, 2)),
                WristbandFixture.packet(5, 7, new byte[]{0, 0, 0x1F, 0x40, 0, 0, 0, 120, 0, 0, 0x17, 0x70, 0, 90, 1, 44}),
                WristbandFixture.packet(5, 1, null)});
        // Clearing drops the connect event so only the sync sequence is compared.
        events.clear();
        assertTrue(performer.syncData());
        band.pumpUntil(() -> events.contains("sync end true"));
        // Block type 1 samples arrive as two-byte values (0x012C is 300, 0x0050 is 80) and are
        // reported as type 0; type 10 pairs come out as type 5 high/low pairs and type 5 as type
        // 1, while 2 and 3 keep their numbers. The totals read 0x1F40 as 8000 steps and 0x1770 as
        // 6000.
        assertEquals("[sync start 0, data 0: 300 80, data 2: 72 75, data 3: 97 98, data 5: 120/80 118/79,"
                + " data 1: 1 2, today 8000 120 6000 90 300, sync end true]", events.toString());
    }

    private static byte[] block(int type, byte[] header, int... samples) {
        // Lays out the type byte, then the header, then one byte per sample, with copyOf
        // zero-filling the tail first. Samples are cast to byte, so values over 127 wrap and
        // larger readings must be given as separate bytes, as 0x01, 0x2C is for 300; block(2,
        // header, 72, 75) is 1 + 8 + 2 = 11 bytes.
        byte[] block = Arrays.copyOf(new byte[]{(byte) type}, 1 + header.length + samples.length);
        System.arraycopy(header, 0, block, 1, header.length);
        for (int i = 0; i < samples.length; i++) {
            block[1 + header.length + i] = (byte) samples[i];
        }
        return block;
    }

    @Test
    public void twoReadingsSentBackToBackAreBothDelivered() throws Exception {
        band.connect();
        events.clear();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (byte[] packet : new byte[][]{
                WristbandFixture.packet(5, 21, new byte[]{0, 0, 0, 0, 0, 0, 72, 98, 121, 79, 0}),
                WristbandFixture.packet(5, 21, new byte[]{0, 0, 0, 0, 0, 0, 75, 97, 118, 78, 0})}) {
            // Each frame on the wire is 0xAB, a two-byte big-endian length, then the packet.
            stream.write(new byte[]{(byte) 0xAB, (byte) (packet.length >> 8), (byte) packet.length}, 0, 3);
            stream.write(packet, 0, packet.length);
        }
        // in 20-byte notifications: the first one ends with the start of the second frame
        byte[] data = stream.toByteArray();
        // Every chunk but the last is 20 bytes, so the receiver has to hold the partial second
        // frame from one chunk and join it with the next, or the second reading would not arrive.
        for (int i = 0; i < data.length; i += 20) {
            band.standIn.sendNotification(WristbandFixture.NOTIFY, Arrays.copyOfRange(data, i, Math.min(data.length, i + 20)));
        }
        band.pumpUntil(() -> events.size() >= 2);
        assertEquals("[live 72 98 121/79, live 75 97 118/78]", events.toString());
    }

    @Test
    public void liveHeartRateFollowsTheOpenedSwitch() throws Exception {
        band.connect();
        // When the band receives the open command it answers with one live reading.
        band.on(5, 6, p -> new byte[][]{WristbandFixture.packet(5, 21, new byte[]{0, 0, 0, 0, 0, 0, 72, 98, 121, 79, 0})});
        events.clear();
        assertTrue(performer.openHealthyRealTimeData(IDevicePerformer.HEALTHY_TYPE_HEART_RATE));
        band.pumpUntil(() -> events.size() >= 2);
        // The heart rate switch is reported as type 0 in the open event.
        assertEquals("[open 0 true, live 72 98 121/79]", events.toString());
        assertEquals(1, band.payloads(5, 6).get(0)[1]);
    }

    @Test
    public void alarmsAreSetAndReadBack() throws Exception {
        band.connect();
        // A one-element array lets the lambda keep the bytes it receives, since captured locals
        // must be effectively final.
        final byte[][] stored = new byte[1][];
        band.on(2, 2, p -> {
            stored[0] = p;
            return new byte[0][];
        });
        // The read-back replays exactly the bytes the set command carried, so it only has data
        // once the set has arrived.
        band.on(2, 3, p -> new byte[][]{WristbandFixture.packet(2, 4, stored[0])});
        WristbandAlarm alarm = new WristbandAlarm();
        alarm.setYear(2030);
        alarm.setMonth(5);
        alarm.setDay(1);
        alarm.setHour(7);
        alarm.setMinute(30);
        // 0x1F is the repeat value 31 that the read-back reports.
        alarm.setRepeat(0x1F);
        alarm.setEnable(true);
        events.clear();
        assertTrue(performer.cmd_setAlarmList(Collections.singletonList(alarm)));
        // Waits for both the bytes on the band and the send callback before asking for the list.
        band.pumpUntil(() -> stored[0] != null && events.size() == 1);
        assertTrue(performer.cmd_requestAlarmList());
        band.pumpUntil(() -> events.size() == 3);
        // Each command reports its type on send: 2 for the set, 3 for the request.
        assertEquals("[send true 2, send true 3, alarms 1 7:30 31 true]", events.toString());
    }

    @Test
    public void aRepeatingAlarmReadBackIsSetAgainAsTheBandHeldIt() throws Exception {
        band.connect();
        // a daily 7:30 alarm the band holds with year 0 (2000), month 1, day 1
        final byte[] held = {0, 0x42, 0x77, (byte) 0x80, (byte) 0xFF};
        // Requesting the list returns the held bytes unchanged.
        band.on(2, 3, p -> new byte[][]{WristbandFixture.packet(2, 4, held)});
        final byte[][] set = new byte[1][];
        band.on(2, 2, p -> {
            set[0] = p;
            return new byte[0][];
        });
        final List<WristbandAlarm> alarms = new CopyOnWriteArrayList<>();
        // A second listener collects the parsed alarms so they can be sent straight back.
        performer.addPerformerListener(new SimplePerformerListener() {
            @Override
            public void onResponseAlarmList(List<WristbandAlarm> data) {
                alarms.addAll(data);
            }
        });
        assertTrue(performer.cmd_requestAlarmList());
        band.pumpUntil(() -> !alarms.isEmpty());
        assertTrue(performer.cmd_setAlarmList(alarms));
        band.pumpUntil(() -> set[0] != null);
        // Sending the parsed alarm back must produce the bytes the band held, so parsing and
        // packing a repeating alarm round-trip without change.
        assertEquals(ByteParser.toHexString(held), ByteParser.toHexString(set[0]));
    }

    @Test
    public void otaModeAndFirmwareCheckAgainstTheUpdateServer() throws Exception {
        band.connect();
        // An OTA request is answered with a packet carrying a zeroed two-byte payload.
        band.on(1, 1, p -> new byte[][]{WristbandFixture.packet(1, 2, new byte[]{0, 0})});
        String current = ByteParser.toHexString(WristbandFixture.VERSION);
        // Replaces hex characters 18 and 19, byte 9 of the version, with 02 to build the version
        // the server offers.
        String newer = current.substring(0, 18) + "02" + current.substring(20);
        FirmwareUpdateServerStandIn server = new FirmwareUpdateServerStandIn()
                .release(newer, "HCK11S", "http://127.0.0.1/fw/hck11s-2.zip", "v2");
        // The checker reads its server address from this property, which finally clears so it does
        // not reach later tests.
        System.setProperty(DfuUpdateChecker.SERVER_PROPERTY, server.address());
        try {
            UpdateVersionInfo info = DfuUpdateChecker.check();
            assertEquals("http://127.0.0.1/fw/hck11s-2.zip", info.getHardwareUrl());
            assertEquals(newer, info.getHardwareInfo());
            // A later release carrying the band's current version leaves the check on the newer
            // one.
            server.release(current, "HCK11S", "http://127.0.0.1/fw/hck11s-1.zip", "v1");
            assertEquals(newer, DfuUpdateChecker.check().getHardwareInfo());
        } finally {
            System.clearProperty(DfuUpdateChecker.SERVER_PROPERTY);
            server.stop();
        }
        // After a check, the cached last device address is the connected band's.
        assertEquals(band.standIn.device().getAddress(), DfuUpdateChecker.getCacheLastConnectDeviceAddress());
        events.clear();
        assertTrue(performer.cmd_requestEnterOTA());
        band.pumpUntil(() -> events.size() == 2);
        // The OTA request is sent as type 1 and answered with success and type 0.
        assertEquals("[send true 1, ota true 0]", events.toString());
    }

    @Test
    public void firmwareCheckNeedsAConnectedBand() {
        // With no band connected, check returns null.
        assertNull(DfuUpdateChecker.check());
    }
}
