/*
 * Wraps the shared heart-breath device manager behind a request/response API: each public request
 * stores the caller's callback in a map under a short method code, then asks the manager to send
 * the command. Replies come back through one registered IBaseCallback, which routes each
 * CallbackData by its callback type. One-shot results remove and invoke the matching callback,
 * while streaming ones stay registered until their stop reply arrives. Connection-state events are
 * fanned out to listeners, and reaching CONNECTED triggers the device login with the name and
 * number saved by login(). Firmware upgrade buffers the whole image, sends a summary, then streams
 * 512-byte chunks from a background thread, reporting percent progress.
 */
package com.pelrerex.sdk;

import android.content.Context;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDeviceManager;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket;
import com.pelrerex.sdk.core.heartbreath.domain.BatteryBean;
import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.core.heartbreath.domain.HistoryData;
import com.pelrerex.sdk.core.heartbreath.domain.OriginalData;
import com.pelrerex.sdk.core.heartbreath.domain.RealTimeData;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HeartBreathDeviceHelper {
    protected final String TAG = getClass().getSimpleName();
    private HeartBreathDeviceManager deviceMgr;
    /**
     * Pending callbacks keyed by method code. While a code is present, most request methods return
     * silently without sending anything, so such a code has at most one outstanding request.
     * Entries leave the map through resultCallback, the stop replies, or a finished upgrade.
     */
    private HashMap<Short, IResultCallback> callbacks = new HashMap<Short, IResultCallback>();
    private final ArrayList<IConnectionStateCallback> connectionStateCallbacks = new ArrayList<IConnectionStateCallback>();
    private String deviceName;
    private int userId;
    /**
     * True when no device login is in flight. It is cleared when a login is sent on CONNECTED and
     * set again by the login reply or a disconnect, so repeated CONNECTED events send at most one
     * login.
     */
    private boolean loginComplete = true;

    /**
     * The callback field initializer runs before this constructor body, so a non-null listener is
     * registered with the manager singleton.
     */
    protected HeartBreathDeviceHelper(Context context) {
        deviceMgr = HeartBreathDeviceManager.getInstance(context);
        deviceMgr.registCallBack(callback);
    }

    /**
     * Null and duplicates are ignored, so a listener is notified once per state change however
     * often it is added.
     */
    public void addConnectionStateCallback(IConnectionStateCallback callback) {
        if (callback != null && !connectionStateCallbacks.contains(callback)) {
            connectionStateCallbacks.add(callback);
        }
    }

    public void removeConnectionStateCallback(IConnectionStateCallback callback) {
        connectionStateCallbacks.remove(callback);
    }

    public boolean isConnected() {
        return deviceMgr.isConnected();
    }

    /**
     * Only starts the connection; the login command itself is sent from onStateChanged once
     * CONNECTED is reported, using the deviceName and userId stored here. The callback gets the
     * login reply, or status 3 if the link drops first, or status 5 at once when deviceType is not
     * recognised.
     */
    public void login(String deviceId, String bleMac, String deviceType, int seqNo, int timeout, IResultCallback callback) {
        if (callbacks.containsKey(IDeviceManager.METHOD_LOGIN)) {
            return;
        }

        callbacks.put(IDeviceManager.METHOD_LOGIN, callback);

        this.deviceName = deviceId;
        this.userId = seqNo;

        DeviceType deviceTypeEntity = DeviceType.getDeviceType(deviceType);
        if (deviceTypeEntity == null) {
            resultCallback(IDeviceManager.METHOD_LOGIN, 5, null);
            return;
        }
        deviceMgr.connectDevice(bleMac, deviceTypeEntity, timeout);
    }

    /**
     * Same pattern as the other one-shot requests: refuse while a battery request is pending,
     * register, then send, with the reply matched back by its callback type in onResultCallback.
     */
    public void getBattery(int timeout, IResultCallback<BatteryBean> callback) {
        if (callbacks.containsKey(IMonitorManager.METHOD_ELECTR_GET)) {
            return;
        }

        callbacks.put(IMonitorManager.METHOD_ELECTR_GET, callback);

        deviceMgr.electrGet(timeout);
    }

    public void getDeviceVersion(int timeout, IResultCallback<String> callback) {
        if (callbacks.containsKey(IDeviceManager.METHOD_DEVICE_VERSION_GET)) {
            return;
        }

        callbacks.put(IDeviceManager.METHOD_DEVICE_VERSION_GET, callback);

        deviceMgr.getDeviceVersion(timeout);
    }

    /**
     * No timeout is passed here, and the hours and minutes go to the manager unchanged with no
     * range check in this method.
     */
    public void setAutoCollection(boolean autoCollection, int startHour, int startMinute, int stopHour, int stopMinute, IResultCallback<Void> callback) {
        if (callbacks.containsKey(IMonitorManager.METHOD_AUTO_START_SET)) {
            return;
        }

        callbacks.put(IMonitorManager.METHOD_AUTO_START_SET, callback);

        deviceMgr.setAutoStart(autoCollection, startHour, startMinute, stopHour, stopMinute);
    }

    public void startCollection(int timeout, IResultCallback<Void> callback) {
        if (callbacks.containsKey(IMonitorManager.METHOD_COLLECT_START)) {
            return;
        }

        callbacks.put(IMonitorManager.METHOD_COLLECT_START, callback);

        deviceMgr.collectStart(timeout);
    }

    public void stopCollection(int timeout, IResultCallback<Void> callback) {
        if (callbacks.containsKey(IMonitorManager.METHOD_COLLECT_STOP)) {
            return;
        }

        callbacks.put(IMonitorManager.METHOD_COLLECT_STOP, callback);

        deviceMgr.collectStop(timeout);
    }

    public void getCollectionStatus(int timeout, IResultCallback<Byte> callback) {
        if (callbacks.containsKey(IMonitorManager.METHOD_COLLECT_STATUS)) {
            return;
        }

        callbacks.put(IMonitorManager.METHOD_COLLECT_STATUS, callback);

        deviceMgr.collectStatusGet(timeout);
    }

    /**
     * Unlike most requests, this does not refuse when code 2005 is already registered; it replaces
     * the earlier callback. Results typed 2005, 2007 and 2001 all go to this callback and keep it
     * registered until a 2006 reply removes it.
     */
    public void startRealTimeData(int timeout, IResultCallback<RealTimeData> callback) {
        callbacks.put((short) 2005, callback);

        deviceMgr.realDataView(timeout);
    }

    /**
     * The 2006 reply both completes this callback and unregisters the streaming callback stored
     * under 2005.
     */
    public void stopRealTimeData(int timeout, IResultCallback<Void> callback) {
        if (callbacks.containsKey((short) 2006)) {
            return;
        }

        callbacks.put((short) 2006, callback);

        deviceMgr.realDataStopView(timeout);
    }

    /**
     * Replaces any callback already under 2009. The native filter is initialised only when the
     * manager's flag is unset, and is ended again when the 2010 stop reply arrives.
     */
    public void startOriginalData(int timeout, IResultCallback<OriginalData> callback) {
        callbacks.put((short) 2009, callback);

        if (!deviceMgr.isAlgorithmInit()) {
            AlgorithmUtils.filterInit();
            deviceMgr.setAlgorithmInit(true);
        }

        deviceMgr.startSeeRawData(timeout);
    }

    public void stopOriginalData(int timeout, IResultCallback<Void> callback) {
        if (callbacks.containsKey((short) 2010)) {
            return;
        }

        callbacks.put((short) 2010, callback);

        deviceMgr.stopSeeRawData(timeout);
    }

    /**
     * Opens the file and delegates to the stream overload. If the file is null, missing or cannot
     * be opened, the callback is registered only so that resultCallback can fire status 1 and
     * remove it straight away.
     */
    public void upgradeDevice(long superCode, long distributionCode, File file, IResultCallback<Integer> callback) {
        if (callbacks.containsKey(IDeviceManager.METHOD_UPGRADE)) {
            return;
        }

        try {
            if (file != null && file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                upgradeDevice(superCode, distributionCode, fis, callback);
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Missing or unreadable file
        callbacks.put(IDeviceManager.METHOD_UPGRADE, callback);
        resultCallback(IDeviceManager.METHOD_UPGRADE, 1, null);
    }

    /**
     * Requires deviceName from an earlier login with at least two characters, since its first two
     * characters become the source version bytes. Status 1 is reported for a null stream, an empty
     * or unreadable image, a rejected summary, a failed chunk or an exception in the sending
     * thread; on success the callback receives only progress values with status 0 and is removed
     * after 100.
     */
    public void upgradeDevice(long superCode, long distributionCode, final InputStream input, IResultCallback callback) {
        if (callbacks.containsKey(IDeviceManager.METHOD_UPGRADE)) {
            return;
        }

        callbacks.put(IDeviceManager.METHOD_UPGRADE, callback);

        if (input == null) {
            resultCallback(IDeviceManager.METHOD_UPGRADE, 1, null);
            return;
        }
        // checkBluetoothState is given the upgrade code; when it returns false this method stops
        // without reporting anything itself.
        if (!deviceMgr.checkBluetoothState(IDeviceManager.METHOD_UPGRADE)) {
            return;
        }

        int len = 0;
        // The whole firmware is read first to know its length, since available() counts only what
        // can be read without blocking. If that throws, len stays 0 and the upgrade fails with
        // status 1.
        final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[512];
            int n;
            while ((n = input.read(buffer)) != -1) {
                firmware.write(buffer, 0, n);
            }
            len = firmware.size();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        LogUtil.log(TAG + " upgradeDevice len:" + len);
        if (len <= 0) {
            resultCallback(IDeviceManager.METHOD_UPGRADE, 1, null);
            return;
        }

        // Each char is narrowed to a byte, keeping its low 8 bits; the target version is fixed at
        // 0x00 0x00.
        final HeartBreathDevicePacket.Version sourceVersion = new HeartBreathDevicePacket.Version((byte) deviceName.charAt(0), (byte) deviceName.charAt(1));
        final HeartBreathDevicePacket.Version targetVersion = new HeartBreathDevicePacket.Version((byte) 0x00, (byte) 0x00);

        final InputStream firmwareStream = new ByteArrayInputStream(firmware.toByteArray());
        // The (int) casts keep the low 32 bits of each code, and len is the exact size of the
        // buffered image.
        final HeartBreathDevicePacket.UpdateSummary summary = new HeartBreathDevicePacket.UpdateSummary(sourceVersion, targetVersion, len, (int) (superCode & 0xffffffff), (int) (distributionCode & 0xffffffff));
        // The summary and every chunk are sent from a new thread, so upgradeDevice returns at once
        // and all progress and status callbacks from here run on that thread.
        new Thread() {
            @Override
            public void run() {
                boolean res = deviceMgr.sendUpdateSummarySync(summary, 2000);
                LogUtil.log(TAG + " upgradeDevice res:" + res);
                if (res) {
                    int length = summary.length;
                    int len2 = length;
                    DataPacket.UpdateDetail part = null;
                    int PACKAGE_SIZE = 512;
                    int offset = 0;
                    byte[] data = null;
                    int progress = 0;
                    int lastProgress = -1;
                    try {
                        // Send the firmware in chunks, reporting progress in percent
                        while (len2 > 0) {
                            // Chunks are 512 bytes except the last, which takes what remains: a
                            // 1300-byte image goes out as 512, 512 and 276 bytes at offsets 0, 512
                            // and 1024.
                            int currLen = PACKAGE_SIZE;
                            if (len2 <= PACKAGE_SIZE) currLen = len2;
                            data = new byte[currLen];
                            int read = 0;
                            // read may return fewer bytes than asked, so it loops until the chunk
                            // is full; an early end of stream becomes an IOException and is
                            // reported as status 1.
                            while (read < currLen) {
                                int n = firmwareStream.read(data, read, currLen - read);
                                if (n < 0) {
                                    throw new IOException("Unexpected end of firmware stream");
                                }
                                read += n;
                            }
                            // The length field carries the chunk size in 16 bits; with 512-byte
                            // chunks it never exceeds 512.
                            part = new DataPacket.UpdateDetail(offset, (short) (data.length & 0xffff), data);

                            // The last chunk gets a longer timeout
                            if (len2 <= PACKAGE_SIZE) {
                                res = deviceMgr.sendUpdateDetailSync(part, 6000);
                            } else {
                                res = deviceMgr.sendUpdateDetailSync(part, 2000);
                            }

                            // A rejected chunk ends the loop with len2 still above zero, which
                            // leads to status 1 below.
                            if (!res) {
                                break;
                            }

                            offset += data.length;
                            len2 -= data.length;
                            // Percent of bytes sent, truncated: for 1300 bytes the steps are
                            // 512/1300 giving 39, 1024/1300 giving 78, then 100. Comparing with
                            // lastProgress reports each value once.
                            progress = (int) (((float) (length - len2) / length) * 100);
                            if (progress > lastProgress) {
                                IResultCallback callback = callbacks.get(IDeviceManager.METHOD_UPGRADE);
                                if (callback != null) {
                                    CallbackData callbackData = new CallbackData();
                                    callbackData.setStatus(0);
                                    callbackData.setResult(progress);
                                    callback.onResultCallback(callbackData);
                                }

                                lastProgress = progress;
                            }

                            // At 100 percent len2 is 0, so the loop ends; dropping the callback
                            // here means later upgrade requests are accepted again and no status 1
                            // follows.
                            if (lastProgress == 100) {
                                callbacks.remove(IDeviceManager.METHOD_UPGRADE);
                            }
                        }

                        input.close();
                        LogUtil.log(TAG + " upgradeDevice remain:" + len2);
                        // len2 stays above zero only when the loop was left by a rejected chunk.
                        if (len2 > 0) {
                            resultCallback(IDeviceManager.METHOD_UPGRADE, 1, null);
                        }
                    } catch (Exception e) {
                        // Exceptions are logged and reported as status 1, which frees code 1003.
                        e.printStackTrace();
                        LogUtil.log(TAG + " upgradeDevice exception:" + e.getMessage());
                        resultCallback(IDeviceManager.METHOD_UPGRADE, 1, null);
                    }
                } else {
                    resultCallback(IDeviceManager.METHOD_UPGRADE, 1, null);
                }
            }

        }.start();
    }

    public void historyDownload(int type, int index, int timeout, IResultCallback<List<HistoryData>> callback) {
        if (callbacks.containsKey(IMonitorManager.METHOD_SYNC_DATA)) {
            return;
        }

        callbacks.put(IMonitorManager.METHOD_SYNC_DATA, callback);

        deviceMgr.downHistory(type, index, timeout);
    }

    public void getEnvironmentalData(int timeout, IResultCallback<EnvironmentData> callback){
        if (callbacks.containsKey((short) 2016)) {
            return;
        }

        callbacks.put((short) 2016, callback);

        deviceMgr.getEnvironmentData(timeout);
    }

    /**
     * Any login still pending is answered with status 3 when the manager reports DISCONNECT.
     */
    public void disconnect() {
        deviceMgr.disconnect();
    }

    private IBaseCallback callback = new IBaseCallback() {
        @Override
        public void onStateChanged(IDeviceManager device, CONNECTION_STATE state) {
            // Iterates over a copy so a listener may add or remove listeners during notification
            // without a ConcurrentModificationException.
            for (IConnectionStateCallback callback : new ArrayList<IConnectionStateCallback>(connectionStateCallbacks)) {
                if (callback != null) {
                    callback.onStateChanged(device, state);
                }
            }

            // Resetting loginComplete lets the next CONNECTED event send a fresh login.
            if (state == CONNECTION_STATE.DISCONNECT) {
                loginComplete = true;
                if (callbacks.containsKey(IDeviceManager.METHOD_LOGIN)) {
                    resultCallback(IDeviceManager.METHOD_LOGIN, 3, null);
                }

            } else if (state == CONNECTION_STATE.CONNECTED) {
                // Guard so only one login is in flight if CONNECTED is reported again before the
                // login reply.
                if (loginComplete) {
                    loginComplete = false;
                    deviceMgr.login(deviceName, userId);
                }

            }
        }

        @Override
        public void onResultCallback(CallbackData callbackData) {
            // Routes by callback type: stream data codes go to the start callback without removing
            // it, stop codes clear the stream callback and complete the stop request, and
            // everything else is one-shot. The login reply also re-arms loginComplete.
            if (callbackData.getCallbackType() == IDeviceManager.METHOD_LOGIN) {
                loginComplete = true;
                resultCallback(callbackData);

            } else if (callbackData.getCallbackType() == 2005 || callbackData.getCallbackType() == 2007 || callbackData.getCallbackType() == 2001) {
                // Streamed real-time results keep their callback registered
                IResultCallback callback = callbacks.get((short) 2005);
                if (callback != null) {
                    callback.onResultCallback(callbackData);
                }

            } else if (callbackData.getCallbackType() == 2006) {
                // The 2005 stream callback is removed before the 2006 callback is completed, so no
                // further real-time data is delivered to it.
                callbacks.remove((short) 2005);
                resultCallback(callbackData);

            } else if (callbackData.getCallbackType() == 2009 || callbackData.getCallbackType() == 2011) {
                // Streamed raw data results keep their callback registered
                IResultCallback callback = callbacks.get((short) 2009);
                if (callback != null) {
                    callback.onResultCallback(callbackData);
                }

            } else if (callbackData.getCallbackType() == 2010) {
                // The native filter is ended and the flag cleared before the callbacks run, so a
                // later startOriginalData initialises it again.
                deviceMgr.setAlgorithmInit(false);
                AlgorithmUtils.filterEnd();
                callbacks.remove((short) 2009);
                resultCallback(callbackData);
            } else {
                resultCallback(callbackData);
            }
        }

    };

    /**
     * Removing before invoking makes each registration fire at most once, and a type with nothing
     * registered is silently ignored. Both overloads are synchronized on the helper, so two such
     * deliveries never run at the same time.
     */
    private synchronized void resultCallback(short type, int status, Object result) {
        IResultCallback callback = callbacks.remove(type);
        if (callback != null) {
            CallbackData callbackData = new CallbackData();
            callbackData.setStatus(status);
            callbackData.setResult(result);
            callback.onResultCallback(callbackData);
        }
    }

    /**
     * Looks the callback up by the reply's own callback type, so a reply answers whichever request
     * registered that code.
     */
    private synchronized void resultCallback(CallbackData callbackData) {
        IResultCallback callback = callbacks.remove(callbackData.getCallbackType());
        if (callback != null) {
            callback.onResultCallback(callbackData);
        }
    }

}
