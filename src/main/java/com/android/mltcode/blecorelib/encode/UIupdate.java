/*
 * Splits a UI resource file into 20-byte chunks and hands them in order to BleDevice.sendUIBytes,
 * reporting start, percent progress and finish to an optional listener. The most recently built
 * instance is kept in a static field so other code can reach it through getInstance. start runs
 * the whole loop on the calling thread and returns only when every chunk has been handed over.
 */
package com.android.mltcode.blecorelib.encode;

import com.android.mltcode.blecorelib.listener.OnProgerssListener;
import com.android.mltcode.blecorelib.manager.BleDevice;

import java.util.Arrays;

/**
 * 把界面资源文件按包写给手环
 */
public class UIupdate {
    private static final int PACKET_SIZE = 20;
    private static UIupdate instance;

    private final BleDevice bleDevice;
    private final byte[] files;
    private OnProgerssListener listener;
    private boolean updating;

    public UIupdate(BleDevice bleDevice, byte[] files) {
        this.bleDevice = bleDevice;
        this.files = files;
        // Each construction replaces the shared instance, so getInstance returns the last one
        // built.
        instance = this;
    }

    public static UIupdate getInstance() {
        return instance;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setProgressListener(OnProgerssListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A call made while a transfer is still running returns without doing anything.
        if (updating) {
            return;
        }
        if (files == null || files.length == 0) {
            if (listener != null) {
                listener.fail("no file");
            }
            return;
        }
        updating = true;
        if (listener != null) {
            listener.start();
        }
        for (int offset = 0; offset < files.length; offset += PACKET_SIZE) {
            // The last chunk may be shorter; Math.min keeps its end inside the array.
            bleDevice.sendUIBytes(Arrays.copyOfRange(files, offset, Math.min(files.length, offset + PACKET_SIZE)));
            if (listener != null) {
                // Percent of bytes sent so far: for a 50-byte file the chunks end at 20, 40 and
                // 50, giving 40, 80 and 100.
                listener.onProgress(Math.min(files.length, offset + PACKET_SIZE) * 100f / files.length);
            }
        }
        updating = false;
        if (listener != null) {
            listener.finish();
        }
    }
}
