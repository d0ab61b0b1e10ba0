package com.dallavan.hcn.pub.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the ECG recorder (holter) on its USB serial link, test scope: an FTDI bridge attached to the
 * phone's USB host (Robolectric's UsbManager) with the recorder wired to its serial side (the FTDI library
 * stand-in's D2xxManager.wire). It holds one recording (its INF and ECG data) and answers the app's frames
 * [0xAA][type][length 4 bytes big-endian][payload][sum], a few milliseconds later as a device does, and only
 * on a line set to 2 000 000 baud 8N1 without flow control:
 * 0x01 / 0x02 start the INF / ECG transfer (answer: 0x82 with the data size), 0x03 read (0x83 with the next
 * 1024 bytes at most), 0x04 read again (the last 0x83 again), 0x05 end (0x81 with 0x00); a frame with a bad
 * sum gets 0x81 with 0x01 (send it again).
 */
public class EcgRecorderSerialStandIn implements D2xxManager.Equipment {

    public static final String USB_NAME = "/dev/bus/usb/001/002";
    private static final int CHUNK = 1024;

    private final byte[] inf;
    private final byte[] ecg;
    private final ScheduledExecutorService line = Executors.newSingleThreadScheduledExecutor();
    /** The frame types the recorder received, in order. */
    public final List<Integer> received = Collections.synchronizedList(new ArrayList<Integer>());
    private byte[] current = new byte[0];
    private int sent;
    private byte[] lastData;
    private int corrupt;

    public EcgRecorderSerialStandIn(byte[] inf, byte[] ecg) {
        this.inf = inf;
        this.ecg = ecg;
    }

    /** Plugs the recorder's FTDI bridge into the phone. */
    public void attach() {
        UsbDevice device = new UsbDevice.Builder(USB_NAME, D2xxManager.FTDI_VENDOR_ID, 0x6001, 0, 0, 0, "FTDI",
                "FT232R USB UART", "6.00", new UsbConfiguration[0], "A10ECG01", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "A10ECG01";
                    }
                });
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        D2xxManager.wire(USB_NAME, this);
    }

    public void detach() {
        D2xxManager.wire(USB_NAME, null);
        line.shutdownNow();
    }

    /** The next data frame goes out with a bad sum (a transmission error). */
    public synchronized void corruptNextData() {
        corrupt++;
    }

    @Override
    public synchronized void onWrite(FT_Device port, byte[] data) {
        if (port.getBaudRate() != 2000000 || !"8N1 none".equals(port.getLineSettings())) {
            return;
        }
        if (data.length < 7 || data[0] != (byte) 0xAA || sum(data) != data[data.length - 1]) {
            reply(port, frame(0x81, new byte[]{1}));
            return;
        }
        int type = data[1] & 0xFF;
        received.add(type);
        switch (type) {
            case 0x01:
            case 0x02:
                current = type == 0x01 ? inf : ecg;
                sent = 0;
                int size = current.length;
                reply(port, frame(0x82, new byte[]{(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size}));
                break;
            case 0x03:
                int end = Math.min(current.length, sent + CHUNK);
                lastData = frame(0x83, Arrays.copyOfRange(current, sent, end));
                sent = end;
                reply(port, lastData);
                break;
            case 0x04:
                reply(port, lastData);
                break;
            case 0x05:
                reply(port, frame(0x81, new byte[]{0}));
                break;
            default:
                reply(port, frame(0x81, new byte[]{1}));
                break;
        }
    }

    private void reply(final FT_Device port, byte[] frame) {
        final byte[] out = frame.clone();
        if (frame[1] == (byte) 0x83 && corrupt > 0) {
            corrupt--;
            out[out.length - 1]++;
        }
        line.schedule(new Runnable() {
            @Override
            public void run() {
                port.answer(out);
            }
        }, 3, TimeUnit.MILLISECONDS);
    }

    private static byte[] frame(int type, byte[] payload) {
        byte[] frame = new byte[payload.length + 7];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) type;
        frame[2] = (byte) (payload.length >> 24);
        frame[3] = (byte) (payload.length >> 16);
        frame[4] = (byte) (payload.length >> 8);
        frame[5] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        frame[frame.length - 1] = sum(frame);
        return frame;
    }

    private static byte sum(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        return (byte) sum;
    }
}
