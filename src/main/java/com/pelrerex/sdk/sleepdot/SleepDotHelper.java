/*
 * Callback-based front end for SleepDotManager, kept as a single instance. Each command stores its
 * IResultCallback in callbacks under a method id and then calls the manager; results come back
 * through the IBaseCallback field, which removes that entry and invokes it. While a command is
 * pending, a second call with the same id returns without doing anything. login connects first,
 * and the actual login is sent only when CONNECTED arrives, with loginComplete blocking another
 * login until a result or a disconnect. upgradeDevice buffers the image and streams it in 512-byte
 * chunks from a background thread, reporting progress through the stored callback.
 */
package com.pelrerex.sdk.sleepdot;

import android.content.Context;

import com.pelrerex.sdk.core.sleepdot.SleepDotManager;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket;
import com.pelrerex.sdk.core.sleepdot.domain.HistoryData;
import com.pelrerex.sdk.core.sleepdot.domain.LoginBean;
import com.pelrerex.sdk.core.sleepdot.domain.SleepStatus;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IConnectionStateCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.TimeUtil;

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

public class SleepDotHelper {
    private static final String TAG = SleepDotHelper.class.getSimpleName();
    private static SleepDotHelper instance;
    private static final byte[] mLock = new byte[0];

    private SleepDotManager sleepDotMgr;
    /**
     * At most one pending callback per method id; resultCallback removes the entry before invoking
     * it, so it fires once, while upgrade progress reads the entry without removing it.
     */
    private HashMap<Short, IResultCallback> callbacks = new HashMap<>();
    private final ArrayList<IConnectionStateCallback> connectionStateCallbacks = new ArrayList<>();
    private String deviceName;
    private int userId;
    /**
     * True when no login is in flight; it starts true so that the first CONNECTED triggers a
     * login.
     */
    private boolean loginComplete = true;
    private IBaseCallback callback = new IBaseCallback() {

        @Override
        public void onStateChanged(IDeviceManager device, CONNECTION_STATE state) {
            SdkLog.log(TAG+" onStateChange state:" + state);
            // Iterating over a copy lets a listener add or remove listeners while being notified.
            for(IConnectionStateCallback callback : new ArrayList<>(connectionStateCallbacks)) {
                if(callback != null) {
                    callback.onStateChanged(device, state);
                }
            }
            if(state == CONNECTION_STATE.DISCONNECT) {
                // A disconnect fails any pending login with -1 and re-arms login for the next
                // CONNECTED.
                loginComplete = true;
                if(callbacks.containsKey(IDeviceManager.METHOD_LOGIN)) {
                    resultCallback(IDeviceManager.METHOD_LOGIN, (short) -1, null);
                }
            } else if(state == CONNECTION_STATE.CONNECTED) {
                if(loginComplete) {
                    loginComplete = false;
                    // The int literal 0xFFFFFFFF widens to -1L, so the AND keeps every bit; the
                    // cast to int is what keeps the low 32 bits.
                    int currentSecond = (int)((System.currentTimeMillis() / 1000L) & 0xFFFFFFFF);
                    int zoneSecond = TimeUtil.getTimeZoneSecond();
                    // Uses the deviceName and userId stored by the latest login() call.
                    sleepDotMgr.login(deviceName, userId, currentSecond, zoneSecond);
                }
            }
        }

        @Override
        public void onResultCallback(CallbackData data) {
            SdkLog.log(TAG+" onDataCallback "+data);
            if(data.getCallbackType() == IDeviceManager.METHOD_LOGIN) {
                // Any login result, success or failure, lets the next connection log in again.
                loginComplete = true;
            }
            resultCallback(data);
        }

    };

    private SleepDotHelper(Context context) {
        sleepDotMgr = SleepDotManager.getInstance(context);
        sleepDotMgr.registCallBack(callback);
    }

