package com.sellarel.mcloud.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dallavan.hcn.pub.stub.AudioJackDeviceStandIn;
import com.dalravik.communicate.CommunicateManager;
import com.sellarel.mcloud.background.bloodsugar.BloodSugarCommunicater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The meters on the headset jack, through the measuring service: ear thermometer, blood sugar, fetal heart. */
@RunWith(RobolectricTestRunner.class)
public class AudioJackJobsTest {

    private MeasureServiceClient client;
    private final AudioJackDeviceStandIn meter = new AudioJackDeviceStandIn();

    @Before
    public void setUp() {
        client = new MeasureServiceClient();
    }

    @After
    public void tearDown() {
        // Without this the recording threads of an open type would still be running when the
        // threads are joined below.
        client.idle();   // the close requests stop the recording threads
        // the communicater's release posts the manager's stop and then quits its thread, which may
        // or may not run the stop first: let it end, then release a manager that is left running
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("NativeHandlerThread@")) {
                try {
                    // Each thread gets up to 5 s, so a thread that does not end only slows the
                    // teardown and never hangs it.
                    t.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        CommunicateManager left = CommunicateManager.getInstance();
        // A manager whose stop never ran is still set here and must be released, or it would carry
        // into the next test.
        if (left != null) {
            left.release();
        }
        meter.unplug();
    }

    @Test
    public void earThermometerReportsItsIdThenTheTemperature() {
        meter.answer(3, 0x01, 0x04, 15, 6, 1, 2, 1, 4)    // device id
                .answer(3, 0x02, 0x03, 36, 50);           // 36.50 ℃
        meter.plugIn();

        client.open(3);
        Message connected = client.await(100, 1012, 20000);
        // The last two id bytes, 1 and 4, appear in the detail as 260, that is 1 × 256 + 4.
        assertEquals("测温设备就绪;2015年6月1日2批260", MeasureServiceClient.result(connected).get("detail"));

        client.command(3, 2);
        Map<String, Object> result = MeasureServiceClient.result(client.await(200, 2, 20000));
        // The answer bytes 36 and 50 give 36.50, which the detail shows as "36.5".
        assertEquals("36.5", result.get("detail"));
        client.send(3, 3, 0, null);
        client.await(100, 1014, 5000);
    }

    @Test
    public void bloodSugarMeterReportsItsIdThenTheReading() {
        meter.answer(3, 0x01, 0x05, 15, 6, 1, 2, 1, 4)    // device id, meter ready
                .answer(3, 0x02, 0x03, 0x02, 0x1C);       // 540 hundredths of mmol/L
        meter.plugIn();

        client.open(4);
        Message connected = client.await(100, 1012, 20000);
        // The connected message carries the opened type in arg1.
        assertEquals(4, connected.arg1);
        Map<String, Object> result = MeasureServiceClient.result(client.await(200, 2, 20000));
        // 540 hundredths shown as 5.4 in the detail.
        assertEquals("5.4mmol/L", result.get("detail"));
        assertTrue(meter.commandsPlayed() >= 2);   // query id, then start measuring
        client.send(3, 4, 0, null);
    }

    @Test
    public void bloodSugarMeterLeavesThePhoneInNormalAudioModeWhenClosed() {
        meter.answer(3, 0x01, 0x05, 15, 6, 1, 2, 1, 4)
                .answer(3, 0x02, 0x03, 0x02, 0x1C);
        meter.plugIn();

        client.open(4);
        client.await(100, 1012, 20000);
        assertEquals("5.4mmol/L", MeasureServiceClient.result(client.await(200, 2, 20000)).get("detail"));
        client.send(3, 4, 0, null);
        client.await(100, 1014, 5000);
        // Read after the 1014 message, so it checks the state left once the close is done.
        assertEquals(AudioManager.MODE_NORMAL, audioManager().getMode());
    }

    @Test
    public void fetalDopplerPluggedInAfterOpeningLeavesThePhoneInNormalAudioModeWhenClosed() {
        client.open(5);
        // Lets the open settle with no meter present, so the plug is seen as a later event.
        client.idle();
        meter.plugIn();
        client.await(100, 1012, 20000);
        // While the Doppler is open the phone is in communication mode. The close must switch it
        // back.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager().getMode());
        client.send(3, 5, 0, null);
        client.await(100, 1014, 5000);
        assertEquals(AudioManager.MODE_NORMAL, audioManager().getMode());
    }

    @Test
    public void bloodSugarMeterResumedWithANewHandlerReportsThePlugThere() {
        final List<String> first = new CopyOnWriteArrayList<>();
        final List<String> second = new CopyOnWriteArrayList<>();
        // The communicater is built directly rather than through the client, so the handler it
        // reports to can be checked.
        BloodSugarCommunicater communicater = new BloodSugarCommunicater(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper(), msg -> first.add(msg.what + ":" + msg.arg1)));
        // the measuring screen came back with a new handler
        communicater.resume(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper(), msg -> second.add(msg.what + ":" + msg.arg1)));
        meter.plugIn();
        client.idle();
        communicater.release();
        // Only the handler given to resume receives the plug report, what 70 and arg1 1. The first
        // handler gets nothing, so resume replaces it rather than adding a second one.
        assertEquals(Arrays.asList("70:1"), second);
        assertEquals(Collections.emptyList(), first);
    }

    private static AudioManager audioManager() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void fetalDopplerHeartbeatGivesTheHeartRate() {
        meter.plugIn();
        client.open(5);
        client.await(100, 1012, 20000);
        // Six seconds at 140 bpm, streamed before measuring starts.
        meter.stream(heartbeat(140, 6));

        client.command(5, 2);
        // The first 200/2 reply, status 0, is the start acknowledgement. The rate comes later.
        assertEquals(0, MeasureServiceClient.result(client.await(200, 2, 5000)).get("status"));   // started
        client.await(200, 4, 20000);                                                              // wave
        Message rate;
        // Rate replies can arrive with no detail while data is still being collected, so the loop
        // skips them until one carries a value.
        do {
            rate = client.await(200, 2, 20000);
        } while (MeasureServiceClient.result(rate).get("detail") == null);
        double bpm = Double.parseDouble((String) MeasureServiceClient.result(rate).get("detail"));
        // Allows ±5 bpm around the 140 that was streamed.
        assertTrue("rate " + bpm, bpm > 135 && bpm < 145);
        client.command(5, 3);
        client.send(3, 5, 0, null);
    }

    /** Doppler sound of a heart: a 300 Hz burst of 60 ms at each beat. */
    private static short[] heartbeat(int bpm, int seconds) {
        // Mono samples at 44100 per second.
        short[] samples = new short[44100 * seconds];
        // For 140 bpm this is 2646000 / 140 = 18900 samples between beats.
        int period = 44100 * 60 / bpm;
        // 60 ms at 44100 Hz is 2646 samples.
        int burst = 44100 * 60 / 1000;
        for (int start = 0; start < samples.length; start += period) {
            for (int k = 0; k < burst && start + k < samples.length; k++) {
                // The half-sine envelope rises and falls over the burst, so each beat starts and
                // ends at zero.
                double envelope = Math.sin(Math.PI * k / burst);
                samples[start + k] = (short) (12000 * envelope * Math.sin(2 * Math.PI * 300 * k / 44100.0));
            }
        }
        return samples;
    }
}
