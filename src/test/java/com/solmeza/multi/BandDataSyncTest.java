/*
 * Robolectric tests that drive the app's protocol layer against a scripted BandFixture band. Each
 * test starts the fixture, registers canned band behaviour with on or answerJson, and connects,
 * binds and syncs config through BandTestSupport. It then triggers a sync through the
 * ProtocolUtils singleton and follows each action with band.idle so the queued replies are
 * delivered. Some callbacks are posted to the main looper and only arrive after
 * ShadowLooper.idleMainLooper, so where that call sits decides what the assertions see. Results
 * are checked in three places: the strings the shared callBack appends to seen, the listener lists
 * each test builds, and the database read back through ProtocolUtils or DBHelper.
 */
package com.solmeza.multi;

import static com.solmeza.multi.BandFixture.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solmeza.multi.entity.GetActivityCount;
import com.solmeza.multi.entity.SportData;
import com.solmeza.multi.inter.IActivityCallBack;
import com.solmeza.multi.inter.ISynConfigCallBack;
import com.solmeza.multi.inter.ISyncHealthDataInter;
import com.solmeza.multi.nativedatabase.BasicInfos;
import com.solmeza.multi.nativedatabase.DBHelper;
import com.solmeza.multi.nativedatabase.DaoSession;
import com.solmeza.multi.nativedatabase.HealthBloodPressed;
import com.solmeza.multi.nativedatabase.HealthBloodPressedAndItems;
import com.solmeza.multi.nativedatabase.HealthBloodPressedItemAvg;
import com.solmeza.multi.nativedatabase.HealthGps;
import com.solmeza.multi.nativedatabase.HealthGpsItem;
import com.solmeza.multi.nativedatabase.HealthHeartRate;
import com.solmeza.multi.nativedatabase.HealthHeartRateAndItems;
import com.solmeza.multi.nativedatabase.HealthHeartRateItem;
import com.solmeza.multi.nativedatabase.HealthSport;
import com.solmeza.multi.nativedatabase.HealthSportAndItems;
import com.solmeza.multi.nativedatabase.HealthSportItem;
import com.solmeza.multi.nativedatabase.RealTimeHealthData;
import com.solmeza.multi.nativedatabase.healthSleep;
import com.solmeza.multi.nativedatabase.healthSleepAndItems;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.sync.progress.ISyncProgressListener;
import com.solmeza.multi.sync.progress.SyncAllDataProgressManager;
import com.solmeza.multi.util.ProtocolBaseCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Config sync, health history, live data, activity and GPS records from the band. */
@RunWith(RobolectricTestRunner.class)
public class BandDataSyncTest {

    /**
     * Event log filled by callBack below; each handler appends one short string, so assertions
     * compare texts such as "sport 4200/3" (value/item count) instead of objects. JUnit makes a
     * new test instance per test method, so each test starts with an empty list.
     */
    private final List<String> seen = new ArrayList<String>();

    /**
     * Protocol callback registered with setProtocalCallBack; only the overridden events are
     * recorded into seen.
     */
    private final ProtocolBaseCallBack callBack = new ProtocolBaseCallBack() {
        @Override
        public void onSysEvt(int evtBase, int evtType, int error, int value) {
            // Records the event name with its error code, e.g. "SYNC_CONFIG_COMPLETE:0" as the
            // config test expects.
            seen.add(ProtocolEvt.valueOf(evtType) + ":" + error);
        }

        @Override
        public void onHealthSport(HealthSport sport, HealthSportAndItems items) {
            // Total steps plus item count; the history test expects "sport 4200/3" from a record
            // with 4200 total steps and three items.
            seen.add("sport " + sport.getTotalStepCount() + "/" + items.items.size());
        }

        @Override
        public void onSleepData(healthSleep sleep, healthSleepAndItems items) {
            seen.add("sleep " + sleep.getTotalSleepMinutes() + "/" + items.items.size());
        }

        @Override
        public void onHealthHeartRate(HealthHeartRate rate, HealthHeartRateAndItems items) {
            // Records silentHeart with the item count, e.g. "heart 62/2" for the history test's
            // two heart items.
            seen.add("heart " + rate.getSilentHeart() + "/" + items.items.size());
        }

        @Override
        public void onBloodPressed(HealthBloodPressed pressed, HealthBloodPressedAndItems items) {
            seen.add("bp " + pressed.getMax_bp() + "/" + items.items.size());
        }

        @Override
        public void onLiveData(RealTimeHealthData data) {
            // Keeps total steps and heart rate, e.g. "live 5321/74" from the live-data reply.
            seen.add("live " + data.totalStep + "/" + data.heartRate);
        }

        @Override
        public void onGps(HealthGps gps, List<HealthGpsItem> items) {
            // Year as reported to the app plus the number of items that reached the callback; the
            // GPS test sends year 24 with three items, one unparseable, and expects "gps 2024/2".
            seen.add("gps " + gps.getYear() + "/" + items.size());
        }
    };

