package com.bioland;

import android.content.Context;

import com.bioland.interFace.IBleConnectStatusListener;
import com.bioland.interFace.IBleIndicateListener;
import com.bioland.interFace.IBleWriteListener;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.model.BleGattProfile;

import java.util.UUID;

/**
 * Stand-in for the Bioland blood pressure SDK's (no registry serves it) Bluetooth manager, on the BluetoothKit
 * client (itself on the Android Bluetooth API): connect by address, indications on a characteristic, writes.
 * It passes the meter's frames on as they come; the driver reads them (frames start 0x55, [1] length,
 * [2] kind: 0x02 live cuff pressure, 0x03 a stored result: [3..8] yy MM dd HH mm ss, [9..10] systolic
 * little-endian, [11] diastolic, [12] pulse, [13] checksum). A lost link is reported once as onDisConnected.
 */
public class ZBleManager {

    private static ZBleManager instance;
    private BluetoothClient client;

    public static synchronized ZBleManager getInstance() {
        if (instance == null) {
            instance = new ZBleManager();
        }
        return instance;
    }

    public void initBle(Context context) {
        if (client == null) {
            client = new BluetoothClient(context);
        }
    }

    public void connect(final String mac, final IBleConnectStatusListener listener) {
        listener.onStartConnect();
        client.registerConnectStatusListener(mac, new BluetoothClient.ConnectStatusListener() {
            @Override
            public void onConnectStatusChanged(String address, int status) {
                if (status == BluetoothClient.STATUS_DISCONNECTED) {
                    listener.onDisConnected(address);
                }
            }
        });
        client.connect(mac, new BluetoothClient.ConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                if (code == BluetoothClient.REQUEST_SUCCESS) {
                    listener.onConnectSuccess(code, new cn.inuker.bluetooth.library.model.BleGattProfile(profile), mac);
                } else {
                    listener.onConnectFail();
                }
            }
        });
    }

    public void indicate(String mac, UUID service, UUID character, final IBleIndicateListener listener) {
        client.indicate(mac, service, character, new BluetoothClient.NotifyResponse() {
            @Override
            public void onNotify(UUID s, UUID c, byte[] value) {
                listener.onCharacteristicChanged(value);
            }

            @Override
            public void onResponse(int code) {
                if (code == BluetoothClient.REQUEST_SUCCESS) {
                    listener.onIndicateSuccess();
                } else {
                    listener.onIndicateFailure(code);
                }
            }
        });
    }

    public void write(String mac, UUID service, UUID character, byte[] data, final IBleWriteListener listener) {
        client.write(mac, service, character, data, new BluetoothClient.Response() {
            @Override
            public void onResponse(int code) {
                if (code == BluetoothClient.REQUEST_SUCCESS) {
                    listener.onWriteSuccess();
                } else {
                    listener.onWriteFailure(code);
                }
            }
        });
    }

    public void disConnectDevice(String mac) {
        if (client != null) {
            client.registerConnectStatusListener(mac, null);
            client.disconnect(mac);
        }
    }

    public void destroy(String mac) {
        disConnectDevice(mac);
    }
}
