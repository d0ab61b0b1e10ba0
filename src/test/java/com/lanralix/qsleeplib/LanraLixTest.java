/*
 * Tests LanraLix.SleepTool bound to a SleepService created under Robolectric. setUp fakes the
 * microphone, the looping media clip and an accelerometer, and routes bindService for SleepService
 * to the created service's binder. It then binds the tool with a callback, sets the tool's options
 * and idles so the binding completes. Each test sends accelerometer events and moves the main
 * looper's clock on in 30 s periods, and the callback stores what it is given in results by key.
 */
package com.lanralix.qsleeplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.lanralix.qsleeplib.imp.SleepResultCallBack;
import com.lanralix.qsleeplib.service.SleepService;
import com.lanralix.qsleeplib.util.U;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LanraLixTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Insertion-ordered, so its toString lists the keys in the order the callbacks arrived.
     */
    private final Map<String, Object> results = new LinkedHashMap<>();
    private ServiceController<SleepService> service;
    private SensorManager sensors;
    private Sensor accelerometer;

    private final SleepResultCallBack callBack = new SleepResultCallBack() {
        public void startSleepTime(long time, boolean decide) {
            results.put("startSleepTime", time);
            results.put("startSleepTimeNormal", decide);
        }

        public void stopSleepTime(long time) {
            results.put("stopSleepTime", time);
        }

        public void startSleepDuration(int second, boolean decide) {
            results.put("startSleepDuration", second + " " + decide);
        }

        public void sleepDuration(int hour, boolean decide) {
            results.put("sleepDuration", hour + " " + decide);
        }

        public void sleepTimeWarn() {
        }

        public void deepSleep(int index, int second, boolean decide) {
            results.put("deep", index + " " + second + " " + decide);
        }

        public void lightSleep(int index, int second, boolean decide) {
            results.put("light", index + " " + second + " " + decide);
        }

        public void wakeDream(int index, int second, boolean decide) {
            results.put("wake", index + " " + second + " " + decide);
        }

        public void bodyMovement(int index, boolean decide) {
            results.put("movement", index + " " + decide);
        }

        public void sleepGrade(int grade) {
            results.put("grade", grade);
        }

        public void recordSound(File pcm, File wav) {
            // Stores the WAV file's size minus the PCM file's; the expected 44 matches the size of
            // a canonical WAV header.
            results.put("sound", wav.length() - pcm.length());
        }

        public void onComplete() {
            results.put("complete", true);
        }

        public void noNoticeWarn() {
            results.put("noNotice", true);
        }
    };

    @Before
    public void setUp() {
        // the microphone gives silence at its real rate
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    // Sleeping sizeInShorts / 16 ms means 16 samples per millisecond, or 16 kHz;
                    // the buffer is left untouched and the full count is reported.
                    Thread.sleep(sizeInShorts / 16);
                } catch (InterruptedException e) {
                    // An interrupted read reports -1 instead of a count.
                    return -1;
                }
                return sizeInShorts;
            }
        });
        // the looping silent clip: one day long, so that it does not loop in a test night
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Adds the sensor that the service's listener registers against.
        shadowOf(sensors).addSensor(accelerometer);

        service = Robolectric.buildService(SleepService.class).create();
        // bindService for this component now returns the created service's own binder, so the tool
        // talks to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SleepService.class),
                service.get().onBind(null));
        LanraLix.SleepTool().bind(app, callBack);
        LanraLix.SleepTool().setCheckNotificManager(true);
        LanraLix.SleepTool().setOpenScreenSensor(true);
        // 30 s matches the length of each step in periods().
        LanraLix.SleepTool().setBaseSecond(30);
        // Lets the binding's connection run before any test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** Runs the night on: n periods of 30 s, the phone moved in each when moving. */
    private void periods(int n, boolean moving) {
        for (int i = 0; i < n; i++) {
            if (moving) {
                shadowOf(sensors).sendSensorEventToListeners(
                        SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{3f, 1f, 8f}).build());
            }
            // Moves the paused looper's clock on by 30 s and runs every task due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        }
    }

    @Test
    public void aNightIsMonitoredAndItsAnalysisReachesTheCallback() {
        LanraLix.SleepTool().startSleep(null);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // 20 moving periods, then 120 still, 1 moving and 60 still, for 201 × 30 s in all.
        periods(20, true);
        periods(120, false);
        periods(1, true);
        periods(60, false);
        LanraLix.SleepTool().stopSleep();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(true, results.get("complete"));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // Sleep starts after the first 20 moving periods, at 600 s, so the stop time minus the
        // start time is 201 − 20 = 181 periods.
        assertEquals(181 * 30 * 1000L, (long) results.get("stopSleepTime") - (long) results.get("startSleepTime"));
        assertEquals("600 true", results.get("startSleepDuration"));
        // 5430 s is 1.5 h, which is reported as 1 hour.
        assertEquals("1 false", results.get("sleepDuration"));
        // Deep sleep of 4500 s, light sleep of 900 s and wake of 30 s add up to 5430 s, and 83, 17
        // and 1 are their rounded percentages.
        assertEquals("83 4500 false", results.get("deep"));
        assertEquals("17 900 false", results.get("light"));
        assertEquals("1 30 true", results.get("wake"));
        assertEquals("10 true", results.get("movement"));
        // The expected grade is 57 or 42, depending on the start-time flag the callback reported.
        assertEquals((boolean) results.get("startSleepTimeNormal") ? 57 : 42, results.get("grade"));
        assertEquals(44L, results.get("sound"));
    }

    @Test
    public void withNotificationsOffTheNightDoesNotStart() {
        // With setCheckNotificManager(true) from setUp in force, disabled notifications leave
        // noNotice as the only result.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        LanraLix.SleepTool().startSleep(null);
        LanraLix.SleepTool().stopSleep();
        shadowOf(Looper.getMainLooper()).idle();

        // The whole map is compared, so any other callback would fail the test.
        assertEquals("{noNotice=true}", results.toString());
    }

    @Test
    public void aResultBroadcastFromOutsideTheLibraryDoesNotReachTheCallback() {
        // The broadcast carries the library's own completion action but is sent from the app
        // itself.
        app.sendBroadcast(new Intent(U.complete_Action));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(results.isEmpty());
    }
}
