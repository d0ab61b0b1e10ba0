package com.ftdi.j2xx;

import java.util.Arrays;

/**
 * Stand-in for an opened FTDI device of the D2XX library (see {@link D2xxManager}): bytes the app writes go
 * out on the serial line to the wired equipment; bytes it sends back ({@link #answer}) wait in the receive queue
 * until the app reads them. The line settings are kept: the equipment may check them ({@link #getBaudRate}...).
 */
public class FT_Device {

    private final D2xxManager.Equipment mLine;
    private final byte[] mQueue = new byte[64 * 1024];
    private int mQueued;
    private boolean mOpen = true;
    private int mBaudRate = 9600;
    private byte mDataBits = D2xxManager.FT_DATA_BITS_8;
    private byte mStopBits = D2xxManager.FT_STOP_BITS_1;
    private byte mParity = D2xxManager.FT_PARITY_NONE;
    private short mFlowControl = D2xxManager.FT_FLOW_NONE;

    FT_Device(D2xxManager.Equipment line) {
        mLine = line;
    }

    public synchronized boolean isOpen() {
        return mOpen;
    }

    public synchronized void close() {
        mOpen = false;
        mQueued = 0;
    }

    public synchronized boolean resetDevice() {
        mQueued = 0;
        return mOpen;
    }

    /**
     * The mask and mode are ignored here; D2XX sends them to the chip.
     */
    public boolean setBitMode(byte mask, byte mode) {
        return isOpen();
    }

    public synchronized boolean setBaudRate(int baudRate) {
        mBaudRate = baudRate;
        return mOpen;
    }

    public synchronized boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        mDataBits = dataBits;
        mStopBits = stopBits;
        mParity = parity;
        return mOpen;
    }

    public synchronized boolean setFlowControl(short flowControl, byte xon, byte xoff) {
        mFlowControl = flowControl;
        return mOpen;
    }

    public boolean setLatencyTimer(byte latency) {
        return isOpen();
    }

    public synchronized int getBaudRate() {
        return mBaudRate;
    }

    /** "8N1" style: data bits, parity (N, O, E, M, S), stop bits; then flow control: "none" or its code. */
    public synchronized String getLineSettings() {
        return String.valueOf(mDataBits) + "NOEMS".charAt(mParity) + (mStopBits == D2xxManager.FT_STOP_BITS_1 ? 1 : 2)
                + (mFlowControl == D2xxManager.FT_FLOW_NONE ? " none" : " " + mFlowControl);
    }

    /** @return the bytes written, or -1 when the device is closed or nothing is wired to it */
    public int write(byte[] data, int length) {
        if (!isOpen() || mLine == null) {
            return -1;
        }
        mLine.onWrite(this, Arrays.copyOf(data, length));
        return length;
    }

    /** @return the number of bytes waiting to be read */
    public synchronized int getQueueStatus() {
        return mQueued;
    }

    /**
     * Returns at once with what is queued; D2XX waits up to its read timeout for all length bytes.
     */
    public synchronized int read(byte[] data, int length) {
        int count = Math.min(length, mQueued);
        System.arraycopy(mQueue, 0, data, 0, count);
        System.arraycopy(mQueue, count, mQueue, 0, mQueued - count);
        mQueued -= count;
        return count;
    }

    /** Stand-in wiring: the equipment on the serial line sends these bytes to the app. */
    public synchronized void answer(byte[] data) {
        if (mOpen) {
            int count = Math.min(data.length, mQueue.length - mQueued);
            System.arraycopy(data, 0, mQueue, mQueued, count);
            mQueued += count;
        }
    }
}
