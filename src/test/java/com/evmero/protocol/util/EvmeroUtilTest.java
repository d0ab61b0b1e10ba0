/*
 * Tests the wristband SDK's HalfHourDataUtil, which groups five-minute OriginData records into
 * half-hour rate, sport and blood-pressure entries and totals steps. It also tests
 * FunctionCheckUtil, which reads support flags from the SDK's shared preferences and shows a toast
 * for an unsupported feature. The fixture day is one invalid record followed by four records from
 * 13:30 on 2019-03-05.
 */
package com.evmero.protocol.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evmero.protocol.model.datas.HalfHourBpData;
import com.evmero.protocol.model.datas.HalfHourRateData;
import com.evmero.protocol.model.datas.HalfHourSportData;
import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.TimeData;
import com.evmero.protocol.shareprence.VpSpGetUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The wristband SDK's two utilities: half-hour grouping of 5-minute records, and the feature checks. */
@RunWith(RobolectricTestRunner.class)
public class EvmeroUtilTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own util.
     */
    private final HalfHourDataUtil util = new HalfHourDataUtil();

    @Before
    public void setUp() {
        VPLogger.setDebug(true);
    }

    private static OriginData record(int month, int day, int hour, int minute, int rate, int step, int sport, int high, int low) {
        TimeData time = new TimeData();
        time.setYear(2019);
        time.setMonth(month);
        time.setDay(day);
        time.setHour(hour);
        time.setMinute(minute);
        OriginData data = new OriginData();
        data.setmTime(time);
        data.setRateValue(rate);
        data.setStepValue(step);
        data.setSportValue(sport);
        // Distance and calories scale with steps, so the sums stay consistent: 350 steps × 0.0007
        // = 0.245.
        data.setDisValue(step * 0.0007);
        data.setCalValue(step * 0.04);
        data.setHighValue(high);
        data.setLowValue(low);
        return data;
    }

    /**
     * The first record has month 13; its values (400 steps, rate 90) appear in none of the
     * expected totals.
     */
    private final List<OriginData> day = Arrays.asList(
            record(13, 5, 14, 5, 90, 400, 7, 120, 80),
            record(3, 5, 13, 30, 70, 100, 5, 120, 80),
            record(3, 5, 13, 45, 75, 200, 9, 310, 80),
            record(3, 5, 13, 55, 250, 50, 0, 59, 80),
            record(3, 5, 14, 0, 20, 0, 0, 130, 19));

    @Test
    public void groupsRecordsIntoHalfHours() {
        List<HalfHourRateData> rates = util.getHalfHourRate(day, 1);
        assertEquals(1, rates.size());
        assertEquals("2019-03-05 13:30", rates.get(0).getTime().getDateAndClockForDb());
        // Only rates 70 and 75 count: (70 + 75) / 2 = 72 with integer division, so 250 and 20 are
        // left out.
        assertEquals(72, rates.get(0).getRateValue());

        List<HalfHourSportData> sports = util.getHalfHourSport(day, 1);
        assertEquals(1, sports.size());
        // 100 + 200 + 50 + 0 = 350 steps and 5 + 9 + 0 + 0 = 14 sport.
        assertEquals(350, sports.get(0).getStepValue());
        assertEquals(14, sports.get(0).getSportValue());
        assertEquals(0.245, sports.get(0).getDisValue(), 1e-9);

        List<HalfHourBpData> bp = util.getHalfHourBp(day);
        assertEquals(1, bp.size());
        assertEquals("13:30", bp.get(0).getTime().getColck());
        // The only pair counted is 120/80; 310, 59 and the 19 low are excluded, as the expected
        // value shows.
        assertEquals(120, bp.get(0).getHighValue());

        assertEquals(350, util.getAllStep(day));
    }

    @Test
    public void checksFeaturesTheDeviceReported() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the check reads isSupportBp as true; no SpO2 key is
        // written.
        context.getSharedPreferences(VpSpGetUtil.SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("isSupportBp", true).commit();
        FunctionCheckUtil check = new FunctionCheckUtil(new VpSpGetUtil(context), context);

        assertTrue(check.checkBp());
        // A supported feature shows no toast, while the unsupported SpO2 check returns false and
        // shows one.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(check.checkSpo2h());
        assertEquals("This feature is not supported", ShadowToast.getTextOfLatestToast());
    }
}
