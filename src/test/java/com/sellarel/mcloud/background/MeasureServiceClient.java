package com.sellarel.mcloud.background;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.ClientWorker;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The measuring service's client as MeasureHelper drives it: a Messenger pair, requests (what 1
 * open, 2 command, 3 close) with the device type in arg1, replies collected from the main looper.
 */
class MeasureServiceClient {

    final List<Message> received = new ArrayList<>();
    private final MMeasureService measureService;
    private final Messenger service;
    private final Messenger client;

    MeasureServiceClient() {
        // the factory caches channels and workers in static state: start from none
        for (DeviceType type : DeviceType.values()) {
            BFactory.closeDiscovery(type);
            BFactory.closeWorker(type);
            BFactory.setChild(BFactory.getDeviceNum(type), 0);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        measureService = Robolectric.buildService(MMeasureService.class).create().get();
        service = new Messenger(measureService.onBind(new Intent()));
        client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles the delivered message after
                // handleMessage returns.
                received.add(Message.obtain(msg));
            }
        });
    }

    void send(int what, int type, int arg2, Object obj) {
        // arg1 carries the device type for every request.
        Message msg = Message.obtain(null, what, type, arg2, obj);
        msg.replyTo = client;
        try {
            service.send(msg);
        } catch (RemoteException e) {
            // A failed send fails the test at once instead of surfacing later as a missing reply.
            throw new AssertionError(e);
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void open(int type) {
        send(1, type, 0, ":");
    }

    void command(int type, int command) {
        send(2, type, command, null);
    }

    /**
     * Waits (moving the clock on) for a reply with this what and arg2 (-1: any), takes it from the
     * list and returns it. The workers time their commands by the wall clock, so the wait lasts
     * that long too.
     */
    Message await(int what, int arg2, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The loop ends only when both the looper time and the wall clock have passed the timeout.
        // Because each round adds 50 ms of looper time but sleeps only 10 ms, a 20 s wait can move
        // the looper on far more than 20 s.
        for (long waited = 0; waited < timeoutMillis || System.currentTimeMillis() < end; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Message m : received) {
                if (m.what == what && (arg2 == -1 || m.arg2 == arg2)) {
                    // Removing during the loop is fine only because the method returns right
                    // after.
                    received.remove(m);
                    if (what == 100 && arg2 == 1012) {
                        awaitWorkerIo();
                    }
                    return m;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no reply what=" + what + " arg2=" + arg2 + " in " + describe());
        // This line is never reached, since fail throws; the compiler still needs the return.
        return null;
    }

    /**
     * The link reports 1012 before the worker's connect thread starts its send and receive threads,
     * and the worker drops commands until then: wait for them, as a user's tap would.
     */
    private void awaitWorkerIo() {
        if (!(measureService.worker instanceof ClientWorker)) {
            return;
        }
        try {
            // The private field is read by name, so renaming it in ClientWorker breaks this wait.
            Field connected = ClientWorker.class.getDeclaredField("mConnected");
            connected.setAccessible(true);
            // The wait is at most 500 × 10 ms, 5 s of wall clock. If the field is still false
            // after that, the method returns anyway and the next await fails instead.
            for (int i = 0; i < 500 && !connected.getBoolean(measureService.worker); i++) {
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The status and detail of a result. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> result(Message msg) {
        return (Map<String, Object>) msg.obj;
    }

    private String describe() {
        StringBuilder sb = new StringBuilder();
        for (Message m : received) {
            sb.append('[').append(m.what).append(',').append(m.arg1).append(',').append(m.arg2).append(',').append(m.obj).append(']');
        }
        return sb.toString();
    }
}
