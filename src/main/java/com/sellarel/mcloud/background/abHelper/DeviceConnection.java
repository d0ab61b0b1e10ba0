/*
 * The link ClientWorker talks over: open returns 0 on success, after which both streams are read;
 * close ends the link.
 */
package com.sellarel.mcloud.background.abHelper;

import com.sellarel.mcloud.background.DeviceType;

import java.io.InputStream;
import java.io.OutputStream;

public interface DeviceConnection {
    public abstract int open(DeviceType type, String address);

    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream();

    public abstract int close();
}
