package com.sinocare.handler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.sinocare.Impl.SC_BlueToothCallBack;
import com.sinocare.Impl.SC_BlueToothSearchCallBack;
import com.sinocare.Impl.SC_CurrentDataCallBack;
import com.sinocare.domain.BloodSugarData;
import com.sinocare.domain.BlueToothInfo;
import com.sinocare.protocols.ProtocolVersion;

import java.util.Calendar;
import java.util.UUID;

/**
 * Stand-in for the Sinocare glucose meter SDK's (com.sinocare; no registry serves it) main handler, on the
 * Android Bluetooth LE API (through the BluetoothKit client): search, connect, the handshake, the meter's frames
 * into BloodSugarData and state callbacks, the SDK's broadcasts (SN_mainhandler.ACTION_SN_CONNECTION_STATE_CHANGED,
 * ACTION_SN_ERROR_STATE with EXTRA_ERROR_STATUS, ACTION_SN_MC_STATE with EXTRA_MC_STATUS).
 * <p>The meter: service 0000ffe0-..., characteristic 0000ffe1-... (the app writes and the meter notifies on it).
 * Frame layout, both ways: 53 4E ("SN"), n, cmd, n-1 data bytes, check (XOR of n, cmd and the data).
 * App to meter: 01 [protocol version] the handshake, once notifications are on.
 * Meter to app: 01 [00 accepted / other refused] handshake answer (onConnectFeedBack 16, or 17 with the error
 * 16 "authentication failed" broadcast and the link closed); 02 [state] meter state (onStatusChange);
 * 03 [yy][MM][dd][HH][mm][glucose x10 hi][lo][temperature x10 hi][lo] a new result (onReceiveSucess);
 * 04 the same layout for a stored result (onReceiveSyncData); 05 [code] a meter error (E-1 1, E-2 2, HI 17,
 * LO 18...) broadcast. A frame with a wrong check is dropped.
 */
public class SN_MainHandler {

    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTER = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final String ACTION_CONNECTION = "SN_mainhandler.ACTION_SN_CONNECTION_STATE_CHANGED";
    public static final String ACTION_ERROR = "SN_mainhandler.ACTION_SN_ERROR_STATE";
    public static final String ACTION_MC = "SN_mainhandler.ACTION_SN_MC_STATE";
    public static final int CONNECT_OK = 16;
    public static final int CONNECT_REFUSED = 17;
    private static final int IDLE = 0, CONNECTING = 1, CONNECTED = 2, DISCONNECTING = 3;

    private static SN_MainHandler instance;
    private final Context context;
    private final BluetoothClient client;
    private SC_CurrentDataCallBack<BloodSugarData> dataCallBack;
    private boolean searching;
    private int state = IDLE;
    private String mac;

    private SN_MainHandler(Context context) {
        this.context = context.getApplicationContext();
        client = new BluetoothClient(this.context);
    }

