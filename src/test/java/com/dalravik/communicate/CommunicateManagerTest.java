/*
 * Plays a scripted meter answer through AudioJackDeviceStandIn and checks that CommunicateManager
 * decodes it and hands exactly one packet to its callback. Settings go in through the static
 * AudioConfigurations.configure before the manager starts and decide whether the wave and the
 * result are written under external storage. The callback is delivered through a main-looper
 * Handler, so each test idles that looper in a bounded polling loop until a packet arrives, then
 * releases the manager before asserting.
 */
package com.dalravik.communicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.dallavan.hcn.pub.stub.AudioJackDeviceStandIn;
import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioDataPacketInfo;
import com.dalravik.decode.AudioDecodeResult;
import com.dalravik.decode.AudioDecoder;
import com.dalravik.decode.AudioResultAnalyzer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The audio-jack modem: a command played, the meter's answer recorded, decoded and handed on, wave and result saved. */
@RunWith(RobolectricTestRunner.class)
public class CommunicateManagerTest {

    private final AudioJackDeviceStandIn meter = new AudioJackDeviceStandIn();

    @After
    public void tearDown() {
        // Unplugging and switching both save options back off keeps the meter and the static
        // configuration from carrying into the next test.
        meter.unplug();
        Map<String, String> off = new HashMap<>();
        off.put(AudioConfigurations.RECORD_WAVES_TO_SD, "false");
        off.put(AudioConfigurations.RECORD_RESULTS_TO_SD, "false");
        AudioConfigurations.configure(off);
    }

    @Test
    public void answerIsDecodedToTheCallbackAndSavedAsWaveAndRecord() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Map<String, String> config = new HashMap<>();
        config.put(AudioConfigurations.MEASURE_TYPE, "EarTemperatureMachine");
        config.put(AudioConfigurations.RECORD_WAVES_TO_SD, "true");
        config.put(AudioConfigurations.RECORD_RESULTS_TO_SD, "true");
        AudioConfigurations.configure(config);
        // The asserts below expect packetInfo 3, function 2 in its low four bits and the samples
        // 37 and 20 back from this answer.
        meter.answer(3, 0x02, 0x03, 37, 20);
        meter.plugIn();

        final List<AudioDataPacketInfo> packets = Collections.synchronizedList(new ArrayList<AudioDataPacketInfo>());
        // packets::add is the callback, and the Handler on the main looper is the route by which
        // decoded packets reach it.
        CommunicateManager manager = new CommunicateManager(new Handler(Looper.getMainLooper()), packets::add);
        manager.start(2);
        // Up to 2500 rounds of 10 ms, about 25 seconds; each round runs the main looper so the
        // Handler delivers what was posted, and the loop stops at the first packet.
        for (int i = 0; i < 2500 && packets.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Releasing before the asserts stops the recording even when an assertion fails.
        manager.release();

        assertEquals(1, packets.size());
        AudioDataPacketInfo packet = packets.get(0);
        assertEquals(3, packet.packetInfo);
        // Only the low nibble is compared; the high bits are left unchecked.
        assertEquals(2, packet.function & 0x0f);
        assertArrayEquals(new short[] {37, 20}, packet.data);

        // Results go to a text file named after MEASURE_TYPE under myTest, and each wave to its
        // own file under myTest/data.
        File root = new File(Environment.getExternalStorageDirectory(), "myTest");
        String records = new String(Files.readAllBytes(new File(root, "EarTemperatureMachine.txt").toPath()));
        // The file contents serve as the failure message.
        assertTrue(records, records.contains(packet.info));
        File[] waves = new File(root, "data").listFiles();
        assertEquals(1, waves.length);
        assertTrue(waves[0].getName().endsWith("_ETM.txt"));
        // the saved wave decodes to the same packet
        List<AudioDecodeResult> decoded = new AudioDecoder(waves[0]).doDecode(null, true);
        // Decoding the saved file again and analyzing it yields the same info string, so the saved
        // wave is the one that was decoded live.
        assertEquals(packet.info, new AudioResultAnalyzer().analyze(decoded.get(0)).info);
    }

    @Test
    public void answerIsStillDecodedWhenTheSaveFolderCannotBeMade() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a file stands where the save folder would go, so the folder can be neither made nor listed
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        assertTrue(new File(root, "myTest").createNewFile());
        Map<String, String> config = new HashMap<>();
        config.put(AudioConfigurations.MEASURE_TYPE, "EarTemperatureMachine");
        // Only results saving is switched on; waves stay off.
        config.put(AudioConfigurations.RECORD_RESULTS_TO_SD, "true");
        AudioConfigurations.configure(config);
        meter.answer(3, 0x02, 0x03, 37, 20);
        meter.plugIn();

        final List<AudioDataPacketInfo> packets = Collections.synchronizedList(new ArrayList<AudioDataPacketInfo>());
        CommunicateManager manager = new CommunicateManager(new Handler(Looper.getMainLooper()), packets::add);
        manager.start(2);
        for (int i = 0; i < 2500 && packets.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        manager.release();

        assertEquals(1, packets.size());
        // The failed write does not cost the callback its packet.
        assertArrayEquals(new short[] {37, 20}, packets.get(0).data);
    }
}
