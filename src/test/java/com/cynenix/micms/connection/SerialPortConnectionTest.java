package com.cynenix.micms.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Importing a recording from the ECG recorder over its USB serial link (FTDI, 2 000 000 baud). */
@RunWith(RobolectricTestRunner.class)
public class SerialPortConnectionTest {

    private final List<String> results = new CopyOnWriteArrayList<>();
    private final List<String> progress = new CopyOnWriteArrayList<>();
    private final byte[] inf = pattern(100, 7);
    private final byte[] ecg = pattern(2500, 3);
    private Application app;
    private File dir;
    private EcgRecorderSerialStandIn recorder;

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
        ReflectionHelpers.setStaticField(SerialPortConnection.class, "INSTANCE", null);
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getFilesDir(), "import");
        recorder = new EcgRecorderSerialStandIn(inf, ecg);
    }

    @After
    public void tearDown() throws Exception {
        recorder.detach();
        // COMConnection's 300 ms gap timer may still be armed by its reader thread after the import ended
        // (a race of that thread with the handler): its message must not reach later tests.
        Thread.sleep(400);
        Handler handler = ReflectionHelpers.getField(SerialPortConnection.getInstance(app), "mHandler");
        handler.removeCallbacksAndMessages(null);
    }

    @Test
    public void importsTheRecordingOverTheSerialLink() throws Exception {
        recorder.attach();
        start();
        assertEquals(Arrays.asList("true "), results);
        assertEquals(Arrays.asList(0x01, 0x03, 0x05, 0x02, 0x03, 0x03, 0x03, 0x05), recorder.received);
        assertArrayEquals(inf, Files.readAllBytes(new File(dir, "rec1.INF").toPath()));
        assertArrayEquals(ecg, Files.readAllBytes(new File(dir, "rec1.ECG").toPath()));
        assertEquals(Arrays.asList("100/100", "1024/2500", "2048/2500", "2500/2500"), progress);
    }

    @Test
    public void readsAChunkAgainWhenItsSumIsWrong() throws Exception {
        recorder.attach();
        recorder.corruptNextData();
        start();
        assertEquals(Arrays.asList("true "), results);
        assertEquals(Arrays.asList(0x01, 0x03, 0x04, 0x05), recorder.received.subList(0, 4));
        assertArrayEquals(inf, Files.readAllBytes(new File(dir, "rec1.INF").toPath()));
    }

    @Test
    public void failsWithoutAnAttachedRecorder() throws Exception {
        start();
        assertEquals(Arrays.asList("false 无法打开串口"), results);
    }

    private void start() throws Exception {
        SerialPortConnection.getInstance(app).setFilePath(dir.getPath()).setPreFileName("rec1")
                .setImportListener(listener).start();
        long end = System.currentTimeMillis() + 20000;
        while (results.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no result; the recorder received " + recorder.received);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private static byte[] pattern(int length, int step) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * step);
        }
        return data;
    }
}