    public static synchronized SN_MainHandler getBlueToothInstance(Context context) {
        if (instance == null) {
            instance = new SN_MainHandler(context);
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void registerReceiveBloodSugarData(SC_CurrentDataCallBack callBack) {
        dataCallBack = callBack;
    }

    public void searchBlueToothDevice(final SC_BlueToothSearchCallBack<BlueToothInfo> callBack) {
        searching = true;
        client.search(10000, new SearchResponse() {
            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                callBack.onBlueToothSeaching(new BlueToothInfo(device.device, device.rssi));
            }

            @Override
            public void onSearchStopped() {
                searching = false;
            }

            @Override
            public void onSearchCanceled() {
                searching = false;
            }
        });
    }

    public boolean isSearching() {
        return searching;
    }

    public void cancelSearch() {
        client.stopSearch();
    }

    public void connectBlueTooth(BluetoothDevice device, final SC_BlueToothCallBack callBack, final ProtocolVersion version) {
        if (state != IDLE) {
            return;
        }
        if (searching) {
            client.stopSearch();
        }
        mac = device.getAddress();
        state(CONNECTING);
        client.registerConnectStatusListener(mac, new BluetoothClient.ConnectStatusListener() {
            @Override
            public void onConnectStatusChanged(String address, int status) {
                if (status == BluetoothClient.STATUS_DISCONNECTED) {
                    state(IDLE);
                }
            }
        });
        client.connect(mac, new BluetoothClient.ConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                if (code != BluetoothClient.REQUEST_SUCCESS) {
                    state(IDLE);
                    callBack.onConnectFeedBack(CONNECT_REFUSED);
                    return;
                }
                client.notify(mac, SERVICE, CHARACTER, new BluetoothClient.NotifyResponse() {
                    @Override
                    public void onNotify(UUID service, UUID character, byte[] value) {
                        frame(value, callBack);
                    }

                    @Override
                    public void onResponse(int code) {
                        if (code == BluetoothClient.REQUEST_SUCCESS) {
                            client.write(mac, SERVICE, CHARACTER, frame(0x01, (byte) version.getCode()), null);
                        } else {
                            disconnectDevice();
                            callBack.onConnectFeedBack(CONNECT_REFUSED);
                        }
                    }
                });
            }
        });
    }

    public void disconnectDevice() {
        if (mac != null && state != IDLE) {
            state(DISCONNECTING);
            client.registerConnectStatusListener(mac, null);
            client.disconnect(mac);
            state(IDLE);
        }
    }

    public boolean isUnSupport() {
        return BluetoothAdapter.getDefaultAdapter() == null
                || !context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isIdleState() {
        return state == IDLE;
    }

    public boolean isDisconnecting() {
        return state == DISCONNECTING;
    }

    private void state(int newState) {
        if (state != newState) {
            state = newState;
            context.sendBroadcast(new Intent(ACTION_CONNECTION));
        }
    }

    private static byte[] frame(int cmd, byte... data) {
        byte[] f = new byte[5 + data.length];
        f[0] = 0x53;
        f[1] = 0x4E;
        f[2] = (byte) (data.length + 1);
        f[3] = (byte) cmd;
        System.arraycopy(data, 0, f, 4, data.length);
        int check = 0;
        for (int i = 2; i < f.length - 1; i++) {
            check ^= f[i];
        }
        f[f.length - 1] = (byte) check;
        return f;
    }

    private void frame(byte[] f, SC_BlueToothCallBack callBack) {
        if (f.length < 5 || f[0] != 0x53 || f[1] != 0x4E || f.length < (f[2] & 0xff) + 4) {
            return;
        }
        int n = f[2] & 0xff;
        int check = 0;
        for (int i = 2; i < 3 + n; i++) {
            check ^= f[i];
        }
        if ((byte) check != f[3 + n]) {
            return;
        }
        int cmd = f[3] & 0xff;
        if (cmd == 0x01 && n >= 2) {
            if (f[4] == 0) {
                state(CONNECTED);
                callBack.onConnectFeedBack(CONNECT_OK);
            } else {
                error(16);
                disconnectDevice();
                callBack.onConnectFeedBack(CONNECT_REFUSED);
            }
        } else if (cmd == 0x02 && n >= 2) {
            context.sendBroadcast(new Intent(ACTION_MC).putExtra("EXTRA_MC_STATUS", f[4] & 0xff));
            if (dataCallBack != null) {
                dataCallBack.onStatusChange(f[4] & 0xff);
            }
        } else if ((cmd == 0x03 || cmd == 0x04) && n >= 10 && dataCallBack != null) {
            Calendar when = Calendar.getInstance();
            when.set(2000 + (f[4] & 0xff), (f[5] & 0xff) - 1, f[6] & 0xff, f[7] & 0xff, f[8] & 0xff, 0);
            float value = (((f[9] & 0xff) << 8) | (f[10] & 0xff)) / 10f;
            float temperature = (((f[11] & 0xff) << 8) | (f[12] & 0xff)) / 10f;
            BloodSugarData data = new BloodSugarData(value, when.getTime(), temperature);
            if (cmd == 0x03) {
                dataCallBack.onReceiveSucess(data);
            } else {
                dataCallBack.onReceiveSyncData(data);
            }
        } else if (cmd == 0x05 && n >= 2) {
            error(f[4] & 0xff);
        }
    }

    private void error(int code) {
        context.sendBroadcast(new Intent(ACTION_ERROR).putExtra("EXTRA_ERROR_STATUS", code));
    }
}
