/*
 * Pairs and connects Bluetooth devices through one lazily created shared instance. The constructor
 * asks the default adapter for a profile proxy of type 4, and the ServiceListener stores that
 * proxy once the service connects; until then connect returns without doing anything.
 * pariOrConected picks pair for unbonded devices and connect for bonded ones, either for a device
 * it is given or for the first GATT-connected device. removeBond removes the bond of each bonded
 * device that reports itself connected.
 */
package com.solmeza.multi.mode;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmeza.multi.util.DebugLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

public class PariModel {
    private static PariModel pariModel;

    private Context context;

    private BluetoothProfile mBluetoothProfile;


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    };

    private BluetoothProfile.ServiceListener mListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int type, BluetoothProfile profile) {

            DebugLog.i("mConnectListener onServiceConnected");
            // 4：输入设备(HID)配置文件
            if (type == 4) {
                try {
                    // The proxy only arrives here, after the asynchronous service connection,
                    // which is why connect checks it for null first.
                    mBluetoothProfile = profile;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(int type) {
            DebugLog.i("mConnectListener onServiceConnected");
        }
    };


    /**
     * Creates the instance on the first call only; later calls return it and ignore their Context
     * argument, so the first Context is kept for the instance's lifetime.
     */
    public static PariModel getInstance(Context context) {
        if (pariModel == null) {
            pariModel = new PariModel(context);
        }
        return pariModel;
    }


    /**
     * Returns null until getInstance(Context) has run at least once.
     */
    public static PariModel getInstance() {
        return pariModel;
    }


    private PariModel(Context context) {
        this.context = context;
        try {
            // getProfileProxy returns before the listener fires, so mBluetoothProfile stays null
            // for a while after construction; any exception, such as a NullPointerException on a
            // device with no adapter, is only printed.
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, mListener, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放资源
     **/
    public void closeResource(Context context) {
    }


    public void pariOrConected(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            DebugLog.d("device is nullllllllllllllllllllllll");
            return;
        }


        // A device in BOND_BONDING matches neither branch, so a pairing already under way is left
        // alone.
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            //没有配对
            pair(bluetoothDevice);
        } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            connect(bluetoothDevice);
        }
    }

    public void pariOrConected() {

        // Unlike the overload, this version finds the device itself by taking the first entry of
        // the system's GATT connected-devices list.
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager == null) {

            return;
        }

        List<BluetoothDevice> deviceList = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        if (deviceList == null) {

            return;
        }
        // No GATT link means there is no device to pair or connect, so the method returns quietly.
        if (deviceList.isEmpty()) {
            return;
        }

        BluetoothDevice bluetoothDevice = deviceList.get(0);

        if (bluetoothDevice == null) {
            DebugLog.d("device is nullllllllllllllllllllllll");
            return;
        }


        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            //没有配对
            pair(bluetoothDevice);
        } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            connect(bluetoothDevice);
        }
    }


    /**
     * 与设备配对
     */
    @SuppressLint("NewApi")
    public void pair(BluetoothDevice device) {

        DebugLog.i("pair device:" + device);

        try {
            int state = device.getBondState();

            printlDeviceState(state);

            // The state is checked again so a device bonded since the caller's check is not bonded
            // twice; createBond only starts pairing, and its boolean says whether the request was
            // accepted, not whether pairing succeeded.
            if (state == BluetoothDevice.BOND_NONE) {

                boolean accepted = device.createBond();
                DebugLog.d("device.createBond():" + accepted);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 连接设备
     */

    public void connect(BluetoothDevice device) {

        DebugLog.i("connect device:" + device);

        if (mBluetoothProfile == null) {
            return;
        }
        try {
            // connect is looked up by reflection on the proxy's runtime class; a missing method or
            // a failed invoke is caught and printed, so callers get no sign of failure.
            Method connect = mBluetoothProfile.getClass().getMethod("connect",
                    BluetoothDevice.class);
            connect.invoke(mBluetoothProfile, device);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /* ----------------------------------------------------------------------------------------- */

    /**
     * 删除配对设备
     */
    public boolean removeBond() {

        DebugLog.d("removeBond");

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager == null) {

            return false;
        }
        // Returns true once the bonded set has been read, even if the loop below stops early;
        // false only when the manager or set is missing or reading the adapter throws.
        try {
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

            Set<BluetoothDevice> bluetoothDeviceSet = bluetoothAdapter.getBondedDevices();
            if (bluetoothDeviceSet == null) {
                return false;
            }

            DebugLog.d("bluetoothDeviceSet:" + bluetoothDeviceSet.size());

            // The catch wraps the whole loop, so an exception on one device skips every device
            // after it.
            try {
                //判断是否在连接状态
                for (BluetoothDevice bt : bluetoothDeviceSet) {

                    // isConnected and removeBond are reached by reflection; bonded devices that
                    // are not connected keep their bond.
                    boolean connect = (boolean) bt.getClass().getMethod("isConnected").invoke(bt);

                    DebugLog.d(bt.getAddress() + "," + connect);
                    if (connect) {
                        Method removeBondMethod = bt.getClass().getMethod("removeBond");
                        removeBondMethod.invoke(bt);
                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Logs a label for each of the three bond states; any other value logs nothing.
     */
    private void printlDeviceState(int state) {
        switch (state) {
            case BluetoothDevice.BOND_NONE:
                DebugLog.d("未绑定......");
                break;
            case BluetoothDevice.BOND_BONDING:
                DebugLog.d("绑定中......");
                break;
            case BluetoothDevice.BOND_BONDED:
                DebugLog.d("已绑定。。。。");
                break;
        }
    }
}
