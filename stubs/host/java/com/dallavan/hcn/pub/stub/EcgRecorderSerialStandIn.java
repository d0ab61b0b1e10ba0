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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Stand-in for the ECG recorder (holter) on its USB serial link, test scope: the recorder's FTDI bridge attached
 * to the phone's USB host (Robolectric's UsbManager), its serial side wired to the recorder through the FTDI
 * library stand-in (D2xxManager.wire). It holds no recorder protocol: it keeps what the app writes, with the line
 * settings of each write, and sends back, a few milliseconds later as a device does, the bytes that the test's
 * recorder gives for that write.
 */
public class EcgRecorderSerialStandIn implements D2xxManager.Equipment {

    public static final String USB_NAME = "/dev/bus/usb/001/002";

    private final Function<byte[], byte[]> recorder;
    private final ScheduledExecutorService line = Executors.newSingleThreadScheduledExecutor();
    /** What the app wrote, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    /** The line settings of each write, e.g. "2000000 8N1 none" (baud rate, then FT_Device.getLineSettings). */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

    /** @param recorder the bytes the recorder sends for each write of the app (null: nothing) */
    public EcgRecorderSerialStandIn(Function<byte[], byte[]> recorder) {
        this.recorder = recorder;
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

    /**
     * Unlike unplugging, this leaves the device listed by UsbManager and only cuts the serial
     * side.
     */
    public void detach() {
        D2xxManager.wire(USB_NAME, null);
        line.shutdownNow();
    }

    @Override
    public synchronized void onWrite(final FT_Device port, byte[] data) {
        received.add(data);
        lines.add(port.getBaudRate() + " " + port.getLineSettings());
        final byte[] out = recorder.apply(data);
        if (out != null) {
            // A fixed 3 ms delay whatever the baud rate or length, unlike a real line.
            line.schedule(new Runnable() {
                @Override
                public void run() {
                    port.answer(out);
                }
            }, 3, TimeUnit.MILLISECONDS);
        }
    }
}