    /**
     * Checks both what the config sync sends and what it stores: user info, time and units
     * requests must reach the band, and the bound device and its function flags must be readable
     * from the database afterwards.
     */
    @Test
    public void configSyncSendsTheSettingsAndStoresTheBandsInfo() {
        BandFixture band = BandTestSupport.start();
        // Single-element array so the anonymous callback can increment a counter owned by the
        // enclosing method.
        final int[] requests = {0};
        ProtocolUtils.getInstance().setISynConfigCallBack(new ISynConfigCallBack() {
            @Override
            public void synConfig() {
                requests[0]++;
            }
        });
        // The callback is set before connecting here, unlike most other tests, so the
        // SYNC_CONFIG_COMPLETE event raised during the helper's config sync is captured.
        ProtocolUtils.getInstance().setProtocalCallBack(callBack);
        BandTestSupport.connectBindAndSyncConfig(band);

        assertTrue(requests[0] > 0);
        // Weight goes out multiplied by 100 (settingsReachTheBandAndAreKept sends 70 and sees
        // 7000) and is matched as raw JSON text, so the body must contain exactly "weight":6000
        // with no spaces.
        assertTrue(band.requests.get(ProtocolEvt.SET_CMD_USER_INFO).contains("\"weight\":6000"));
        assertTrue(band.requests.containsKey(ProtocolEvt.SET_CMD_TIME));
        assertTrue(band.requests.containsKey(ProtocolEvt.SET_CMD_UINT));
        // getDeviceByDb reads back the device row written by the connect, bind and config
        // sequence; its MAC must equal the fixture band's address.
        BasicInfos info = ProtocolUtils.getInstance().getDeviceByDb();
        assertEquals(580, info.getDeivceId());
        assertEquals(band.address, info.getMacAddress());
        // Both function flags must read true from the database, showing the function table was
        // stored during the config sync.
        assertTrue(ProtocolUtils.getInstance().getFunctionInfosByDb().heartRate);
        assertTrue(ProtocolUtils.getInstance().getFunctionInfosByDb().getNoticeQQ());
        assertTrue(seen.contains("SYNC_CONFIG_COMPLETE:0"));
    }

