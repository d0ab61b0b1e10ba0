/*
 * Finds the glucose meter by its advertised service and connects over GATT. It then enables
 * notifications on the data characteristic and turns each notification into progress and records
 * on the current DiebetesPlus. scan blocks its caller on the DiebetesPlus lock until the meter is
 * connected, close cancels, or time runs out; scan match, connection, service discovery and
 * descriptor write lead to connected, which signals scanReady. GATT callbacks are reposted onto
 * the service's own HandlerThread, so they run in order on one thread. Every callback checks the
 * volatile current field, and acts only when current's GATT matches its own.
 */
package com.telnovan.diebetes;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;
import android.util.Log;

import com.telnovan.config.FeatureFlags;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 糖+血糖仪服务：扫描广播血糖服务的设备并连接，返回 DiebetesPlus；解析血糖仪的通知（写入{0x05}后发出）：
 * <ul>
 * <li>[0x05][总条数高][总条数低]</li>
 * <li>每条记录 [0x06][年-2000][月][日][时][分][血糖高][血糖低]，血糖单位0.01 mmol/L</li>
 * </ul>
 * 收齐后进度为 READING_FINISHED 并唤醒 readData。GATT回调在服务自己的线程上处理。
 */
public class DiebetesPlusService {

    private static final String TAG = "DiebetesPlusService";
    static final UUID SERVICE_UUID = UUID.fromString("6ed025d2-622e-4b18-a14c-12999af2e0a0");
    static final UUID DATA_UUID = UUID.fromString("82d669f4-3b55-4b00-9241-7cb2c33b13b6");
    /**
     * This is the standard Client Characteristic Configuration descriptor; writing the enable
     * value to it turns on notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** 扫描并连接的最长时间(秒) */
    private static final int SCAN_TIME = 30;

    private Context context;
    private BluetoothAdapter adapter;
    /**
     * Created once in init on its own HandlerThread and reused by later init calls.
     */
    private Handler callbackHandler;
    /**
     * volatile because scan writes it on the caller's thread while the scan callback and the
     * handler thread read it.
     */
    private volatile DiebetesPlus current;
    /**
     * Set by the scan callback to the last matched device and read by getMac and getModel; a
     * failed scan leaves it as it was.
     */
    private BluetoothDevice device;
    /**
     * Earlier DiebetesPlus objects replaced by a new scan, kept until closeOldConnectedDevices
     * closes their GATT; guarded by the list's own monitor.
     */
    private final List<DiebetesPlus> oldDevices = new ArrayList<>();
    /**
     * Set by close to cancel a waiting scan; while it is set, a disconnect is not recorded as a
     * lost connection.
     */
    private final AtomicBoolean tryCloseBlueTooth = new AtomicBoolean(false);

    public void init(Context context) throws DiebetesPlusException {
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        // A disabled adapter also fails init, and init can be called again once Bluetooth is
        // switched on.
        if (adapter == null || !adapter.isEnabled()) {
            throw new DiebetesPlusException(DiebetesServiceExceptionCode.BLUETOOTH_NOT_AVAILABLE, "蓝牙不可用");
        }
        // Only the first successful init starts the thread; later calls keep the same handler.
        if (callbackHandler == null) {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            callbackHandler = new Handler(thread.getLooper());
        }
    }

