/*
 * A process-wide BleDevice singleton wraps one Device and exposes connection, OTA, status and
 * write operations through IBleDevice. initBleDevice must run first: it supplies the Device and
 * reads channel and product ids from manifest meta-data. Until then, most delegating methods log
 * an error and return, and getStatus returns null. writeData fills in the default service,
 * characteristic and write type. It then sends commands whose payload passes isSyncCmd through the
 * device's SyncCmdQueue, one at a time, and writes all other commands directly. The object also
 * holds the data and auto-connect listeners and forwards events to them through onDataCallback and
 * onAutoConnectStateChange.
 */
package com.android.mltcode.blecorelib.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.mltcode.blecorelib.bean.DeviceBean;
import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.encode.CmdManager;
import com.android.mltcode.blecorelib.encode.UIupdate;
import com.android.mltcode.blecorelib.imp.Device;
import com.android.mltcode.blecorelib.listener.BleDataListener;
import com.android.mltcode.blecorelib.listener.IAutoConnectListener;
import com.android.mltcode.blecorelib.listener.IConnectListener;
import com.android.mltcode.blecorelib.listener.OnCheckOtaListener;
import com.android.mltcode.blecorelib.listener.OnProgerssListener;
import com.android.mltcode.blecorelib.listener.OnReplyCallback;
import com.android.mltcode.blecorelib.mode.UpdateType;
import com.android.mltcode.blecorelib.settings.Settings;
import com.android.mltcode.blecorelib.utils.DebugLogger;

public class BleDevice implements IBleDevice {

    /**
     * Both the null check and the construction run inside this lock, so two threads calling
     * getBleDevice at once still share one instance.
     */
    private static Object mLock = new Object();
    private static BleDevice mBleDevice;
    private Device mDevice;
    public DeviceBean mDeviceBean;
    private BleDataListener listener;
    private IAutoConnectListener autoConnectListener;
    /**
     * Set by checkOtaVersion and read later by downloadOtaFile, so a download uses whatever type
     * the last version check was given; null until then.
     */
    private UpdateType updateType;

    /**
     * Filled from manifest meta-data in initBleDevice and passed on by checkOtaVersion; both stay
     * null if the meta-data is absent or the package lookup throws.
     */
    private String CHANNEL_ID;
    private String PRODUCT_ID;

    /**
     * Guard shared by the delegating methods: true, with an error log, while initBleDevice has not
     * yet supplied a Device.
     */
    private boolean DeviceIsEmpety()
    {
        if (mDevice == null)
        {
            DebugLogger.e("DeviceManager", "Device is null");
            return true;
        }
        return false;
    }

    public static BleDevice getBleDevice()
    {
        synchronized (mLock)
        {
            if (mBleDevice == null)
            {
                mBleDevice = new BleDevice();
            }
        }
        return mBleDevice;
    }

    /**
     * Decides which writes go through the one-at-a-time queue. The payload must be non-null, at
     * least 6 bytes long, have -82 as its first signed byte, and have a fourth byte between 32 and
     * 41 inclusive. For example, {-82, a, b, 35, c, d} passes, while a fourth byte of 42 or a
     * 5-byte array fails.
     */
    private boolean isSyncCmd(byte[] data)
    {
        if (data == null)
        {
            return false;
        }

        if (data.length < 6)
        {
            return false;
        }

        if (data[0] != -82)
        {
            return false;
        }

        if (data[3] < 32 ||
                data[3] > 41) // cmd
        {
            return false;
        }
        return true;
    }

    @Override
    public void checkOtaVersion(int productId, UpdateType updateType,
            OnCheckOtaListener onCheckOtaListener)
    {
        // Stored before the device check, so this type is kept for downloadOtaFile even when this
        // call returns early.
        this.updateType = updateType;
        if (DeviceIsEmpety())
        {
            return;
        }
        mDevice.checkOtaVersion(CHANNEL_ID, PRODUCT_ID, updateType, onCheckOtaListener);
    }

    @Override
    public void connect(BluetoothDevice device)
    {
        if (DeviceIsEmpety())
        {
            return;
        }

        // Passes the device's own GATT callback so connection events flow back into the same
        // Device.
        mDevice.connect(device, mDevice.getGattCallback());
    }

    @Override
    public void connect(String address)
    {
        if (DeviceIsEmpety())
        {
            return;
        }

        mDevice.connect(address, mDevice.getGattCallback());
    }

    @Override
    public void disconnect()
    {
        if (DeviceIsEmpety())
        {
            return;
        }
        mDevice.disconnect();
    }

    @Override
    public void downloadOtaFile(OnProgerssListener listener)
    {
        if (DeviceIsEmpety())
        {
            return;
        }
        mDevice.downloadFirmware(updateType, listener);
    }

    @Override
    public DeviceBean getDeviceInfo()
    {
        // Refreshes the name and address from the live device before returning the bean; if either
        // object is null the bean comes back unchanged, and it may be null.
        if (mDeviceBean != null && mDevice != null)
        {
            mDeviceBean.setName(mDevice.getDeviceName());
            mDeviceBean.setAddress(mDevice.getAddress());
        }
        return mDeviceBean;
    }

