/*
 * Runs one reboot-log collection at a time on a single shared instance. start refuses when a run
 * is active or no device is connected, and, if asked, when no reboot is flagged; otherwise it arms
 * a 10-second timeout and writes the request. isDeviceLogCmd recognises reply packets, and
 * handleDeviceRespond appends their text until the last packet arrives. finish ends both paths: it
 * stops the timeout, clears the busy state and notifies the listener once.
 */
package com.velraria.log;

import com.solmeza.multi.ble.BleManager;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.TimeOutTaskManager;
import com.solmeza.multi.util.log.LogTool;

import java.nio.charset.Charset;

/**
 * 读取设备的重启日志。
 * 请求：20 字节，0x21 0x10 开头。
 * 回复：每包 0x21 0x10，第 2 字节为后面还有的包数（0 为最后一包），第 3~19 字节为日志文字（不足补 0）。
 * 收完后写入日志文件。
 */
public class DeviceRebootLogManager {

    static final byte CMD = 0x21;
    static final byte KEY_REBOOT_LOG = 0x10;
    private static final long TIMEOUT_MS = 10 * 1000;

    private static final DeviceRebootLogManager manager = new DeviceRebootLogManager();

    private boolean isDoing = false;
    private ICollectDeviceRebootLogListener listener;
    private final StringBuilder log = new StringBuilder();
    private int timeoutTaskId = -1;

    public static DeviceRebootLogManager getManager() {
        return manager;
    }

    /**
     * @param onlyAfterReboot true: collect only when the device has reported a reboot
     * @return whether a collection was started
     */
    public synchronized boolean start(boolean onlyAfterReboot, ICollectDeviceRebootLogListener listener) {
        if (isDoing || !BleManager.getInstance().isDeviceConnected()) {
            return false;
        }
        if (onlyAfterReboot && !BleSharedPreferences.getInstance().isNeedCollectRebootLog()) {
            return false;
        }
        LogTool.p(DeviceLogConstants.LOG_TAG, "start to collect reboot log");
        isDoing = true;
        this.listener = listener;
        // Text from any earlier run is discarded.
        log.setLength(0);
        if (listener != null) {
            listener.onStart();
        }
        // One timeout covers the whole collection; arriving packets do not restart it.
        timeoutTaskId = TimeOutTaskManager.startTask(new TimeOutTaskManager.ITimeOut() {
            @Override
            public void onTimeOut() {
                LogTool.p(DeviceLogConstants.LOG_TAG, "collect reboot log timeout");
                finish(false);
            }
        }, TIMEOUT_MS);
        byte[] cmd = new byte[20];
        cmd[0] = CMD;
        cmd[1] = KEY_REBOOT_LOG;
        BleManager.getInstance().write(cmd);
        return true;
    }

    public boolean isDeviceLogCmd(byte[] values) {
        return values != null && values.length >= 3 && values[0] == CMD && values[1] == KEY_REBOOT_LOG;
    }

    public synchronized void handleDeviceRespond(byte[] values) {
        if (!isDoing) {
            return;
        }
        // The text runs from byte 3 to the first zero byte or the end of the packet, and is
        // decoded as UTF-8.
        int end = 3;
        while (end < values.length && values[end] != 0) {
            end++;
        }
        log.append(new String(values, 3, end - 3, Charset.forName("UTF-8")));
        // Only the last packet writes the file and clears the reboot flag; a timeout leaves the
        // flag set for a later attempt.
        if (values[2] == 0) {
            WriteFileUtils.writeDeviceRebootLog(log.toString());
            BleSharedPreferences.getInstance().setIsNeedCollectRebootLog(false);
            finish(true);
        }
    }

    private void finish(boolean success) {
        TimeOutTaskManager.stopTask(timeoutTaskId);
        isDoing = false;
        // The listener is taken and cleared, and the busy flag reset, before the callback runs, so
        // the callback can start a new collection.
        ICollectDeviceRebootLogListener l = listener;
        listener = null;
        if (l != null) {
            if (success) {
                l.onSuccess();
            } else {
                l.onFailed();
            }
        }
    }
}
