/*
 * Keeps process-wide Bluetooth state in static fields. init must run once with the Application
 * first, since most accessors call isInited and throw otherwise. init resolves the
 * BluetoothManager and adapter, decides whether Bluetooth and BLE are supported, and, when BLE is
 * usable, registers a BluetoothStateReceiver for adapter state changes. getDeviceScanner lazily
 * builds one shared DeviceScanner, and restartBluetooth raises the restarting flag that
 * DeviceConnector reads before it retries.
 */
package cn.lorrovel.bluetoothle;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import cn.lorrovel.bluetoothle.scanner.DeviceScanner;

public class BluetoothLeApp {
    /**
     * Null when the system has no BluetoothManager; package-visible so other classes in this
     * package can use it.
     */
    static BluetoothAdapter bluetoothAdapter;
    /**
     * Set by restartBluetooth; package-visible so other classes in this package can read or reset
     * it, and volatile so every thread that calls isRestarting sees the write.
     */
    static volatile boolean restarting = false;
    private static boolean debugEnabled = false;
    private static boolean initialized = false;
    private static Context context;
    private static BluetoothManager bluetoothManager;
    private static boolean bluetoothSupported = false;
    private static boolean bleSupported = false;
    private static volatile DeviceScanner deviceScanner;
    private static final String TAG = "BLE App";

    /**
     * Does nothing when BLE is unsupported or the adapter is already on; otherwise it opens the
     * system enable prompt, whose result comes back to the activity under requestCode.
     */
    public static void askUserToEnableBluetoothIfNeeded(Activity activity, int requestCode) {
        isInited();
        if (BluetoothLeApp.isBluetoothLeSupported() && !bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, requestCode);
        }
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        isInited();
        return bluetoothAdapter;
    }

    public static BluetoothManager getBluetoothManager() {
        isInited();
        return bluetoothManager;
    }

    public static Context getContext() {
        isInited();
        return context;
    }

    /**
     * DeviceScanner只创建一个
     */
    public static DeviceScanner getDeviceScanner() {
        // Returns null when BLE is unsupported, so callers such as AutoDeviceConnector must cope
        // with a missing scanner.
        if (!BluetoothLeApp.isBluetoothLeSupported()) {
            return null;
        }
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check inside the lock keeps two threads from each creating a scanner.
        if (deviceScanner == null) {
            synchronized (BluetoothLeApp.class) {
                if (deviceScanner == null) {
                    deviceScanner = DeviceScanner.newInstance(context);
                }
            }
        }
        return deviceScanner;
    }

    public static void init(Application application) {
        // A second call is ignored, so the Application passed first stays in use.
        if (initialized) {
            return;
        }
        context = application;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager.");
            bluetoothAdapter = null;
            bluetoothSupported = false;
            bleSupported = false;
        } else {
            bluetoothAdapter = bluetoothManager.getAdapter();
            // An adapter that reports an empty address counts as having no Bluetooth, even though
            // the adapter object exists.
            bluetoothSupported = bluetoothAdapter != null && !TextUtils.isEmpty(bluetoothAdapter.getAddress());
            bleSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
        // Must be set before the support check below, because isBluetoothLeSupported calls
        // isInited and would throw otherwise.
        initialized = true;
        if (BluetoothLeApp.isBluetoothLeSupported()) {
            // Registered on the Application context, so the receiver lasts as long as the process.
            context.registerReceiver(new BluetoothStateReceiver(), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    public static boolean isBluetoothLeSupported() {
        isInited();
        // Both the adapter check and the system BLE feature must pass.
        return bluetoothSupported && bleSupported;
    }

    public static boolean isBluetoothOn() {
        isInited();
        // Safe when the adapter is null; it then reports Bluetooth as off.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public static boolean isBluetoothSupported() {
        isInited();
        return bluetoothSupported;
    }

    public static boolean isDebugEnable() {
        return debugEnabled;
    }

    public static void isInited() {
        if (!initialized) {
            // Any accessor that calls this throws until init has run.
            throw new IllegalArgumentException("Please init BluetoothLeApp in  <Your>Application class");
        }
    }

    public static boolean isRestarting() {
        return restarting;
    }

    public static void restartBluetooth() {
        // The flag is raised before disable, so state changes caused by the shutdown already see
        // it, and DeviceConnector then reports UNSTABLE_ERROR instead of retrying.
        restarting = true;
        bluetoothAdapter.disable();
    }

    public static void setDebugEnable(boolean enable) {
        debugEnabled = enable;
    }
}
