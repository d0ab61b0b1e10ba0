/*
 * Serves as the base for device managers. It keeps connection state, address, device type and a
 * list of soft-referenced listeners; dataCallback sends them results and callbackState sends them
 * state changes. Registration, removal and both dispatch methods are synchronized on the manager,
 * and dispatch walks a copy of the list, so changes during iteration do not break it. Cleared
 * references are dropped as they are met. Static helpers match device code strings against fixed
 * regex patterns, and a shared cached thread pool is exposed for background work. Equality and
 * hash use only the simple class name.
 */
package com.pelrerex.sdk.manager;

import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.util.SdkLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DeviceManager implements IDeviceManager {

    /**
     * A single cached pool is shared by all managers; it creates threads on demand and reuses idle
     * ones.
     */
    public static ExecutorService sTheadExecutor = Executors.newCachedThreadPool();

    /**
     * The runtime subclass's simple name serves both as the log prefix and as the only field
     * equals and hashCode compare, so two managers of one subclass are equal.
     */
    protected String TAG = getClass().getSimpleName();
    protected static final short CALLBACK_TIMEOUT = 3000; //监听器回调到上层的超时时间
    protected static final byte MAX_RETRY_COUNT = 6; //最大重试次数
    /**
     * Soft references let the garbage collector clear a listener under memory pressure, so this
     * list does not keep listeners alive.
     */
    protected final ArrayList<SoftReference<IBaseCallback>> mCallbacks = new ArrayList<SoftReference<IBaseCallback>>();
    public ConnectType mConnectType = ConnectType.BLE; //默认是 BLE连接

    protected String address;
    protected DeviceType deviceType;

    protected CONNECTION_STATE mConnectionState = CONNECTION_STATE.DISCONNECT;

    public enum ConnectType {
        BLE,
        TCP
    }

    @Override
    public CONNECTION_STATE getConnectionState() {
        return mConnectionState;
    }

    public String getAddress() {
        return address;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    @Override
    public boolean isConnected() {
        return getConnectionState() == CONNECTION_STATE.CONNECTED;
    }

    public boolean checkCallbackDataStatus(CallbackData callbackData) {
        return (callbackData != null && callbackData.isSuccess());
    }

    /**
     * Prunes cleared entries and removes any entry holding this same instance, then appends it. A
     * listener therefore appears at most once and moves to the end of the dispatch order.
     */
    @Override
    public synchronized void registCallBack(IBaseCallback callBack) {
        if (callBack == null)
            return;
        SoftReference<IBaseCallback> reSoftReference = new SoftReference<IBaseCallback>(callBack);
        Iterator<SoftReference<IBaseCallback>> iterator = mCallbacks.iterator();
        while (iterator.hasNext()) {
            SoftReference<IBaseCallback> softReference = iterator.next();
            if (softReference.get() == null) {
                iterator.remove();
            } else if (callBack == softReference.get()) {
                iterator.remove();
            }
        }
        mCallbacks.add(reSoftReference);
    }

    @Override
    public synchronized void unRegistCallBack(IBaseCallback callBack) {
        if (callBack == null)
            return;

        Iterator<SoftReference<IBaseCallback>> iterator = mCallbacks.iterator();
        while (iterator.hasNext()) {
            SoftReference<IBaseCallback> softReference = iterator.next();
            if (callBack.equals(softReference.get())) {
                iterator.remove();
            }
        }
    }

    /**
     * Listeners run on the calling thread while the manager lock is held, in list order; a cleared
     * entry is removed from the real list while the copy is being iterated.
     */
    public synchronized void dataCallback(CallbackData callbackData) {
        if (mCallbacks.size() > 0) {
            Iterator<SoftReference<IBaseCallback>> iterator = new ArrayList<SoftReference<IBaseCallback>>(mCallbacks).iterator();
            while (iterator.hasNext()) {
                SoftReference<IBaseCallback> softReference = iterator.next();
                IBaseCallback callBack = softReference.get();
                if (callBack == null) {
                    mCallbacks.remove(softReference);
                } else {
                    callBack.onResultCallback(callbackData);
                }
            }
        }
    }

    /**
     * The new state is stored before anyone is notified, so listeners that call getConnectionState
     * see the new value.
     */
    protected synchronized void callbackState(CONNECTION_STATE newConnectionState) {
        SdkLog.log(TAG + " callbackState state1:" + (mConnectionState) + ",state2:" + newConnectionState
                + ",size:" + mCallbacks.size());
        mConnectionState = newConnectionState;
        if (mCallbacks.size() > 0) {
            for (SoftReference<IBaseCallback> softReference : new ArrayList<SoftReference<IBaseCallback>>(mCallbacks)) {
                if (softReference.get() != null) {
                    softReference.get().onStateChanged(this, newConnectionState);
                }
            }
        }
    }

    /**
     * 判断是否是Z1 特征码
     */
    public static boolean checkRestOnZ1(String deviceCode) {
        if (deviceCode == null) {
            return false;
        }
        // Requires "Z1-" followed by exactly ten letters or digits: "Z1-AB12CD34EF" matches, while
        // "Z1-AB12" does not.
        Pattern pattern = Pattern.compile("^(Z1-)[0-9a-zA-Z]{10}$");
        Matcher m = pattern.matcher(deviceCode);
        return m.matches();
    }

    /**
     * 判断是否是Z2 特征码
     */
    public static boolean checkRestOnZ2(String deviceCode) {
        if (deviceCode == null) {
            return false;
        }
        Pattern pattern = Pattern.compile("^(Z2-)[0-9a-zA-Z]{10}$");
        Matcher m = pattern.matcher(deviceCode);
        return m.matches();
    }

    /**
     * 判断是否是Z4 特征码
     */
    public static boolean checkRestOnZ400(String deviceCode) {
        if (deviceCode == null) {
            return false;
        }
        Pattern pattern = Pattern.compile("^(Z4-)[0-9a-zA-Z]{10}$");
        Matcher m = pattern.matcher(deviceCode);
        return m.matches();
    }

    /**
     * 判断是否是Z4 特征码
     */
    public static boolean checkRestOnZ400T(String deviceCode) {
        if (deviceCode == null) {
            return false;
        }
        // Unlike the Z4 check above, the eleven trailing characters may include hyphens, so every
        // "Z4-" code that passes checkRestOnZ400 also passes here.
        Pattern pattern = Pattern.compile("^(Z4)[-0-9a-zA-Z]{11}$");
        Matcher m = pattern.matcher(deviceCode);
        return m.matches();
    }

    /**
     * 判断是否是Z1~Z9 特征码
     */
    public static boolean checkRestOn(String deviceCode) {
        if (deviceCode == null) {
            return false;
        }
        // Accepts any digit 1 to 9 after Z, so it covers the Z1, Z2 and Z4 forms above.
        Pattern pattern = Pattern.compile("^(Z[1-9]-)[0-9a-zA-Z]{10}$");
        Matcher m = pattern.matcher(deviceCode);
        return m.matches();
    }

    /**
     * 判断是否是P 特征码
     */
    public static boolean checkPillow(String deviceCode) {
        if (deviceCode == null) {
            return false;
        }

        // Requires "P" followed by twelve letters, digits or hyphens.
        Pattern pattern = Pattern.compile("^(P)[-0-9a-zA-Z]{12}$");
        Matcher m = pattern.matcher(deviceCode);
        return m.matches();
    }

    /**
     * 判断是否是B1~B9 特征码
     */
    public static boolean checkSleepDot(String deviceCode) {
        if (deviceCode == null) {
            return false;
        }
        Pattern pattern = Pattern.compile("^(B[1-9]-)[0-9a-zA-Z]{10}$");
        Matcher m = pattern.matcher(deviceCode);
        return m.matches();
    }

    /**
     * 判断是否是B502特征码
     */
    public static boolean checkSleepDot502(String deviceCode) {
        if (deviceCode == null) {
            return false;
        }
        // The prefix "B5-02" is literal, hyphen included, and must be followed by exactly eight
        // letters or digits.
        Pattern pattern = Pattern.compile("^(B5-02)[0-9a-zA-Z]{8}$");
        Matcher m = pattern.matcher(deviceCode);
        return m.matches();
    }

    /**
     * 判断是否是B502T特征码
     */
    public static boolean checkSleepDot502T(String deviceCode) {
        if (deviceCode == null) {
            return false;
        }
        Pattern pattern = Pattern.compile("^(B502T)[0-9a-zA-Z]{8}$");
        Matcher m = pattern.matcher(deviceCode);
        return m.matches();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DeviceManager that = (DeviceManager) o;

        return TAG != null ? TAG.equals(that.TAG) : that.TAG == null;
    }

    @Override
    public int hashCode() {
        return TAG != null ? TAG.hashCode() : 0;
    }

    @Override
    public String toString() {
        return TAG + " connS:" + getConnectionState();
    }

}
