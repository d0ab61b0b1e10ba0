package cn.lorrovel.bluetoothle.connector;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.lorrovel.bluetoothle.BluetoothLeApp;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Shared set-up of the BLE library's tests: an enabled LE adapter, BluetoothLeApp initialised anew
 * (its state is static and outlives a test), and a pump that runs the main looper until a condition holds.
 */
public final class LorrovelFixture {

    private LorrovelFixture() {
    }

    private static int devices;

    /**
     * A device address not used before in this JVM: connectors are cached by address across tests.
     */
    public static String nextAddress() {
        devices++;
        // Shift binds tighter than &, so this is (devices >> 8) & 0xFF: the 300th call gives
        // C0:00:00:00:01:2C. After 65535 calls the addresses repeat.
        return String.format("C0:00:00:00:%02X:%02X", devices >> 8 & 0xFF, devices & 0xFF);
    }

    public static void initBluetooth() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Both fields are static and survive the previous test. initialized must be false or
        // init() returns without doing anything, and deviceScanner must be null so a new scanner
        // is built for this test's adapter.
        for (String name : new String[]{"initialized", "deviceScanner"}) {
            Field field = BluetoothLeApp.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("initialized") ? (Object) false : null);
        }
        BluetoothLeApp.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the main looper in 50 ms steps (background threads get real time between steps) until the
     * condition holds; fails after 20 s.
     */
    public static void pumpUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The looper advance is virtual; this real sleep is what gives background threads
            // their time.
            Thread.sleep(5);
        }
    }
}