    public static SleepDotHelper getInstance(Context context) {
        if(instance == null) {
            synchronized (mLock) {
                if(instance == null) {
                    instance = new SleepDotHelper(context);
                }
            }
        }
        return instance;
    }

    public void addConnectionStateCallback(IConnectionStateCallback callback) {
        // Null and duplicate listeners are ignored.
        if(callback != null && !connectionStateCallbacks.contains(callback)) {
            connectionStateCallbacks.add(callback);
        }
    }

    public void removeConnectionStateCallback(IConnectionStateCallback callback) {
        connectionStateCallbacks.remove(callback);
    }

    public boolean isConnected() {
        return sleepDotMgr.isConnected();
    }

    public void login(String deviceName, String mac, String deviceType, int userId,int timeOut, IResultCallback<LoginBean> callback) {
        if(callbacks.containsKey(IDeviceManager.METHOD_LOGIN)) {
            return;
        }
        // Stored before the type check so that the -5 path below finds the entry and removes it.
        callbacks.put(IDeviceManager.METHOD_LOGIN, callback);
        this.deviceName = deviceName;
        this.userId = userId;
        DeviceType type = DeviceType.getDeviceType(deviceType);
        if(type == null) {
            resultCallback(IDeviceManager.METHOD_LOGIN, (short) -5, null);
            return;
        }
        // The login result arrives only after CONNECTED triggers the login in the state callback.
        sleepDotMgr.connectDevice(mac, type, timeOut);

    }

    /**
     * 查询设备当前电量
     * @param timeOut
     * @param callback
     */
    public void getBattery(int timeOut, IResultCallback callback){
        if(callbacks.containsKey(IMonitorManager.METHOD_ELECTR_GET)) {
            return;
        }
        // As with every command here, the entry is delivered only when a CallbackData with this
        // callback type comes back through onResultCallback.
        callbacks.put(IMonitorManager.METHOD_ELECTR_GET, callback);
        sleepDotMgr.electrGet(timeOut);
    }

    /**
     * 获取设备版本号
     * @param timeOut
     * @param callback
     */
    public void getDeviceVersion(int timeOut, IResultCallback<String> callback) {
        if(callbacks.containsKey(IDeviceManager.METHOD_DEVICE_VERSION_GET)) {
            return;
        }
        callbacks.put(IDeviceManager.METHOD_DEVICE_VERSION_GET, callback);
        sleepDotMgr.getDeviceVersion(timeOut);
    }

    /**
     * 设置自动运行的时间段
     * @param startMinute
     * @param startSecond
     * @param endMinute
     * @param endSecond
     * @param callback
     */
    public void setAutoCollection(int startMinute, int startSecond, int endMinute, int endSecond, IResultCallback callback) {
        if(callbacks.containsKey(IMonitorManager.METHOD_AUTO_START_SET)) {
            return;
        }
        callbacks.put(IMonitorManager.METHOD_AUTO_START_SET, callback);
        // Unlike the other commands, no timeout is passed.
        sleepDotMgr.setAutoStart(startMinute, startSecond, endMinute, endSecond);
    }

    /**
     * 停止数据采集
     * @param timeOut
     * @param callback
     */
    public void stopCollection(int timeOut, IResultCallback<Void> callback) {
        if(callbacks.containsKey(IMonitorManager.METHOD_COLLECT_STOP)) {
            return;
        }
        callbacks.put(IMonitorManager.METHOD_COLLECT_STOP, callback);
        sleepDotMgr.collectStop(timeOut);
    }

    /**
     * 获取当前数据采集状态
     * @param timeOut
     * @param callback
     */
    public void getCollectionStatus(int timeOut, IResultCallback<Byte> callback) {
        if(callbacks.containsKey(IMonitorManager.METHOD_COLLECT_STATUS)) {
            return;
        }
        callbacks.put(IMonitorManager.METHOD_COLLECT_STATUS, callback);
        sleepDotMgr.collectStatusGet(timeOut);
    }

