package com.cynenix.micms.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.cynenix.micms.interfaces.IFileImportListener;
import com.dallavan.hcn.pub.stub.EcgRecorderSerialStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Importing a recording from the ECG recorder over its USB serial link (FTDI, 2 000 000 baud). The recorder sends,
 * for each frame the app writes, the next of the frames the test scripts: [0xAA][type][payload length 4 bytes
 * big-endian][payload][sum of the bytes before], 0x81 acknowledgement (0x00), 0x82 data size, 0x83 data.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialPortConnectionTest {

    private final List<String> results = new CopyOnWriteArrayList<>();
    private final List<String> progress = new CopyOnWriteArrayList<>();
    /**
     * Patterns, not zeros, so a byte misplaced between chunks shows; 2500 bytes span three
     * 1024-byte chunks.
     */
    private final byte[] inf = pattern(100, 7);
    private final byte[] ecg = pattern(2500, 3);
    private Application app;
    private File dir;
    /** The recorder's frames, in the order the app is to ask for them. */
    private final Queue<byte[]> script = new ConcurrentLinkedQueue<>();
    private EcgRecorderSerialStandIn recorder;
    /** The connection the import ran on (the import's end clears the singleton). */
    private COMConnection connection;

    private final IFileImportListener listener = new IFileImportListener() {
        public void progress(int done, int total) {
            progress.add(done + "/" + total);
        }

        public void result(boolean isSuccess, String msg) {
            results.add(isSuccess + " " + msg);
        }
    };

    @Before
    public void setUp() {
        // Drops the singleton so each test configures its own import.
        ReflectionHelpers.setStaticField(SerialPortConnection.class, "INSTANCE", null);
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getFilesDir(), "import");
        recorder = new EcgRecorderSerialStandIn(written -> script.poll());
    }

    @After
    public void tearDown() throws Exception {
        recorder.detach();
        // COMConnection's 300 ms gap timer may still be armed by its reader thread after the import ended
        // (a race of that thread with the handler): its message must not reach later tests. A task of the
        // timer's own cancels it; once that has run, no gap message comes.
        Timer gap = connection == null ? null : ReflectionHelpers.<Timer>getField(connection, "timeOutMini");
        if (gap != null) {
            CountDownLatch cancelled = new CountDownLatch(1);
            gap.schedule(new TimerTask() {
                public void run() {
                    gap.cancel();
                    cancelled.countDown();
                }
            }, 0);
            assertTrue(cancelled.await(20, TimeUnit.SECONDS));
        }
        Handler handler = ReflectionHelpers.getField(SerialPortConnection.getInstance(app), "mHandler");
        handler.removeCallbacksAndMessages(null);
    }

    @Test
    public void importsTheRecordingOverTheSerialLink() throws Exception {
        // INF: size 100, one data frame, ack. ECG: size 2500, chunks of 1024, 1024 and 452, ack.
        script.addAll(Arrays.asList(frame(0x82, size(100)), frame(0x83, inf), frame(0x81, new byte[]{0}),
                frame(0x82, size(2500)), frame(0x83, Arrays.copyOfRange(ecg, 0, 1024)),
                frame(0x83, Arrays.copyOfRange(ecg, 1024, 2048)), frame(0x83, Arrays.copyOfRange(ecg, 2048, 2500)),
                frame(0x81, new byte[]{0})));
        recorder.attach();
        start();
        assertEquals(Arrays.asList("true "), results);
        // One request per scripted frame, in the same order; each data chunk is asked for with its
        // own 0x03.
        assertEquals(Arrays.asList(0x01, 0x03, 0x05, 0x02, 0x03, 0x03, 0x03, 0x05), types());
        // Every line setting the recorder saw is the same.
        assertEquals(Collections.singleton("2000000 8N1 none"), new HashSet<>(recorder.lines));
        assertArrayEquals(inf, Files.readAllBytes(new File(dir, "rec1.INF").toPath()));
        assertArrayEquals(ecg, Files.readAllBytes(new File(dir, "rec1.ECG").toPath()));
        // Progress is bytes done over the file's total, per file: 100/100 for INF, then 1024, 2048
        // and 2500 of 2500.
        assertEquals(Arrays.asList("100/100", "1024/2500", "2048/2500", "2500/2500"), progress);
    }

    @Test
    public void readsAChunkAgainWhenItsSumIsWrong() throws Exception {
        byte[] corrupt = frame(0x83, inf);
        // Breaks only the checksum byte; the payload stays right.
        corrupt[corrupt.length - 1]++;
        // an ECG size of 0: nothing to read, the import ends
        script.addAll(Arrays.asList(frame(0x82, size(100)), corrupt, frame(0x83, inf), frame(0x81, new byte[]{0}),
                frame(0x82, size(0))));
        recorder.attach();
        start();
        assertEquals(Arrays.asList("true "), results);
        // The chunk is asked for again with type 0x04, and after an ECG size of 0 no 0x03 follows.
        assertEquals(Arrays.asList(0x01, 0x03, 0x04, 0x05, 0x02), types());
        assertArrayEquals(inf, Files.readAllBytes(new File(dir, "rec1.INF").toPath()));
    }

    @Test
    public void failsWithoutAnAttachedRecorder() throws Exception {
        // No recorder is attached, so the port cannot open and the import fails at once.
        start();
        assertEquals(Arrays.asList("false 无法打开串口"), results);
    }

    private void start() throws Exception {
        SerialPortConnection.getInstance(app).setFilePath(dir.getPath()).setPreFileName("rec1")
                .setImportListener(listener).start();
        // Read right after start(), before the import's end clears the static, so tearDown can
        // still reach its timer.
        connection = ReflectionHelpers.getStaticField(COMConnection.class, "mInstance");
        long end = System.currentTimeMillis() + 20000;
        // The result is posted to the main looper, so the looper is idled while waiting.
        while (results.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no result; the recorder received " + types());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** The types of the frames the recorder received. */
    private List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        synchronized (recorder.received) {
            for (byte[] frame : recorder.received) {
                // The type is the second byte, after the 0xAA header.
                types.add(frame[1] & 0xFF);
            }
        }
        return types;
    }

    private static byte[] size(int size) {
        // Four bytes big-endian: 2500 gives 00 00 09 C4.
        return new byte[]{(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size};
    }

    private static byte[] frame(int type, byte[] payload) {
        // Seven bytes around the payload: header, type, four length bytes and the checksum.
        byte[] frame = new byte[payload.length + 7];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) type;
        System.arraycopy(size(payload.length), 0, frame, 2, 4);
        System.arraycopy(payload, 0, frame, 6, payload.length);
        for (int i = 0; i < frame.length - 1; i++) {
            // The byte addition wraps, so the checksum is the sum mod 256.
            frame[frame.length - 1] += frame[i];
        }
        return frame;
    }

    private static byte[] pattern(int length, int step) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // Wraps mod 256.
            data[i] = (byte) (i * step);
        }
        return data;
    }
}
