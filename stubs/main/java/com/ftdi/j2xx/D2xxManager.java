package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for FTDI's D2XX driver library (com.ftdi.j2xx, a vendor jar the tree lacks): the members the app
 * calls. It lists the FTDI USB-serial bridges (vendor 0x0403) attached to the phone's USB host
 * (UsbManager) and opens them as {@link FT_Device}s. What each bridge's serial side is wired to (the
 * equipment behind it) is set with {@link #wire}, which is the stand-in's own member, not FTDI's.
 */
public class D2xxManager {

    public static final int FTDI_VENDOR_ID = 0x0403;

    public static final byte FT_BITMODE_RESET = 0x00;
    public static final byte FT_DATA_BITS_8 = 8;
    public static final byte FT_STOP_BITS_1 = 0;
    public static final byte FT_PARITY_NONE = 0;
    public static final short FT_FLOW_NONE = 0x0000;

    private static final Map<String, Equipment> sLines = new HashMap<String, Equipment>();

    private final UsbManager mUsbManager;
    private final List<UsbDevice> mDevices = new ArrayList<UsbDevice>();

    public static class D2xxException extends IOException {
        public D2xxException(String message) {
            super(message);
        }
    }

    /** Stand-in wiring: the equipment on the serial side of an FTDI device. */
    public interface Equipment {
        /** The app wrote these bytes to the port; the equipment answers with {@link FT_Device#answer}. */
        void onWrite(FT_Device port, byte[] data);
    }

    private D2xxManager(UsbManager usbManager) {
        mUsbManager = usbManager;
    }

    public static D2xxManager getInstance(Context context) throws D2xxException {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            throw new D2xxException("no USB host");
        }
        // This stub builds a new manager on every call, unlike D2XX, whose getInstance keeps and
        // returns one instance.
        return new D2xxManager(usbManager);
    }

    /**
     * Stand-in wiring: the serial side of the FTDI device with this USB device name goes to
     * {@code equipment}; null unplugs it.
     */
    public static synchronized void wire(String usbDeviceName, Equipment equipment) {
        if (equipment == null) {
            sLines.remove(usbDeviceName);
        } else {
            sLines.put(usbDeviceName, equipment);
        }
    }

    /** @return the number of attached FTDI devices */
    public int createDeviceInfoList(Context context) {
        mDevices.clear();
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (device.getVendorId() == FTDI_VENDOR_ID) {
                mDevices.add(device);
            }
        }
        return mDevices.size();
    }

    /** @return the opened device, or null when there is none at that index or the app may not use it */
    public FT_Device openByIndex(Context context, int index) {
        if (index < 0 || index >= mDevices.size()) {
            return null;
        }
        UsbDevice device = mDevices.get(index);
        if (!mUsbManager.hasPermission(device) || mUsbManager.openDevice(device) == null) {
            return null;
        }
        Equipment line;
        synchronized (D2xxManager.class) {
            line = sLines.get(device.getDeviceName());
        }
        return new FT_Device(line);
    }
}