    /**
     * 扫描并连接血糖仪，最多等待SCAN_TIME秒
     */
    public DiebetesPlus scan() throws DiebetesPlusException {
        if (adapter == null) {
            throw new DiebetesPlusException(DiebetesServiceExceptionCode.NOT_INITIALIZED, "请先init");
        }
        DiebetesPlus plus = new DiebetesPlus(this);
        // The previous device is parked before current is replaced, so its connection stays open
        // until closeOldConnectedDevices runs.
        synchronized (oldDevices) {
            if (current != null) {
                oldDevices.add(current);
            }
        }
        // Clears any cancel left over from an earlier close, so it cannot end this scan at once.
        tryCloseBlueTooth.set(false);
        // The lock is held from before current is set until await releases it. A signal from
        // connected or close therefore blocks until the wait has begun and cannot be missed.
        plus.lock.lock();
        try {
            current = plus;
            adapter.startLeScan(scanCallback);
            long end = System.currentTimeMillis() + SCAN_TIME * 1000L;
            // Loops because await can wake early, and each pass waits only for the time left; for
            // example, 12 s after the start it waits at most 18 s more.
            while (!plus.isConnected && !tryCloseBlueTooth.get() && System.currentTimeMillis() < end) {
                plus.scanReady.await(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early. The interrupt flag is restored, and the scan then
            // fails as not found unless it was already connected.
            Thread.currentThread().interrupt();
        } finally {
            plus.lock.unlock();
            adapter.stopLeScan(scanCallback);
        }
        // Covers timeout, close and interrupt alike. setGatt(null) detaches any GATT started in
        // that time, so callbacks from a late connection no longer match this plus.
        if (!plus.isConnected) {
            plus.setGatt(null);
            throw new DiebetesPlusException(DiebetesServiceExceptionCode.SCAN_TIMEOUT, "没有找到血糖仪");
        }
        return plus;
    }

    /**
     * 停止扫描；已连接的 DiebetesPlus 不受影响
     */
    public void close() {
        // Only stops scanning and wakes a waiting scan call; a device that is already connected
        // keeps its GATT.
        if (adapter != null) {
            adapter.stopLeScan(scanCallback);
        }
        DiebetesPlus plus = current;
        // A connected plus is left alone, so closing after a successful scan does not set the
        // cancel flag.
        if (plus != null && !plus.isConnected) {
            tryCloseBlueTooth.set(true);
            signal(plus, plus.scanReady);
        }
    }

    /**
     * 关闭之前scan得到、已被新连接取代的设备
     */
    public void closeOldConnectedDevices() {
        // Closes each parked GATT and empties the list; the current device is never in it, because
        // scan parks only the one it replaces.
        synchronized (oldDevices) {
            for (DiebetesPlus old : oldDevices) {
                if (old.getGatt() != null) {
                    old.getGatt().close();
                }
            }
            oldDevices.clear();
        }
    }

    /**
     * Returns the live flag itself, so a caller that sets it affects the waiting scan and how a
     * disconnect is recorded.
     */
    public AtomicBoolean getTryCloseBlueTooth() {
        return tryCloseBlueTooth;
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    public String getModel() {
        return device == null ? null : device.getName();
    }

    public void writeLog() {
        // Logs only when the feature flag is on; the record count is how many records the current
        // device has parsed so far.
        if (FeatureFlags.logEnabled) {
            DiebetesPlus plus = current;
            Log.i(TAG, "mac=" + getMac() + " model=" + getModel() + " records=" + (plus == null ? 0 : plus.countNum.get()));
        }
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice found, int rssi, byte[] scanRecord) {
            // Parses the raw advertisement to read its listed service UUIDs; a device that does
            // not list the meter service is skipped.
            ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
            List<ParcelUuid> uuids = record == null ? null : record.getServiceUuids();
            DiebetesPlus plus = current;
            // A plus that already has a GATT ignores further matches, so only the first matching
            // device is connected.
            if (uuids == null || !uuids.contains(new ParcelUuid(SERVICE_UUID)) || plus == null || plus.getGatt() != null) {
                return;
            }
            // Scanning stops at the first match; autoConnect false asks for a direct connection
            // attempt.
            adapter.stopLeScan(this);
            device = found;
            plus.setGatt(found.connectGatt(context, false, gattCallback));
        }
    };

    /**
     * A condition is signalled while holding the lock it belongs to, so that lock is taken around
     * signalAll.
     */
    private static void signal(DiebetesPlus plus, java.util.concurrent.locks.Condition condition) {
        plus.lock.lock();
        try {
            condition.signalAll();
        } finally {
            plus.lock.unlock();
        }
    }

    /**
     * Reports the parsed count against the announced total; for example, 3 of 10 while reading.
     */
    private static void progress(DiebetesPlus plus, DiebetesPlusStatus phase) {
        Status status = new Status(phase);
        status.setCurrent(plus.countNum.get());
        status.setTotal(plus.getCount());
        DiebetesPlus.notifyProgress(plus, status);
    }

    private void onConnectionStateChange(BluetoothGatt gatt, int newState) {
        DiebetesPlus plus = current;
        // Callbacks from a replaced or detached GATT are ignored.
        if (plus == null || plus.getGatt() != gatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Connecting alone does not count as connected; service discovery and notification
            // setup must follow before scanReady is signalled.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            plus.isConnected = false;
            // A disconnect after close counts as intended and records no error; either way,
            // threads waiting on datasReady are woken.
            if (!tryCloseBlueTooth.get()) {
                plus.setExceptionCode(DiebetesServiceExceptionCode.CONNECTION_LOST);
                plus.setErrorMessage("血糖仪连接断开");
            }
            signal(plus, plus.datasReady);
        }
    }

    private void onServicesDiscovered(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic data = service == null ? null : service.getCharacteristic(DATA_UUID);
        BluetoothGattDescriptor config = data == null ? null : data.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // If the service, characteristic or descriptor is missing, or the write cannot be queued,
        // the device is marked connected without notifications; otherwise onDescriptorWrite
        // finishes this step.
        if (config != null) {
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (gatt.writeDescriptor(config)) {
                return;
            }
        }
        connected(gatt);
    }

    private void connected(BluetoothGatt gatt) {
        DiebetesPlus plus = current;
        // Only the GATT of the current plus can mark it connected.
        if (plus != null && plus.getGatt() == gatt) {
            plus.isConnected = true;
            signal(plus, plus.scanReady);
        }
    }

    private void onData(BluetoothGatt gatt, byte[] value) {
        DiebetesPlus plus = current;
        if (plus == null || plus.getGatt() != gatt || value == null || value.length == 0) {
            return;
        }
        if (value[0] == 0x05 && value.length >= 3) {
            // Header frame: the total is a big-endian two-byte number; for example, 0x01 0x2C
            // gives 300.
            plus.setCount((value[1] & 0xFF) << 8 | value[2] & 0xFF);
            progress(plus, DiebetesPlusStatus.READING);
        } else if (value[0] == 0x06 && value.length >= 8) {
            Calendar calendar = Calendar.getInstance();
            // clear zeroes every field, so the seconds and milliseconds that the record does not
            // carry are 0.
            calendar.clear();
            // The year byte y becomes 2000 + y, and the month byte m becomes Calendar month m - 1,
            // so month byte 1 is January.
            calendar.set(2000 + (value[1] & 0xFF), (value[2] & 0xFF) - 1, value[3] & 0xFF, value[4] & 0xFF, value[5] & 0xFF);
            // The value is big-endian; for example, bytes 0x02 0x3A give 570.
            plus.addData(new DiebetesPlusData((value[6] & 0xFF) << 8 | value[7] & 0xFF, calendar.getTime()));
            plus.countNum.incrementAndGet();
            progress(plus, DiebetesPlusStatus.READING);
        } else {
            plus.setExceptionCode(DiebetesServiceExceptionCode.DATA_ERROR);
            plus.setErrorMessage("无法识别的数据:" + value[0]);
            signal(plus, plus.datasReady);
            return;
        }
        // Reading finishes once the parsed count reaches the total, so a header announcing 0
        // records finishes at once.
        if (plus.countNum.get() >= plus.getCount()) {
            progress(plus, DiebetesPlusStatus.READING_FINISHED);
            signal(plus, plus.datasReady);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            // Each GATT callback is reposted to the service's HandlerThread, so handling leaves
            // the Binder thread and keeps arrival order.
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    DiebetesPlusService.this.onConnectionStateChange(gatt, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    DiebetesPlusService.this.onServicesDiscovered(gatt);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The descriptor write completes the connection whatever its status, so connected runs
            // even when enabling notifications failed.
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    connected(gatt);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final DiebetesPlus plus = current;
            // Only a read of the SN characteristic wakes threads waiting on readPropertyLock; the
            // value itself is left for the waiting side to read.
            if (plus == null || !DiebetesPlus.DIEBETES_PLUS_SN_UUID.equals(characteristic.getUuid())) {
                return;
            }
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    plus.readPropertyLock.lock();
                    try {
                        plus.readPropertyCondition.signalAll();
                    } finally {
                        plus.readPropertyLock.unlock();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!DATA_UUID.equals(characteristic.getUuid())) {
                return;
            }
            // The value is copied on the Binder thread because the characteristic object can hold
            // the next notification's bytes by the time the handler runs.
            final byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    onData(gatt, value);
                }
            });
        }
    };
}