    /**
     * Runs one full health sync in which the band, on the processing request, pushes sport, sleep,
     * heart-rate and blood-pressure records with progress notices; then a second sync checks the
     * offsets the app asks for and how the resent item is merged.
     */
    @Test
    public void healthHistoryReachesTheCallbackAndTheDatabase() {
        final BandFixture band = BandTestSupport.start();
        // today() gives {year, month, day}; the records are dated today so that the second sync's
        // offset rule, which concerns today's items, applies.
        int[] t = BandTestSupport.today();
        // Three sport items of 1000, 1200 and 2000 steps, which add up to the 4200-step total.
        final Map<String, Object> sport = map("year", t[0], "month", t[1], "day", t[2], "totalStepCount", 4200, "totalCalory", 150,
                "totalDistance", 3000, "totalActiveTime", 40, "startTime", 0, "timeSpace", 15, "items", Arrays.asList(
                        map("stepCount", 1000, "calory", 30), map("stepCount", 1200, "calory", 40), map("stepCount", 2000, "calory", 80)));
        final Map<String, Object> sleep = map("year", t[0], "month", t[1], "day", t[2], "sleepEndedTimeH", 7, "sleepEndedTimeM", 30,
                "totalSleepMinutes", 480, "lightSleepMinutes", 300, "deepSleepMinutes", 150, "items", Arrays.asList(
                        map("offsetMinute", 0, "sleepStatus", 2), map("offsetMinute", 90, "sleepStatus", 3)));
        // Two heart items each 5 minutes after the one before, so with startTime 0 they fall at
        // 00:05 and 00:10, which the next test relies on.
        final Map<String, Object> heart = map("year", t[0], "month", t[1], "day", t[2], "silentHeart", 62, "startTime", 0,
                "items", Arrays.asList(map("offsetMinute", 5, "HeartRaveValue", 70), map("offsetMinute", 5, "HeartRaveValue", 75)));
        final Map<String, Object> pressure = map("year", t[0], "month", t[1], "day", t[2], "max_bp", 130, "minute_offset", 480,
                "sleep_avg_bp", 110, "items", Arrays.asList(map("offset", 10, "sys_blood", 125, "dias_blood", 82)));
        // Script run each time the app sends SYNC_EVT_HEALTH_PROCESSING: every record is followed
        // by a progress notice and the complete notice ends the sync, so the listener below must
        // see the four percentages in this order.
        band.on(ProtocolEvt.SYNC_EVT_HEALTH_PROCESSING, request -> {
            band.sendJson(ProtocolEvt.TRAN_JSON_HEALTH_SPORT, sport);
            band.notice(ProtocolEvt.SYNC_HEALTH_PROGRESS, 25);
            band.sendJson(ProtocolEvt.TRAN_JSON_HEALTH_SLEEP, sleep);
            band.notice(ProtocolEvt.SYNC_HEALTH_PROGRESS, 50);
            band.sendJson(ProtocolEvt.TRAN_JSON_HEALTH_HR, heart);
            band.notice(ProtocolEvt.SYNC_HEALTH_PROGRESS, 75);
            band.sendJson(ProtocolEvt.TRAN_JSON_HEALTH_BP, pressure);
            band.notice(ProtocolEvt.SYNC_HEALTH_PROGRESS, 100);
            band.notice(ProtocolEvt.SYNC_HEALTH_COMPLETE, 0);
        });
        // Collects progress values and the completion marker from ISyncHealthDataInter in call
        // order.
        final List<String> progress = new ArrayList<String>();
        ProtocolUtils.getInstance().setISyncHealthDataInter(new ISyncHealthDataInter() {
            @Override
            public void syncHealthDataProgress(int value) {
                progress.add("" + value);
            }

            @Override
            public void syncHealthDataComplete() {
                progress.add("complete");
            }
        });
        BandTestSupport.connectBindAndSyncConfig(band);
        // Set after the config sync, so seen only picks up events from the health sync on.
        ProtocolUtils.getInstance().setProtocalCallBack(callBack);

        ProtocolUtils.getInstance().StartSyncHealthData();
        // Both the main looper and the fixture are run; without the looper step the heart-rate
        // record would be missing from seen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        band.idle();

        // heart rate reaches the callbacks through the main looper, the others at once
        assertEquals(Arrays.asList("sport 4200/3", "sleep 480/2", "bp 130/1", "heart 62/2"), health(seen));
        // Progress arrives as 25, 50, 75, 100, then complete, matching the notices sent between
        // records.
        assertEquals("[25, 50, 75, 100, complete]", progress.toString());
        // The same records are also in the database, read back by day: sport total, three sport
        // items, sleep total, two heart items and the blood-pressure item's systolic value 125.
        assertEquals(4200, ProtocolUtils.getInstance().getHealthSportByDay(t[0], t[1], t[2]).getTotalStepCount());
        assertEquals(3, ProtocolUtils.getInstance().getHealthSportItemByDay(t[0], t[1], t[2]).size());
        assertEquals(480, ProtocolUtils.getInstance().getHealthSleepByDay(t[0], t[1], t[2]).getTotalSleepMinutes());
        assertEquals(2, ProtocolUtils.getInstance().getHealthHeartRateItemByDay(t[0], t[1], t[2]).size());
        assertEquals(125, ProtocolUtils.getInstance().queryHealthBloodPressedItemsByDay(t[0], t[1], t[2]).get(0).getSys_blood().intValue());

        // fast sync: today's sport items the app has (all but the last) are not asked for again; the band
        // sends today's record with the items from that offset on (one byte per kind, sport lowest)
        final Map<String, Object> rest = new LinkedHashMap<String, Object>(sport);
        // Copy of today's sport record holding only what the band sends from offset 2 on: a
        // 2300-step item in place of the stored third one.
        rest.put("items", Arrays.asList(map("stepCount", 2300, "calory", 90)));
        // Replaces the earlier handler for the same event with one that sends only the sport
        // remainder.
        band.on(ProtocolEvt.SYNC_EVT_HEALTH_PROCESSING, request -> {
            band.sendJson(ProtocolEvt.TRAN_JSON_HEALTH_SPORT, rest);
            band.notice(ProtocolEvt.SYNC_HEALTH_COMPLETE, 0);
        });
        ProtocolUtils.getInstance().StartSyncHealthData();
        band.idle();
        // The processing request body is one integer packing an offset per byte. The app held
        // three sport items for today and asks from index 2, so the low byte is 2; the byte at
        // bits 16 to 23 is also 2.
        int offsets = Integer.parseInt(band.requests.get(ProtocolEvt.SYNC_EVT_HEALTH_PROCESSING));
        assertEquals(2, offsets & 0xff);
        assertEquals(2, offsets >> 16 & 0xff);
        List<HealthSportItem> items = ProtocolUtils.getInstance().getHealthSportItemByDay(t[0], t[1], t[2]);
        // Merge result: items 0 and 1 (1000, 1200) are kept and index 2 is replaced by the resent
        // 2300, so the count stays 3 instead of becoming 4.
        assertEquals(3, items.size());
        assertEquals(1000, items.get(0).getStepCount());
        assertEquals(2300, items.get(2).getStepCount());
    }

