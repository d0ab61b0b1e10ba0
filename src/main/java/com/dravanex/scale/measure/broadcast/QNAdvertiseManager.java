/*
 * Singleton that advertises a non-connectable BLE service UUID built from the scale MAC, model and
 * unit. advertise stops any earlier advertisement, builds a 32-hex-digit string, splits it into
 * UUID form and starts advertising. The start result arrives later through advertiseCallback and
 * goes to the AdvertiseStatusCallback set by the latest getInstance call.
 */
package com.dravanex.scale.measure.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;

import com.dravanex.scale.constant.BroadcastConst;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;

/**
 * 手机发广播告诉广播秤显示的单位。广播的服务UUID为
 * "fefe" + 秤MAC(12位) + 内部型号(4位) + 单位(2位) + "0000000000"。再次广播时换成新的数据。
 */
public class QNAdvertiseManager {

    private static final QNAdvertiseManager instance = new QNAdvertiseManager();

    private AdvertiseStatusCallback statusCallback;
    private BluetoothLeAdvertiser advertiser;

    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            if (statusCallback != null) {
                statusCallback.onStartSuccess();
            }
        }

        @Override
        public void onStartFailure(int errorCode) {
            if (statusCallback != null) {
                statusCallback.onStartFailure();
            }
        }
    };

    /**
     * Each call replaces the stored callback, so only the most recent caller gets results.
     */
    public static QNAdvertiseManager getInstance(AdvertiseStatusCallback callback) {
        instance.statusCallback = callback;
        return instance;
    }

    public boolean advertise(Context context, String mac, String modelId, int unit) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing or disabled adapter, or no LE advertiser, returns false before any running
        // advertisement is touched.
        BluetoothLeAdvertiser leAdvertiser = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeAdvertiser();
        if (leAdvertiser == null) {
            return false;
        }
        stop(context);
        // The unit becomes two lowercase hex digits, so 3 becomes "03" and 26 becomes "1a". mac
        // must yield 12 hex digits and modelId 4, for 32 in total.
        String hex = (BroadcastConst.ADVERTISE_SCAN_DATA_UUID_PREFIX + mac.replace(":", "") + modelId
                + String.format("%02x", unit & 0xFF) + BroadcastConst.ADVERTISE_SCAN_DATA_UUID_SUFFIX).toLowerCase();
        // Input shorter than 32 characters throws StringIndexOutOfBoundsException, and characters
        // past 32 are dropped.
        String uuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20, 32);
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(false)
                .build();
        AdvertiseData data = new AdvertiseData.Builder().addServiceUuid(ParcelUuid.fromString(uuid)).build();
        // Returning true means only that the request was made; success or failure arrives on
        // advertiseCallback.
        leAdvertiser.startAdvertising(settings, data, advertiseCallback);
        advertiser = leAdvertiser;
        return true;
    }

    public boolean stop(Context context) {
        if (advertiser != null) {
            advertiser.stopAdvertising(advertiseCallback);
            advertiser = null;
        }
        // Always returns true; when nothing is running it does nothing.
        return true;
    }
}
