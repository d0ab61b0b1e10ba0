/*
 * Robolectric tests for the setter and blood-pressure calls of ProtocolUtils against the scripted
 * BandFixture band. Each setting is sent and the fixture is run with band.idle. Two sides are then
 * checked: the JSON body the band received, parsed by sent, and the value the app kept for its
 * getters. Other tests cover rules that need no band reply: the units sent on the first config
 * sync, setters refused while unconnected, the event-code table, and sharing the log file by mail.
 * The blood-pressure test scripts the band's replies by flag and compares them with the strings
 * callBack records in seen.
 */
package com.solmeza.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solmeza.multi.ble.SendLogListener;
import com.solmeza.multi.entity.Alarm;
import com.solmeza.multi.entity.WeatherSetData;
import com.solmeza.multi.jsonprotocol.BPCalibrationReply;
import com.solmeza.multi.jsonprotocol.BPMeasureReply;
import com.solmeza.multi.nativedatabase.DoNotDisturb;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.util.LogUtil;
import com.solmeza.multi.util.ProtocolBaseCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Settings and blood-pressure measurement against the band. */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsTest {

    /**
     * Event texts from callBack below; measures() filters them for the blood-pressure checks.
     */
    private final List<String> seen = new ArrayList<String>();

    /**
     * Records system events, the user-info reply and blood-pressure replies as strings such as
     * "measure 3/0/130/84" (flag/status/systolic/diastolic).
     */
    private final ProtocolBaseCallBack callBack = new ProtocolBaseCallBack() {
        @Override
        public void onSysEvt(int evtBase, int evtType, int error, int value) {
            seen.add(ProtocolEvt.valueOf(evtType) + ":" + error);
        }

        @Override
        public void setUserInfoReply(boolean success) {
            seen.add("userInfo " + success);
        }

        @Override
        public void bloodPressedMeasureReply(BPMeasureReply reply) {
            seen.add("measure " + reply.flag + "/" + reply.status + "/" + reply.systolic + "/" + reply.diastolic);
        }

        @Override
        public void bloodPressedCalibration(BPCalibrationReply reply) {
            seen.add("calibration " + reply.flag + "/" + reply.status);
        }
    };

    /**
     * Parses the body the band last received for evt. requests keeps one body per event, so a
     * later send replaces an earlier one: the calibration test reads flag 1, then flag 2, for the
     * same event.
     */
    private static JsonObject sent(BandFixture band, ProtocolEvt evt) {
        return new Gson().fromJson(band.requests.get(evt), JsonObject.class);
    }

    @Test
    public void settingsReachTheBandAndAreKept() {
        BandFixture band = BandTestSupport.start();
        BandTestSupport.connectBindAndSyncConfig(band);
        ProtocolUtils utils = ProtocolUtils.getInstance();
        utils.setProtocalCallBack(callBack);

        // Weight 70 is kept as 70 but sent as 7000, i.e. multiplied by 100; SUCCESS is the call's
        // return value, and the band's reply shows up separately as "userInfo true".
        assertEquals(ProtocolUtils.SUCCESS, utils.setUserinfo("Li", 1990, 3, 4, 70, 172, 1));
        band.idle();
        assertEquals(7000, sent(band, ProtocolEvt.SET_CMD_USER_INFO).get("weight").getAsInt());
        assertEquals(70, utils.getUserinfos().getWeight());
        assertTrue(seen.contains("userInfo true"));

        Alarm alarm = new Alarm();
        alarm.setAlarmId(1);
        alarm.setAlarmHour(6);
        alarm.setAlarmMinute(45);
        // Week flags start at index 0; the first five are on, so getWeek()[4] reads true after the
        // alarm is stored.
        alarm.setWeek(new boolean[]{true, true, true, true, true, false, false});
        alarm.setOff_on(true);
        utils.setAlarm(Arrays.asList(alarm));
        band.idle();
        JsonObject alarms = sent(band, ProtocolEvt.SET_CMD_ALARM);
        assertEquals(1, alarms.getAsJsonArray("alarms").size());
        assertEquals(45, alarms.getAsJsonArray("alarms").get(0).getAsJsonObject().get("alarmMinute").getAsInt());
        assertEquals(6, utils.getAllAlarms().get(0).getAlarmHour());
        assertTrue(utils.getAllAlarms().get(0).getWeek()[4]);
        assertTrue(seen.contains("SET_CMD_ALARM:0"));

        // Interval 60 is checked on the wire, while the on switch and the week array (only index 1
        // set) are checked in the stored settings.
        utils.setLongsit(9, 0, 18, 0, 60, true, new boolean[]{false, true, false, false, false, false, false});
        band.idle();
        assertEquals(60, sent(band, ProtocolEvt.SET_CMD_LONG_SIT).get("interval").getAsInt());
        assertTrue(utils.getLongSit().isOnOff());
        assertTrue(utils.getLongSit().getWeeks()[1]);

        // The first argument goes out as mode, and the second is kept as stride (80).
        utils.setUint(2, 80, 0, 0);
        band.idle();
        assertEquals(2, sent(band, ProtocolEvt.SET_CMD_UINT).get("mode").getAsInt());
        assertEquals(80, utils.getUnits().stride);

        utils.setHeartRateMode(2);
        band.idle();
        assertEquals(2, sent(band, ProtocolEvt.SET_HEART_RATE_MODE).get("mode").getAsInt());
        assertEquals(2, utils.getHeartRateMode());

        // The on switch is not sent as a boolean: with it set, the band receives onOff 170.
        utils.setDisturbMode(new DoNotDisturb(0L, true, 22, 30, 7, 0));
        band.idle();
        JsonObject disturb = sent(band, ProtocolEvt.SET_CMD_DO_NOT_DISTURB);
        assertEquals(170, disturb.get("onOff").getAsInt());
        assertEquals(22, utils.getDoNotDisturb().getStartHour());

        // Only max_temp is checked; it carries the constructor's third argument, 30.
        utils.setWeather(new WeatherSetData(1, 25, 30, 18, 60, 3, 50));
        band.idle();
        assertEquals(30, sent(band, ProtocolEvt.JSON_SET_WEATHER_DATA).get("max_temp").getAsInt());
    }

    @Test
    public void theFirstConfigSyncSendsTheDefaultUnits() {
        BandFixture band = BandTestSupport.start();
        BandTestSupport.connectBindAndSyncConfig(band);

        // nothing stored yet: the locale's units (metric for Chinese, else imperial) and a 75 cm stride
        JsonObject units = sent(band, ProtocolEvt.SET_CMD_UINT);
        assertEquals(Locale.getDefault().getLanguage().equals("zh") ? 1 : 2, units.get("mode").getAsInt());
        assertEquals(75, units.get("stride").getAsInt());
    }

    /**
     * Without connecting, a setter returns DEVICE_NOT_CONNECT and getAllAlarms returns null rather
     * than an empty list.
     */
    @Test
    public void settingsNeedAConnectedBand() {
        BandTestSupport.start();
        assertEquals(ProtocolUtils.DEVICE_NOT_CONNECT, ProtocolUtils.getInstance().setHeartRateMode(1));
        assertNull(ProtocolUtils.getInstance().getAllAlarms());
    }

    /**
     * Round trip from each event to its index and back; it fails if two events share an index,
     * because valueOf can return only one of them.
     */
    @Test
    public void everyEventCodeNamesItsOwnEvent() {
        for (ProtocolEvt evt : ProtocolEvt.values()) {
            assertEquals(evt, ProtocolEvt.valueOf(evt.toIndex()));
        }
    }

    /**
     * Writes a small ble.log under LOG_PATH, calls sendLog and inspects the chooser it starts: the
     * wrapped mail intent must attach the log as a content URI, grant read permission, and use an
     * authority that resolves to a registered provider.
     */
    @Test
    public void theLogGoesToTheMailAppAsAContentUriItMayRead() throws Exception {
        BandTestSupport.start();
        File log = new File(LogUtil.LOG_PATH, "ble.log");
        log.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(log);
        out.write("connected".getBytes("UTF-8"));
        out.close();
        // A started activity is needed because sendLog starts the chooser from it, and
        // shadowOf(activity) records that start.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ProtocolUtils.getInstance().sendLog(activity, new SendLogListener() {
            @Override
            public void onFinish() {
            }
        });

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attached.getScheme());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNotNull(activity.getPackageManager().resolveContentProvider(attached.getAuthority(), 0));
    }

    /**
     * Runs start, read and end of a measurement, then sends a calibration and queries its result,
     * checking both the requests and the callback texts.
     */
    @Test
    public void bloodPressureIsMeasuredAndCalibrated() {
        final BandFixture band = BandTestSupport.start();
        // the band's replies to flag 1 (start: measuring), 3 (read: the pressure) and 2 (end)
        band.on(ProtocolEvt.SET_CMD_BP_MEASURE, request -> {
            // Echoes the request's flag in the reply; only flag 3 carries pressure values, so the
            // other replies show 0/0 in seen.
            int flag = new Gson().fromJson(request, JsonObject.class).get("flag").getAsInt();
            band.sendJson(ProtocolEvt.SET_CMD_BP_MEASURE, flag == 3
                    ? BandFixture.map("flag", 3, "status", 0, "systolic", 130, "diastolic", 84)
                    : BandFixture.map("flag", flag, "status", flag == 1 ? 1 : 0));
        });
        band.on(ProtocolEvt.SET_CMD_BP_CAL, request -> band.sendJson(ProtocolEvt.SET_CMD_BP_CAL,
                BandFixture.map("flag", new Gson().fromJson(request, JsonObject.class).get("flag").getAsInt(), "status", 0)));
        BandTestSupport.connectBindAndSyncConfig(band);
        ProtocolUtils utils = ProtocolUtils.getInstance();
        utils.setProtocalCallBack(callBack);

        utils.startMeasureBloodPressed();
        // The three calls are queued before a single band.idle, and their replies are expected in
        // call order.
        utils.getBloodPressedData();
        utils.endMeasureBloodPressed();
        band.idle();
        assertEquals(Arrays.asList("measure 1/1/0/0", "measure 3/0/130/84", "measure 2/0/0/0"), measures());

        // Cleared so the calibration checks see only calibration events.
        seen.clear();
        utils.setBloodPressedCalibrationCmd(120, 80);
        band.idle();
        // Calibration sends flag 1 with the target values; the later query sends flag 2 on the
        // same event, which replaces the stored body.
        JsonObject cal = sent(band, ProtocolEvt.SET_CMD_BP_CAL);
        assertEquals(1, cal.get("flag").getAsInt());
        assertEquals(120, cal.get("systolic").getAsInt());
        assertEquals(80, cal.get("diastolic").getAsInt());
        utils.queryBloodPressedCalibrationResult();
        band.idle();
        assertEquals(2, sent(band, ProtocolEvt.SET_CMD_BP_CAL).get("flag").getAsInt());
        assertTrue(seen.contains("calibration 1/0"));
        assertTrue(seen.contains("calibration 2/0"));
    }

    /**
     * Measurement replies from seen, in arrival order.
     */
    private List<String> measures() {
        List<String> out = new ArrayList<String>();
        for (String s : seen) {
            if (s.startsWith("measure")) {
                out.add(s);
            }
        }
        return out;
    }
}
