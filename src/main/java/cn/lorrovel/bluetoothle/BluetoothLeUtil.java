/*
 * Reaches into BluetoothGatt through reflection: gattRefresh calls its hidden refresh method, and
 * getClientIf reads its mClientIf field. Each reflective handle is looked up on first use and
 * cached in a static field. Lookup and call failures are printed and swallowed, so callers get no
 * exception.
 */
package cn.lorrovel.bluetoothle;

import android.bluetooth.BluetoothGatt;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothLeUtil {
    /**
     * Client Characteristic Configuration descriptor UUID from the Bluetooth standard, the
     * descriptor written to switch notifications on or off.
     */
    public static final UUID CHARACTERISTIC_NOTIFICATION_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static Method refreshMethod;
    private static Field clientIfField;

    /**
     * Refresh gatt缓存层,请谨慎调用
     *
     * @param gatt 蓝牙GATT
     */
    public static void gattRefresh(BluetoothGatt gatt) {
        // If the lookup fails, refreshMethod stays null and each later call tries the lookup again
        // before it returns.
        final Method method = refreshMethod;
        if (method == null) {
            try {
                refreshMethod = BluetoothGatt.class.getDeclaredMethod("refresh");
                refreshMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (refreshMethod == null) {
                return;
            }
        }
        try {
            // Any failure inside refresh is only printed, so the caller gets no sign that the
            // cache was not refreshed.
            refreshMethod.invoke(gatt);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取mClientIf
     */
    public static int getClientIf(BluetoothGatt gatt) {
        final Field field = clientIfField;
        if (field == null) {
            try {
                clientIfField = BluetoothGatt.class.getDeclaredField("mClientIf");
                clientIfField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            if (clientIfField == null) {
                // -1 is the failure value, returned both when the field can't be found and when it
                // can't be read.
                return -1;
            }
        }
        try {
            return clientIfField.getInt(gatt);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
