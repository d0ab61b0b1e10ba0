/*
 * Robolectric tests that feed absolute step-counter readings into TodayStepCounter and into
 * TodayStepService, then check the steps, listener calls and daily records that come out. setUp
 * adds a shadow step-counter sensor, and sensorCount delivers one reading to every registered
 * listener. The counter tests use two counter instances in a row to show today's total surviving a
 * reading that drops back toward zero. The service test reaches the service through its bound
 * interface and checks the stored day record, the notification and deletion.
 */
package cn.brisavan.stepcounter.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The phone's step counter: today's steps from the step sensor, and the step service with its daily store. */
@RunWith(RobolectricTestRunner.class)
public class TodayStepTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener calls in order: "clean" for onStepCounterClean and the step count as text for
     * onChangeStepCounter.
     */
    private final List<String> events = new ArrayList<>();
    private SensorManager sensorManager;
    private Sensor sensor;

    private final OnStepCounterListener listener = new OnStepCounterListener() {
        public void onStepCounterClean() {
            events.add("clean");
        }

        public void onChangeStepCounter(int steps) {
            events.add(String.valueOf(steps));
        }
    };

    @Before
    public void setUp() {
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // Registering the shadow sensor lets getDefaultSensor and the counters and service find a
        // step counter.
        shadowOf(sensorManager).addSensor(sensor);
    }

    /** The step sensor's count since the phone started. */
    private void sensorCount(float count) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{count}).build());
    }

    @Test
    public void countsTodaysStepsFromTheSensor() {
        TodayStepCounter counter = new TodayStepCounter(app, listener, false, false);
        sensorManager.registerListener(counter, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
                SensorManager.SENSOR_DELAY_FASTEST);
        sensorCount(1000);
        sensorCount(1250);
        // The first reading of 1000 is the base, so 1250 - 1000 = 250.
        assertEquals(250, counter.getCurrentStep());
        sensorManager.unregisterListener(counter);

        // the phone restarts: the sensor counts from 0 again, today's steps go on
        TodayStepCounter afterBoot = new TodayStepCounter(app, listener, false, false);
        sensorManager.registerListener(afterBoot, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        // The new counter keeps the 250 from the first one, adds the fresh reading of 30, and gets
        // 280 although the reading fell from 1250.
        sensorCount(30);
        assertEquals(280, afterBoot.getCurrentStep());
        // The exact list covers both counters: a clean and a 0 before any steps, then the totals
        // 250 and 280.
        assertEquals(Arrays.asList("clean", "0", "250", "280"), events);
    }

    @Test
    public void stepsAfterARestartKeepCountingPastTheFirstSensorEvent() {
        TodayStepCounter counter = new TodayStepCounter(app, listener, false, false);
        sensorManager.registerListener(counter, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        sensorCount(1000);
        sensorCount(1250);
        sensorManager.unregisterListener(counter);

        // Same as the first test except for a true last constructor argument.
        TodayStepCounter afterBoot = new TodayStepCounter(app, listener, false, true);
        sensorManager.registerListener(afterBoot, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        sensorCount(30);
        sensorCount(90);
        // 250 kept plus 90 counted since the restart gives 340, so the 60 steps between the two
        // later readings are added on top of 280.
        assertEquals(340, afterBoot.getCurrentStep());
    }

    @Test
    public void theServiceKeepsTodaysStepsAndReportsThem() throws Exception {
        TodayStepManager.init(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TodayStepService.class.getName(), started.getComponent().getClassName());

        // The service is built from the intent that init started, since Robolectric only records
        // started services and does not run them.
        TodayStepService service = Robolectric.buildService(TodayStepService.class, started).create().get();
        ISportStepInterface steps = ISportStepInterface.Stub.asInterface(service.onBind(started));
        sensorCount(5000);
        sensorCount(5600);

        // 5600 - 5000 = 600 steps, counted from the first reading the service sees.
        assertEquals(600, steps.getCurrentTimeSportStep());
        JSONArray days = new JSONArray(steps.getTodaySportStepArray());
        assertEquals(1, days.length());
        JSONObject today = days.getJSONObject(0);
        assertEquals(DateUtils.getTodayDate(), today.getString("date_str"));
        assertEquals(600, today.getInt("stepNum"));
        // The expected 360 for 600 steps is 0.6 per step.
        assertEquals(360.0, today.getDouble("distance"), 1e-9);
        // The service's notification text starts with today's step count.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).extras.getString("android.text").startsWith("600"));
        assertEquals(1, new JSONArray(steps.getTodaySportStepArrayByDate(DateUtils.getTodayDate())).length());
        // A date with no record gives an empty array.
        assertEquals(0, new JSONArray(steps.getTodaySportStepArrayByDate("2019-03-05")).length());

        // Records are deleted by their sportDate value, and afterwards the store holds nothing.
        assertTrue(steps.deleteCacheData(today.getLong("sportDate")));
        assertEquals("[]", steps.getTodaySportStepArray());
    }
}