    /**
     * 获取当前睡眠状态
     * @param timeOut
     * @param callback
     */
    public void getSleepStatus(int timeOut, IResultCallback<SleepStatus> callback) {
        if(callbacks.containsKey(IMonitorManager.METHOD_SLEEP_STATUS)) {
            return;
        }
        callbacks.put(IMonitorManager.METHOD_SLEEP_STATUS, callback);
        sleepDotMgr.sleepStatusGet(timeOut);
    }

    /**
     * 开始升级
     * @param version
     * @param checkSum
     * @param file
     * @param callback
     */
    public void upgradeDevice(long version, long checkSum, File file, IResultCallback<Integer> callback) {
        if(callbacks.containsKey(IDeviceManager.METHOD_UPGRADE)) {
            return;
        }
        try {
            if(file != null && file.exists()) {
                InputStream inputStream = new FileInputStream(file);
                // The stream opened here is handed on; the inner overload closes it only when its
                // transfer loop finishes without an exception.
                upgradeDevice(version, checkSum, inputStream, callback);
            } else {
                // A null or missing file reports -3; the callback is stored first only so that
                // resultCallback can find it.
                callbacks.put(IDeviceManager.METHOD_UPGRADE, callback);
                resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callbacks.put(IDeviceManager.METHOD_UPGRADE, callback);
            resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
        }
    }

    /**
     * 开始升级
     * @param version
     * @param checkSum
     * @param inputStream
     * @param callback
     */
    public void upgradeDevice(long version, long checkSum, final InputStream inputStream, IResultCallback<Integer> callback) {
        if(callbacks.containsKey(IDeviceManager.METHOD_UPGRADE)) {
            return;
        }
        // Stored before the checks so that each failure path below can report through it.
        callbacks.put(IDeviceManager.METHOD_UPGRADE, callback);

        if(inputStream == null) {
            resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
            return;
        }

        // On failure, checkBluetoothState itself reports -4 or -1 with METHOD_UPGRADE as the type
        // through the manager's data callback, not through resultCallback here.
        if(!sleepDotMgr.checkBluetoothState(IDeviceManager.METHOD_UPGRADE)) {
            return;
        }

        int len = 0;
        // The whole image is read first to know its length, since available() counts only what
        // can be read without blocking. An empty image, or an IOException, gives -3.
        final ByteArrayOutputStream image = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[512];
            int n;
            while((n = inputStream.read(buffer)) != -1) {
                image.write(buffer, 0, n);
            }
            len = image.size();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SdkLog.log(TAG+" upgradeDevice len:"+len);
        if(len <= 0) {
            resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
            return;
        }
        final int totalLen = len;
        final InputStream imageStream = new ByteArrayInputStream(image.toByteArray());
        // Version and checksum are cut to their low 32 bits for the summary.
        final SleepDotPacket.UpdateSummary summary = new SleepDotPacket.UpdateSummary((short) 0, totalLen, (int)(version & 0xFFFFFFFFL), (int)(checkSum & 0xFFFFFFFFL));
        new Thread(){
            @Override
            public void run() {
                // The summary must be accepted within 2000 ms before any chunk is sent; otherwise
                // -3 is reported.
                boolean res = sleepDotMgr.sendUpdateSummarySync(summary, 2 * 1000);
                SdkLog.log(TAG+" upgradeDevice sendSummary res:"+res);
                if(res) {
                    int seq = 0;
                    int remain = totalLen;
                    byte[] data = null;
                    int percent = -1;
                    try {
                        while(remain > 0) {
                            // Chunks are at most 512 bytes and seq is the byte offset: a 1300-byte
                            // image gives 512, 512 and 276 bytes at seq 0, 512 and 1024.
                            data = new byte[Math.min(512, remain)];
                            // read() is repeated until the chunk is full. An early end of the
                            // stream ends the upgrade with -3.
                            int off = 0;
                            while(off < data.length) {
                                int n = imageStream.read(data, off, data.length - off);
                                if(n < 0) {
                                    throw new IOException("end of stream");
                                }
                                off += n;
                            }
                            DataPacket.UpdateDetail update = new DataPacket.UpdateDetail(seq, (short)(data.length&0xFFFF), data);
                            // The final chunk, with remain at or below 512, gets 6000 ms; each
                            // earlier chunk gets 2000 ms.
                            if(remain <= 512) {
                                res = sleepDotMgr.sendUpdateDetailSync(update, 6*1000);
                            } else {
                                res = sleepDotMgr.sendUpdateDetailSync(update, 2*1000);
                            }
                            if(!res) {
                                // A rejected or timed-out chunk leaves remain above 0, which is
                                // reported below as -3.
                                break;
                            }
                            seq += data.length;
                            remain -= data.length;

                            // For 1300 bytes, progress runs 39, 78, 100, since 512/1300 = 0.39 and
                            // 1024/1300 = 0.78.
                            float p = (totalLen - remain) / (float)totalLen;
                            int temp = (int)(p * 100);
                            // Only rising percentages are sent, each with status 0, and the entry
                            // stays in place for later updates.
                            if(temp > percent) {
                                IResultCallback call = callbacks.get(IDeviceManager.METHOD_UPGRADE);
                                if(call != null) {
                                    CallbackData callbackData = new CallbackData();
                                    callbackData.setStatus((short) 0);
                                    callbackData.setResult(temp);
                                    call.onResultCallback(callbackData);
                                }
                                percent = temp;
                            }

                            if(percent == 100) {
                                // At 100 the entry is removed, so there is no separate completion
                                // callback, later -3 reports find nothing, and a new upgrade may
                                // start.
                                callbacks.remove(IDeviceManager.METHOD_UPGRADE);
                            }
                        }
                        // Closes the caller's stream; imageStream is an in-memory copy.
                        inputStream.close();
                        SdkLog.log(TAG+" upgradeDevice remain:"+remain);
                        if(remain>0){//失败
                            resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
                        }
                    } catch (Exception e) {
                        // An exception here reports -3 and removes the METHOD_UPGRADE entry.
                        e.printStackTrace();
                        SdkLog.log(TAG+" upgradeDevice exception:"+e.getMessage());
                        resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
                    }
                } else {
                    resultCallback(IDeviceManager.METHOD_UPGRADE, (short) -3, null);
                }
            }
        }.start();

    }

    /**
     * 数据下载
     * @param start
     * @param end
     * @param callback
     */
    public void historyDownload(int start, int end, IResultCallback<List<HistoryData>> callback) {
        if(callbacks.containsKey(IMonitorManager.METHOD_SYNC_DATA)) {
            return;
        }
        callbacks.put(IMonitorManager.METHOD_SYNC_DATA, callback);
        // No timeout is passed; the entry waits until the manager reports METHOD_SYNC_DATA.
        sleepDotMgr.downHistory(start, end);
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Pending callbacks are not cleared here; only a pending login is failed, when DISCONNECT
        // arrives.
        sleepDotMgr.disconnect();
    }

    /**
     * 返回命令执行结果
     * @param method
     * @param status
     * @param result
     */
    private synchronized void resultCallback(short method, short status, Object result){
        // Removing before invoking means each callback fires once and may start a new call with
        // the same id; synchronized serializes this with the other overload.
        IResultCallback call = callbacks.remove(method);
        if(call != null) {
            CallbackData callbackData = new CallbackData();
            callbackData.setStatus(status);
            callbackData.setResult(result);
            call.onResultCallback(callbackData);
        }
    }

    /**
     * 返回状态
     * @param data
     */
    private synchronized void resultCallback(CallbackData data) {
        // The entry is looked up by the data's callback type; a type with no pending entry is
        // ignored.
        IResultCallback call = callbacks.remove(data.getCallbackType());
        if(call != null) {
            call.onResultCallback(data);
        }
    }
}
