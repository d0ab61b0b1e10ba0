/*
 * Drives the wristband library end to end under Robolectric against a BleDeviceStandIn that
 * advertises, exposes a write and a notify characteristic, and sends scripted notification frames
 * back when a matching write arrives. Each test first runs initializeAndConnect, whose listeners
 * append every status, callback mode, payload and failure to the shared events list, and which
 * then scans, connects and waits for service discovery. Tests then write commands through the
 * device, run the main looper with idle or idleFor so queued work and timeouts fire, and assert on
 * events and on the bytes the band recorded as written. frame builds checksummed reply frames, and
 * answer pairs a request with those replies.
 */
package com.android.mltcode.blecorelib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.mltcode.blecorelib.bean.BindResult;
import com.android.mltcode.blecorelib.bean.HeartrateBean;
import com.android.mltcode.blecorelib.bean.SleepBean;
import com.android.mltcode.blecorelib.bean.SportsBean;
import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.encode.CmdManager;
import com.android.mltcode.blecorelib.imp.CmdHandler;
import com.android.mltcode.blecorelib.imp.Device;
import com.android.mltcode.blecorelib.imp.SyncCmdQueue;
import com.android.mltcode.blecorelib.listener.BleDataListener;
import com.android.mltcode.blecorelib.listener.IConnectListener;
import com.android.mltcode.blecorelib.listener.InitializeListener;
import com.android.mltcode.blecorelib.listener.OnReplyCallback;
import com.android.mltcode.blecorelib.listener.WristScannerListener;
import com.android.mltcode.blecorelib.mode.CallbackMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SyncDataMode;
import com.android.mltcode.blecorelib.scanner.BluetoothDeviceUUIDFilter;
import com.android.mltcode.blecorelib.scanner.ExtendedBluetoothDevice;
import com.dallavan.hcn.pub.stub.BleDeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The Band D3: scan, connect, bind, sync of sport, sleep and heart rate, set time, on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BandD3Test {

    /** Advertising: flags, the band's 128-bit service UUID (little endian), name "D3". */
    private static final byte[] ADVERTISING = {2, 1, 6, 17, 7, (byte) 0x9e, (byte) 0xca, (byte) 0xdc, 0x24, 0x0e,
            (byte) 0xe5, (byte) 0xa9, (byte) 0xe0, (byte) 0x93, (byte) 0xf3, (byte) 0xa3, (byte) 0xb5, 1, 0, 0x40, 0x6e,
            3, 9, 'D', '3'};

    /**
     * Listeners and reply callbacks all append here in arrival order, and it is cleared after
     * connecting, so each test reads its own results from index 0.
     */
    private final List<Object> events = new ArrayList<>();
    private BleDeviceStandIn band;

    @Before
    public void bandNearby() {
        Application app = RuntimeEnvironment.getApplication();
        // Both shadows are set before any test touches the manager, so the BLE feature and an
        // enabled adapter are in place for initialize and the scan.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Rebuilt before every test, with signal strength -55 and the write and notify
        // characteristics that CmdManager's UUIDs name under its service UUID.
        band = new BleDeviceStandIn("D3", "D3:00:00:00:00:01", ADVERTISING, -55)
                .characteristic(CmdManager.SERVICE_UUID, CmdManager.WRITE_CHARACTERISTIC_UUID,
                        BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(CmdManager.SERVICE_UUID, CmdManager.NOTIFY_CHARACTERISTIC_UUID,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    /** A band frame: 0xAE, flags, length, cmd, data, sum. */
    static byte[] frame(int flags, int cmd, int... data) {
        // Five fixed bytes (0xAE, flags, length, cmd, sum) around the data; for example, frame(0,
        // 2, 0) is AE 00 01 02 00 B1, because 0xAE + 0 + 1 + 2 + 0 = 0xB1.
        byte[] f = new byte[data.length + 5];
        f[0] = (byte) 0xAE;
        f[1] = (byte) flags;
        f[2] = (byte) data.length;
        f[3] = (byte) cmd;
        // Flags and cmd go into the sum as plain ints, while data bytes are masked to 0..255; only
        // the low byte is stored in the last slot, so any carry above 255 is dropped.
        int sum = 0xAE + flags + data.length + cmd;
        for (int i = 0; i < data.length; i++) {
            f[4 + i] = (byte) data[i];
            sum += data[i] & 0xff;
        }
        f[f.length - 1] = (byte) sum;
        return f;
    }

    private void answer(byte[] request, byte[]... frames) {
        // The request is matched without its last byte, the slot that frame fills with the sum.
        band.answer(CmdManager.WRITE_CHARACTERISTIC_UUID, Arrays.copyOf(request, request.length - 1),
                CmdManager.NOTIFY_CHARACTERISTIC_UUID, frames);
    }

    private static void idle() {
        // Runs only the main-looper tasks that are already due; delayed work such as command
        // timeouts needs idleFor to move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void initializeAndConnect() {
        // Listeners are registered only inside onInitializeSuccess, and an initialization failure
        // shows up in events as its reason string.
        BluetoothWristManager.getInstance().initialize(RuntimeEnvironment.getApplication(), new InitializeListener() {
            @Override
            public void onInitializeSuccess() {
                IBleDevice device = BluetoothWristManager.getInstance().getBleDevice();
                device.registerConnectListener(new IConnectListener() {
                    @Override
                    public void onConectListener(IBleDevice.DeviceStatus deviceStatus) {
                        events.add(deviceStatus);
                    }

                    @Override
                    public void onConnectFailure(String address) {
                        events.add("failure " + address);
                    }
                });
                device.registerDataListenr(new BleDataListener() {
                    @Override
                    public void onDataCallback(Callback callback) {
                        events.add(callback.mode);
                        events.add(callback.data);
                    }

                    @Override
                    public void onCallbackFailure(String reason) {
                        events.add(reason);
                    }
                });
            }

            @Override
            public void onInitializeFailure(String reason) {
                events.add(reason);
            }
        });
        // The first device the scan reports stops the scanner and connects, so band.advertise
        // followed by idle runs the whole chain up to service discovery.
        BluetoothWristManager.getInstance().startWristScanner(new BluetoothDeviceUUIDFilter(), new WristScannerListener() {
            @Override
            public void onScanSuccess(ExtendedBluetoothDevice device) {
                BluetoothWristManager.getInstance().stopWristScanner();
                device.connect();
            }

            @Override
            public void onScanFailure(String status) {
                events.add(status);
            }

            @Override
            public void onScannerStatus(ScannerStatus scannerStatus) {
            }
        });
        band.advertise();
        idle();
        // Connecting must end with DISCOVERSERVICES_COMPLETED before events is cleared for the
        // test body.
        assertEquals(IBleDevice.DeviceStatus.DISCOVERSERVICES_COMPLETED, events.get(events.size() - 1));
        events.clear();
    }

    private static Command command(byte[] data) {
        Command command = Command.newInstance();
        command.data = data;
        return command;
    }

    /**
     * Logs a success payload as is, an error as "error " plus the message, and a timeout as
     * "timeout"; the returned resend is what timeout hands back to the caller.
     */
    private OnReplyCallback reply(final boolean resend) {
        return new OnReplyCallback() {
            @Override
            public void success(CmdHandler cmdHandler, Command command, Object object) {
                events.add(object);
            }

            @Override
            public void error(CmdHandler cmdHandler, Command command, String msg) {
                events.add("error " + msg);
            }

            @Override
            public boolean timeout(CmdHandler cmdHandler, Command command) {
                events.add("timeout");
                return resend;
            }
        };
    }

    private void sync(SyncDataMode mode, byte[] data) {
        byte[] request = DataManager.getSyncRealdateBytes(mode, true);
        // The band replies to the sync request with the data frame and then the ack frame (flags
        // 2, cmd 0x20, data 0), so events gets the data callback and then the reply's success
        // payload.
        answer(request, data, frame(2, 0x20, 0));
        BluetoothWristManager.getInstance().getBleDevice().writeData(reply(false), command(request));
        idle();
    }

    @Test
    public void connectsAndBinds() {
        initializeAndConnect();
        // The band's reply, cmd 2 with a single 0 data byte, is expected to arrive as a
        // BIND_RESULT callback with ResultMode.SUCCESS.
        byte[] bind = DataManager.getBindDeviceBytes("123", "A1:45:88:33:DD:22", false);
        answer(bind, frame(0, 2, 0));
        BluetoothWristManager.getInstance().getBleDevice().writeData(command(bind));
        idle();

        assertEquals(CallbackMode.BIND_RESULT, events.get(0));
        assertEquals(ResultMode.SUCCESS, ((BindResult) events.get(1)).result);
        byte[] written = band.writes(CmdManager.WRITE_CHARACTERISTIC_UUID).get(0);
        // Byte 4 of the written bind request equals the length of "123", and bytes 5 up to the
        // last byte hold "123" followed by the MAC.
        assertEquals(3, written[4]);
        assertEquals("123A1:45:88:33:DD:22", new String(written, 5, written.length - 6));
    }

    @Test
    public void syncsSteps() {
        initializeAndConnect();
        // From the asserts: 19, 3, 5 becomes the date "2019-03-5", and the three four-byte
        // big-endian values 0x1F40, 0x1770 and 0x012C become 8000 steps, a distance of 6000 and
        // 300 calories.
        sync(SyncDataMode.SPORT, frame(0, 0x21, 19, 3, 5, 0, 0, 0x1F, 0x40, 0, 0, 0x17, 0x70, 0, 0, 0x01, 0x2C));

        assertEquals(CallbackMode.SPORTS_DATA, events.get(0));
        SportsBean sports = (SportsBean) events.get(1);
        assertEquals("2019-03-5", sports.getDate());
        assertEquals(8000, sports.getStep());
        assertEquals(6000, sports.getDistance());
        assertEquals(300, sports.getCalorie());
        assertEquals(1, band.writes(CmdManager.WRITE_CHARACTERISTIC_UUID).get(0)[5]);
    }

    @Test
    public void syncsSleep() {
        initializeAndConnect();
        // The date is the 5th, but the 23:30 start is expected on March 4, the evening before. The
        // minute counts 0,120 and 1,14 (256 + 14 = 270) and 0,30 give "2:0", "4:30" and "0:30".
        // The first segment, 23:30 to 1:00, spans 5400000 ms.
        sync(SyncDataMode.SLEEP, frame(0, 0x22, 19, 3, 5, 23, 30, 7, 0, 0, 120, 1, 14, 0, 30, 1, 23, 30, 1, 0));

        SleepBean sleep = (SleepBean) events.get(1);
        Calendar c = Calendar.getInstance();
        // Clearing zeroes seconds and milliseconds, so getTimeInMillis is exactly 23:30:00.000.
        c.clear();
        c.set(2019, Calendar.MARCH, 4, 23, 30);
        assertEquals(c.getTimeInMillis(), sleep.getStartTime());
        // The expected value is a double because of 7.5, so the comparison uses a delta of 0.
        assertEquals(c.getTimeInMillis() + 7.5 * 3600000, sleep.getEndTime(), 0);
        assertEquals("2:0", sleep.getDeepSleepTime());
        assertEquals("4:30", sleep.getLightSleepTime());
        assertEquals("0:30", sleep.getWakeupTime());
        assertEquals(c.getTimeInMillis(), sleep.getSleepList().get(0).getStartTime());
        assertEquals(c.getTimeInMillis() + 5400000, sleep.getSleepList().get(0).getEndTime());
    }

    @Test
    public void syncsHeartRate() {
        initializeAndConnect();
        // The heart-rate frame carries date 19, 3, 5, time bytes 8, 0 and the value 72.
        sync(SyncDataMode.HEARTRATE, frame(0, 0x23, 19, 3, 5, 8, 0, 72));

        assertEquals(CallbackMode.HEART_RATE, events.get(0));
        assertEquals(72, ((HeartrateBean) events.get(1)).getHeartrate());
    }

    @Test
    public void syncTellsItsCallbackOfTheBandsAck() {
        initializeAndConnect();
        sync(SyncDataMode.HEARTRATE, frame(0, 0x23, 19, 3, 5, 8, 0, 72));

        assertEquals(ResultMode.SUCCESS, events.get(events.size() - 1));
    }

    @Test
    public void setsTheTime() {
        initializeAndConnect();
        byte[] time = DataManager.getWriteSysTimeBytes(true);
        // Only the first four bytes (0xAE, flags, length, cmd) are matched, because the bytes
        // after them hold the current time.
        band.answer(CmdManager.WRITE_CHARACTERISTIC_UUID, Arrays.copyOf(time, 4), CmdManager.NOTIFY_CHARACTERISTIC_UUID,
                frame(2, 4, 0));
        BluetoothWristManager.getInstance().getBleDevice().writeData(reply(false), command(time));
        idle();

        assertEquals(ResultMode.SUCCESS, events.get(0));
        byte[] written = band.writes(CmdManager.WRITE_CHARACTERISTIC_UUID).get(0);
        // The written time stores the year minus 2000 and a month counted from 1, unlike
        // Calendar's month counted from 0.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, written[4]);
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, written[5]);
    }

    @Test
    public void syncRequestsWaitForTheAckOfTheOneBefore() {
        initializeAndConnect();
        byte[] sport = DataManager.getSyncRealdateBytes(SyncDataMode.SPORT, true);
        byte[] sleep = DataManager.getSyncRealdateBytes(SyncDataMode.SLEEP, true);
        IBleDevice device = BluetoothWristManager.getInstance().getBleDevice();
        device.writeData(command(sport));
        device.writeData(command(sleep));
        idle();
        // The sleep request stays queued, because the sport request has had no ack.
        assertEquals(1, band.writes(CmdManager.WRITE_CHARACTERISTIC_UUID).size());

        // With no ack, 30 s of clock lets the sport request time out, and only then is the sleep
        // request written with exactly the bytes built for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(2, band.writes(CmdManager.WRITE_CHARACTERISTIC_UUID).size());
        assertTrue(Arrays.equals(sleep, band.writes(CmdManager.WRITE_CHARACTERISTIC_UUID).get(1)));
        // Acknowledges the sleep request, so the test ends with nothing pending.
        band.sendNotification(CmdManager.NOTIFY_CHARACTERISTIC_UUID, frame(2, 0x20, 0));
        idle();
    }

    @Test
    public void aSyncRequestPostedFromAnotherThreadWhileTheAckArrivesWaitsItsTurn() throws Exception {
        initializeAndConnect();
        final IBleDevice device = BluetoothWristManager.getInstance().getBleDevice();
        device.writeData(command(DataManager.getSyncRealdateBytes(SyncDataMode.SPORT, true)));
        device.writeData(command(DataManager.getSyncRealdateBytes(SyncDataMode.SLEEP, true)));
        idle();
        assertEquals(1, band.writes(CmdManager.WRITE_CHARACTERISTIC_UUID).size());

        // The queue's own lock is held while the band's ack is handled on the main thread and the
        // heart-rate request is posted from another one, so both meet at the next command.
        Field field = SyncCmdQueue.class.getDeclaredField("commandQueue");
        // Reflection reaches the monitor of the Device singleton's command queue, which the holder
        // thread locks so the ack handling and the new write collide on it.
        field.setAccessible(true);
        final Object queue = field.get(Device.getInstance(RuntimeEnvironment.getApplication()).syncCmdQueue);
        final Thread main = Thread.currentThread();
        final Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                device.writeData(command(DataManager.getSyncRealdateBytes(SyncDataMode.HEARTRATE, true)));
            }
        });
        final CountDownLatch held = new CountDownLatch(1);
        // While it holds the lock, the holder waits for the main thread (handling the ack inside
        // idle) to block on the queue, then starts the poster and waits for it to block as well;
        // leaving the synchronized block lets both race.
        Thread holder = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (queue) {
                    held.countDown();
                    waitUntilBlockedInTheQueue(main);
                    poster.start();
                    waitUntilBlockedInTheQueue(poster);
                }
            }
        });
        holder.start();
        // The ack is sent only once the lock is certainly held, otherwise the main thread could
        // pass the queue before the collision is set up.
        assertTrue(held.await(30, TimeUnit.SECONDS));
        band.sendNotification(CmdManager.NOTIFY_CHARACTERISTIC_UUID, frame(2, 0x20, 0));
        idle();
        holder.join(30000);
        poster.join(30000);
        idle();

        // After the sport ack the sleep request is written (2 writes); the heart-rate request
        // posted during that ack is written only after the sleep ack (3 writes), neither lost nor
        // written twice.
        assertEquals(2, band.writes(CmdManager.WRITE_CHARACTERISTIC_UUID).size());
        band.sendNotification(CmdManager.NOTIFY_CHARACTERISTIC_UUID, frame(2, 0x20, 0));
        idle();
        assertEquals(3, band.writes(CmdManager.WRITE_CHARACTERISTIC_UUID).size());
        band.sendNotification(CmdManager.NOTIFY_CHARACTERISTIC_UUID, frame(2, 0x20, 0));
        idle();
    }

    /** Waits (up to 30 s) until the thread is blocked on a lock inside SyncCmdQueue. */
    private static void waitUntilBlockedInTheQueue(Thread thread) {
        // Polls until the thread is BLOCKED with its innermost frame, stack[0], in SyncCmdQueue,
        // yields between polls, and fails after 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            StackTraceElement[] stack = thread.getStackTrace();
            if (thread.getState() == Thread.State.BLOCKED && stack.length > 0
                    && stack[0].getClassName().equals(SyncCmdQueue.class.getName())) {
                return;
            }
            Thread.yield();
        }
        throw new AssertionError(thread.getName() + " never reached the queue's lock");
    }

    @Test
    public void dropsBrokenFramesAndTellsOfMissingReplies() {
        initializeAndConnect();
        byte[] broken = frame(0, 0x23, 19, 3, 5, 8, 0, 72);
        // Raising the last byte breaks the sum, and the asserted empty events show that the frame
        // produced no callback.
        broken[broken.length - 1]++;
        band.sendNotification(CmdManager.NOTIFY_CHARACTERISTIC_UUID, broken);
        idle();
        assertTrue(events.isEmpty());

        BluetoothWristManager.getInstance().getBleDevice().writeData(reply(false), command(DataManager.getBatteryBytes(true)));
        // The battery request is never answered; 11 s of clock fires its timeout, and since resend
        // is false "timeout" is the only event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(Arrays.<Object>asList("timeout"), events);

        // After disconnecting, writeData is expected to report through the reply's error callback
        // with the message "device not connected".
        BluetoothWristManager.getInstance().getBleDevice().disconnect();
        BluetoothWristManager.getInstance().getBleDevice().writeData(reply(false), command(DataManager.getBatteryBytes(true)));
        idle();
        assertEquals("error device not connected", events.get(events.size() - 1));
    }
}