    @Override
    public DeviceStatus getStatus()
    {
        if (DeviceIsEmpety())
        {
            return null;
        }
        return mDevice.getDeviceStatus();
    }

    /**
     * Must run before connect, writeData and the other delegating calls. On NameNotFoundException
     * the device is still kept and the ids simply stay unset.
     */
    public Device initBleDevice(Context context)
    {
        mDevice = Device.getInstance(context);

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo != null && appInfo.metaData != null)
            {
                CHANNEL_ID = appInfo.metaData.getString("CHANNEL_ID");
                PRODUCT_ID = appInfo.metaData.getString("PRODUCT_ID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return mDevice;
    }

    public void onAutoConnectStateChange(boolean success,int type)
    {
        if (autoConnectListener != null)
        {
            autoConnectListener.onAutoConnectStateChange(success, type);
        }
    }

    /**
     * Forwards device data to the registered BleDataListener; with none registered the event is
     * logged and dropped.
     */
    public void onDataCallback(Callback call)
    {
        if (listener != null)
        {
            listener.onDataCallback(call);
        }
        else
        {
            DebugLogger.e("BleDataListener", "listener is null");
        }
    }

    @Override
    public void otaUpdate(OnProgerssListener listener)
    {
        if (DeviceIsEmpety())
        {
            return;
        }
        mDevice.startOtaFromFile(listener);
    }

    @Override
    public void otaUpdateByFile(byte[] files, OnProgerssListener listener)
    {
        UIupdate uIupdate = UIupdate.getInstance();
        // A running UIupdate is reused, so while an update is in progress the new files are
        // ignored and only its progress listener is replaced. Otherwise a fresh UIupdate is built
        // on this device with the given files.
        if (uIupdate == null || !uIupdate.isUpdating())
        {
            uIupdate = new UIupdate(this, files);
        }
        uIupdate.setProgressListener(listener);
        uIupdate.start();
    }

    @Override
    public void registerConnectListener(IConnectListener iConnectListener)
    {
        if (DeviceIsEmpety())
        {
            return;
        }
        mDevice.setConnectListener(iConnectListener);
    }

    @Override
    public void registerDataListenr(BleDataListener listener)
    {
        this.listener = listener;
    }

    public void sendUIBytes(byte[] data)
    {
        // Sets every field itself, so writeData's defaults do not apply. The bytes still enter the
        // sync queue if they happen to pass isSyncCmd.
        Command command = Command.newInstance();
        command.serviceUUID = CmdManager.SERVICE_UUID;
        command.characteristicUUID = CmdManager.WRITE_CHARACTERISTIC_UUID;
        command.type = Command.CommandType.WRITE_NO_RESPONSE;
        command.data = data;
        command.delay = 20;
        command.tag = "sendUIBytes";
        writeData(command);
    }

    @Override
    public void setAutoConnect(boolean isAotoConnect, int duration,
            IAutoConnectListener listener)
    {
        this.autoConnectListener = listener;
        // Only persists the flag and duration in Settings; the listener is kept here and notified
        // through onAutoConnectStateChange.
        Settings.getInstance().putBoolean("key_auto_connect", isAotoConnect);
        Settings.getInstance().putInt("key_auto_connect_cout", duration);
    }

    @Override
    public void writeData(Command command)
    {
        if (DeviceIsEmpety())
        {
            return;
        }

        // Fills only the fields the caller left null. For example, a command with just data set
        // goes out as a WRITE on the default service and write characteristic.
        if (command.serviceUUID == null)
        {
            command.serviceUUID = CmdManager.SERVICE_UUID;
        }
        if (command.characteristicUUID == null)
        {
            command.characteristicUUID = CmdManager.WRITE_CHARACTERISTIC_UUID;
        }
        if (command.type == null)
        {
            command.type = Command.CommandType.WRITE;
        }
        // Queued commands are sent one after another: the next is sent only after
        // onCommandCompleted runs or the queue's 30-second timeout fires. Other commands bypass
        // the queue.
        if (isSyncCmd(command.data))
        {
            mDevice.syncCmdQueue.postCommand(null, command);
        }
        else
        {
            mDevice.writeCmd(command);
        }
    }

    @Override
    public void writeData(OnReplyCallback callback, Command command)
    {
        if (DeviceIsEmpety())
        {
            return;
        }
        // Same defaults and routing as the one-argument writeData, with the reply callback carried
        // to whichever path is taken.
        if (command.serviceUUID == null)
        {
            command.serviceUUID = CmdManager.SERVICE_UUID;
        }
        if (command.characteristicUUID == null)
        {
            command.characteristicUUID = CmdManager.WRITE_CHARACTERISTIC_UUID;
        }
        if (command.type == null)
        {
            command.type = Command.CommandType.WRITE;
        }
        if (isSyncCmd(command.data))
        {
            // Queued sync commands keep the callback; the queue sends it with the command.
            mDevice.syncCmdQueue.postCommand(callback, command);
        }
        else
        {
            mDevice.writeCmd(callback, command);
        }
    }
}
