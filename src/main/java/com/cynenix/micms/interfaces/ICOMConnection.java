/*
 * Contract for the serial link: init hands back the concrete COMConnection rather than the
 * interface, connect reports success as a boolean, and startUpgrade takes the file to send.
 */
package com.cynenix.micms.interfaces;

import android.content.Context;
import android.os.Handler;

import com.cynenix.micms.connection.COMConnection;

import java.io.File;

/**
 * 串口（FTDI）连接：数据导入与固件升级
 */
public interface ICOMConnection {

    COMConnection init(Context context, Handler handler);

    boolean connect();

    void write(byte[] command);

    void startUpgrade(File upgradeFile);

    void reUpgradeLastFrame();

    void upgrading();

    void startCOMListener();

    void disConnect();
}