    /**
     * Today's heart-rate items from a second sync must continue from the last stored time instead
     * of restarting from startTime when the band sends only the remainder.
     */
    @Test
    public void aSecondHeartRateSyncOfTodayGoesOnAfterTheStoredItems() {
        final BandFixture band = BandTestSupport.start();
        int[] t = BandTestSupport.today();
        final Map<String, Object> heart = map("year", t[0], "month", t[1], "day", t[2], "silentHeart", 62, "startTime", 0,
                "items", Arrays.asList(map("offsetMinute", 5, "HeartRaveValue", 70), map("offsetMinute", 5, "HeartRaveValue", 75)));
        band.on(ProtocolEvt.SYNC_EVT_HEALTH_PROCESSING, request -> {
            band.sendJson(ProtocolEvt.TRAN_JSON_HEALTH_HR, heart);
            band.notice(ProtocolEvt.SYNC_HEALTH_COMPLETE, 0);
        });
        BandTestSupport.connectBindAndSyncConfig(band);
        ProtocolUtils.getInstance().StartSyncHealthData();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        band.idle();

        // the band sends today's items from the offset on: one more, 5 minutes after the last stored one (00:10)
        heart.put("items", Arrays.asList(map("offsetMinute", 5, "HeartRaveValue", 80)));
        // Second sync reuses the same handler; the map it sends was edited in place to hold one
        // new item 5 minutes on.
        ProtocolUtils.getInstance().StartSyncHealthData();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        band.idle();

        List<HealthHeartRateItem> items = ProtocolUtils.getInstance().getHealthHeartRateItemByDay(t[0], t[1], t[2]);
        assertEquals(3, items.size());
        // Latest item time: stored items at 00:05 and 00:10, plus the new one 5 minutes after
        // 00:10, give 00:15; HOUR_OF_DAY and MINUTE are joined unpadded, hence "0:15".
        long last = 0;
        for (HealthHeartRateItem item : items) {
            last = Math.max(last, item.getDate().getTime());
        }
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(last);
        assertEquals("0:15", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
    }

    /**
     * Fills all four health kinds for today, then checks that oneKeyDeleteTodayData removes the
     * summary row and the items of each kind.
     */
    @Test
    public void theOneKeyResetDeletesTodaysHealthRecords() {
        final BandFixture band = BandTestSupport.start();
        int[] t = BandTestSupport.today();
        band.on(ProtocolEvt.SYNC_EVT_HEALTH_PROCESSING, request -> {
            band.sendJson(ProtocolEvt.TRAN_JSON_HEALTH_SPORT, map("year", t[0], "month", t[1], "day", t[2], "totalStepCount", 4200,
                    "totalCalory", 150, "totalDistance", 3000, "totalActiveTime", 40, "startTime", 0, "timeSpace", 15,
                    "items", Arrays.asList(map("stepCount", 4200, "calory", 150))));
            band.sendJson(ProtocolEvt.TRAN_JSON_HEALTH_SLEEP, map("year", t[0], "month", t[1], "day", t[2], "sleepEndedTimeH", 7,
                    "sleepEndedTimeM", 30, "totalSleepMinutes", 480, "lightSleepMinutes", 300, "deepSleepMinutes", 150,
                    "items", Arrays.asList(map("offsetMinute", 0, "sleepStatus", 2))));
            band.sendJson(ProtocolEvt.TRAN_JSON_HEALTH_HR, map("year", t[0], "month", t[1], "day", t[2], "silentHeart", 62,
                    "startTime", 0, "items", Arrays.asList(map("offsetMinute", 5, "HeartRaveValue", 70))));
            band.sendJson(ProtocolEvt.TRAN_JSON_HEALTH_BP, map("year", t[0], "month", t[1], "day", t[2], "max_bp", 130,
                    "minute_offset", 480, "sleep_avg_bp", 110, "items", Arrays.asList(map("offset", 10, "sys_blood", 125, "dias_blood", 82))));
            band.notice(ProtocolEvt.SYNC_HEALTH_COMPLETE, 0);
        });
        BandTestSupport.connectBindAndSyncConfig(band);
        ProtocolUtils.getInstance().StartSyncHealthData();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        band.idle();
        // the reset also forgets the bound band, so its records are looked up by the band's id
        long id = ProtocolUtils.getInstance().getBindId();
        DBHelper db = DBHelper.getInstance();
        // Before the reset, sport and heart rate each have their one item stored under the bound
        // id.
        assertEquals(1, db.getHealthSportItemByDay(id, t[0], t[1], t[2]).size());
        assertEquals(1, db.getHealthHeartRateItemByDay(id, t[0], t[1], t[2]).size());

        ProtocolUtils.getInstance().oneKeyDeleteTodayData();

        // After the delete, summaries read as null and item lists as empty, not null.
        assertNull(db.getHealthSportByDay(id, t[0], t[1], t[2]));
        assertEquals(0, db.getHealthSportItemByDay(id, t[0], t[1], t[2]).size());
        assertNull(db.getHealthSleepByDay(id, t[0], t[1], t[2]));
        assertEquals(0, db.getHealthSleepItemByDay(id, t[0], t[1], t[2]).size());
        assertNull(db.getHealthHeartRateByDay(id, t[0], t[1], t[2]));
        assertEquals(0, db.getHealthHeartRateItemByDay(id, t[0], t[1], t[2]).size());
        assertEquals(0, ProtocolUtils.getInstance().queryHealthBloodPressedItemsByDay(t[0], t[1], t[2]).size());
    }

    /**
     * Sends sport records for the last day of February and of March 2024; each month query must
     * include that month's final day.
     */
    @Test
    public void aMonthsSportItemsRunToItsLastDay() {
        final BandFixture band = BandTestSupport.start();
        band.on(ProtocolEvt.SYNC_EVT_HEALTH_PROCESSING, request -> {
            // Each day's single item has 1000 + day steps, so 1029 and 1031 show which record a
            // month query returned.
            for (int[] day : new int[][]{{2, 29}, {3, 31}}) {
                band.sendJson(ProtocolEvt.TRAN_JSON_HEALTH_SPORT, map("year", 2024, "month", day[0], "day", day[1],
                        "totalStepCount", 3000, "totalCalory", 90, "totalDistance", 2000, "totalActiveTime", 30, "startTime", 0,
                        "timeSpace", 15, "items", Arrays.asList(map("stepCount", 1000 + day[1], "calory", 30))));
            }
            band.notice(ProtocolEvt.SYNC_HEALTH_COMPLETE, 0);
        });
        BandTestSupport.connectBindAndSyncConfig(band);
        ProtocolUtils.getInstance().StartSyncHealthData();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        band.idle();

        // February 2024 has 29 days, March 31
        List<HealthSportItem> february = ProtocolUtils.getInstance().getHealthSportItemByMonth(2024, 2);
        // Exactly one item per month: Feb 29 stays in February and does not spill into March, and
        // March 31 is counted in March.
        assertEquals(1, february.size());
        assertEquals(1029, february.get(0).getStepCount());
        List<HealthSportItem> march = ProtocolUtils.getInstance().getHealthSportItemByMonth(2024, 3);
        assertEquals(1, march.size());
        assertEquals(1031, march.get(0).getStepCount());
    }

    /**
     * Live data answered by the fixture must reach onLiveData and also be stored, as
     * getRealTimeHealthDataByDb shows.
     */
    @Test
    public void liveDataIsStoredAndPassedOn() {
        BandFixture band = BandTestSupport.start();
        // answerJson makes the band reply with this body whenever the app sends GET_LIVE_DATA.
        band.answerJson(ProtocolEvt.GET_LIVE_DATA,
                map("totalStep", 5321, "totalCalories", 210, "totalDistances", 3900, "totalActiveTime", 55, "heartRate", 74));
        BandTestSupport.connectBindAndSyncConfig(band);
        ProtocolUtils.getInstance().setProtocalCallBack(callBack);

        ProtocolUtils.getInstance().getLiveData();
        band.idle();

        assertTrue(seen.contains("live 5321/74"));
        RealTimeHealthData stored = ProtocolUtils.getInstance().getRealTimeHealthDataByDb();
        assertEquals(3900, stored.totalDistances);
    }

    /**
     * With ex_gps on and one GPS record counted, the one-key sync fetches GPS first and activity
     * records after, reporting to both callbacks.
     */
    @Test
    public void oneKeySyncFetchesGpsThenActivityRecords() {
        final BandFixture band = BandTestSupport.start();
        // Sets the GPS flag in the fixture's function table so the one-key sync takes the GPS
        // step.
        band.functionTable.put("ex_gps", true);
        // Count reply of one activity and one GPS record, reported back as "count 1/1".
        band.answerJson(ProtocolEvt.JSON_GET_ACTIVITY_COUNT, map("count", 1, "gps_count", 1));
        band.on(ProtocolEvt.SYNC_EVT_GPS_PROCESSING, request -> {
            // Coordinates are degrees and minutes: 11322.5E is 113 degrees 22.5 minutes, i.e. 113
            // + 22.5/60. The "bad" item can't be parsed and is dropped, so two items reach onGps,
            // and year 24 is reported as 2024.
            band.sendJson(ProtocolEvt.TRAN_JSON_HEALTH_GPS, map("year", 24, "month", 5, "day", 6, "hour", 7, "minute", 8,
                    "second", 9, "data_interval", 2, "items", Arrays.asList("11322.5E,2232.1N", "11322.6E,2232.2N", "bad")));
            // Progress notice, then GPS complete, which hands over to the activity part of the
            // sync.
            band.notice(ProtocolEvt.REPORT_64_PER_COMPLETE, 100);
            band.notice(ProtocolEvt.GPS_SYNC_COMPLETE, 0);
        });
        band.on(ProtocolEvt.SYNC_EVT_ACTIVITY_START_ONCE, request -> {
            // One activity record: year 24 comes back as 2024, and the 5000 distance and 4000
            // steps are checked in the callback and the database.
            band.sendJson(ProtocolEvt.ACTIVITY_SYNC_ONCE_COMPLETE_JSON_NOTEICE, map("year", 24, "month", 5, "day", 6,
                    "hour", 7, "minute", 8, "second", 9, "type", 2, "durations", 1800, "step", 4000, "calories", 300, "distance", 5000));
            band.notice(ProtocolEvt.SYNC_ACTIVITY_COMPLETE, 0);
        });
        final List<String> activity = new ArrayList<String>();
        ProtocolUtils.getInstance().setIActivityCallBack(new IActivityCallBack() {
            @Override
            public void syncingActivityDataReply(SportData sportData) {
                activity.add("record " + sportData.getYear() + "/" + sportData.getDistance());
            }

            @Override
            public void syncActivityDataCompleteReply() {
                activity.add("complete");
            }

            @Override
            public void syncActivityProcessBarReply(int percent) {
            }

            @Override
            public void syncActivityDataTimeOutReply() {
                activity.add("timeout");
            }

            @Override
            public void getActivityCountReply(GetActivityCount count) {
                activity.add("count " + count.getCount() + "/" + count.getGps_count());
            }
        });
        BandTestSupport.connectBindAndSyncConfig(band);
        ProtocolUtils.getInstance().setProtocalCallBack(callBack);

        ProtocolUtils.getInstance().oneKeyStartSyncActivityData();
        band.idle();

        // the record is posted to the main looper, the completion is called at once
        assertEquals("[count 1/1, complete, record 2024/5000]", activity.toString());
        assertTrue(seen.contains("gps 2024/2"));
        HealthGpsItem first = ProtocolUtils.getInstance().queryAllHealthGpsItemList().get(0);
        // First stored point converted from degrees and minutes, checked to within 1e-6.
        assertEquals(113 + 22.5 / 60, first.getLongitude(), 1e-6);
        assertEquals(22 + 32.1 / 60, first.getLatitude(), 1e-6);
        List<SportData> stored = ProtocolUtils.getInstance().getActivityDataByDay(2024, 5, 6);
        assertEquals(4000, stored.get(0).getStep());
        // The syncing status is cleared once the activity sync has completed.
        assertFalse(ProtocolUtils.getInstance().getSyncActivityDataStatus());
    }

    /**
     * A count reply whose count is not a number must still end the one-key sync: completion is
     * reported, then getActivityCountReply receives null.
     */
    @Test
    public void anActivityCountThatDoesNotParseStillEndsTheOneKeySync() {
        BandFixture band = BandTestSupport.start();
        band.answerJson(ProtocolEvt.JSON_GET_ACTIVITY_COUNT, map("count", "none", "gps_count", 0));
        final List<String> activity = new ArrayList<String>();
        ProtocolUtils.getInstance().setIActivityCallBack(new IActivityCallBack() {
            @Override
            public void syncingActivityDataReply(SportData sportData) {
            }

            @Override
            public void syncActivityDataCompleteReply() {
                activity.add("complete");
            }

            @Override
            public void syncActivityProcessBarReply(int percent) {
            }

            @Override
            public void syncActivityDataTimeOutReply() {
                activity.add("timeout");
            }

            @Override
            public void getActivityCountReply(GetActivityCount count) {
                activity.add("count " + count);
            }
        });
        BandTestSupport.connectBindAndSyncConfig(band);

        ProtocolUtils.getInstance().oneKeyStartSyncActivityData();
        band.idle();

        // Completion comes before the count reply here, and the count object is null because
        // parsing failed.
        assertEquals("[complete, count null]", activity.toString());
    }

    /**
     * Inserts a blood-pressure average row directly through the DaoSession and loads it back; the
     * third constructor argument is the systolic average, 122, read back by getSys_blood_avg.
     */
    @Test
    public void theSessionStoresADaysBloodPressureAverage() {
        BandTestSupport.start();
        DaoSession session = ProtocolUtils.getInstance().getDaoSession();

        session.insert(new HealthBloodPressedItemAvg(1, 80, 122, new Date()));

        List<HealthBloodPressedItemAvg> stored = session.loadAll(HealthBloodPressedItemAvg.class);
        assertEquals(1, stored.size());
        assertEquals(122, (int) stored.get(0).getSys_blood_avg());
    }

    /**
     * Starts the all-data sync through SyncAllDataProgressManager and checks that it ends in
     * success.
     */
    @Test
    public void syncAllDataReportsProgressUntilDone() {
        BandFixture band = BandTestSupport.start();
        BandTestSupport.connectBindAndSyncConfig(band);
        final List<String> progress = new ArrayList<String>();
        SyncAllDataProgressManager.getManager().start(new ISyncProgressListener() {
            @Override
            public void onStart() {
                progress.add("start");
            }

            @Override
            public void onProgress(int value) {
                progress.add("" + value);
            }

            @Override
            public void onFailed() {
                progress.add("failed");
            }

            @Override
            public void onSuccess() {
                progress.add("success");
            }
        });
        // The fixture is run again after the main looper, so band requests sent by steps posted to
        // the looper are also answered.
        band.idle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        band.idle();
        // The last event must be success, and progress must have reported 10 on the way.
        assertEquals("success", progress.get(progress.size() - 1));
        assertTrue(progress.contains("10"));
    }

    /**
     * Keeps only the four health-record entries of seen, in arrival order, so sys events do not
     * affect the order assertion.
     */
    private static List<String> health(List<String> events) {
        List<String> out = new ArrayList<String>();
        for (String e : events) {
            if (e.startsWith("sport") || e.startsWith("sleep") || e.startsWith("heart") || e.startsWith("bp")) {
                out.add(e);
            }
        }
        return out;
    }
}
