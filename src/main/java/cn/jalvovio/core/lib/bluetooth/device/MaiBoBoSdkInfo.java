/*
 * Finds a device and measures with it through a vendor BluetoothManager, using the adapter's
 * classic discovery broadcasts. bleState decides what the shared BroadcastReceiver does with each
 * found device. In scan mode (1), names containing "BP" are collected into mScanDeviceLists and
 * handed to the scan callback when the timer ends. In connect mode (2), the device whose address
 * equals the stored MAC starts the vendor connection on a worker thread. The manager then sends
 * connect state to the MMBleGattCallback and results to the recorded IDeviceCallback as JSON.
 * Results, errors and disconnects each end the session through myStopBT.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.iknet.iknetbluetoothlibrary.BluetoothManager;
import com.iknet.iknetbluetoothlibrary.MeasurementResult;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 脉搏波仪器
 */

public class MaiBoBoSdkInfo extends DeviceInfo {
  private String deviceName;
  private String deviceMac;
  private final BluetoothManager bluetoothManager;
  private IDeviceCallback mIDeviceCallback;
  private MMBleGattCallback callback;
  private Context mContext;
  private IScanCallback mIScanCallback;
  private final String TAG = MaiBoBoSdkInfo.class.getSimpleName();
  private BluetoothAdapter btAdapt;
  /**
   * The code also sets 3 once the target is found or connected, and in that state the receiver
   * ignores further found devices.
   */
  private int bleState = 0;       //初始是0    1搜索  2连接
  /**
   * Delayed work, the scan timeout and the deferred stop in closeBluetoothGatt, is posted to the
   * main looper.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  private boolean hasStop = false;
  private final IntentFilter searchFilter = new IntentFilter();
  /**
   * Tracks whether searchDevices is registered; ensureSearchReceiver and onDisconnected keep it in
   * step so registerReceiver is not called twice in a row.
   */
  private volatile boolean receiverRegistered = false;

  public MaiBoBoSdkInfo(Context context) {
    this(context, null);
  }

  public MaiBoBoSdkInfo(Context context, MMBluetooth bluetooth) {
    super(context, bluetooth);
    deviceName = "";
    deviceMac = "";
    this.mContext = context;

    setDeviceName(deviceName);
    setDeviceMac(deviceMac);
    bluetoothManager = BluetoothManager.getInstance(mContext);
    btAdapt = BluetoothAdapter.getDefaultAdapter();
    // The same filter object is kept in searchFilter, so later re-registrations listen for the
    // same four actions.
    IntentFilter intentFilter = searchFilter;
    intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
    intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    // The receiver is registered here, and again on the next scan or connect after onDisconnected
    // unregisters it.
    mContext.registerReceiver(searchDevices, intentFilter);
    receiverRegistered = true;
  }

  /**
   * Called at the start of each scan and each connect so that discovery broadcasts reach the
   * receiver again.
   */
  private void ensureSearchReceiver() {
    if (!receiverRegistered) {
      mContext.registerReceiver(searchDevices, searchFilter);
      receiverRegistered = true;
    }
  }

  @Override public void closeBluetoothGatt() {
    // Measurement stops at once, but the vendor session is torn down two seconds later on the main
    // thread, after the base class close has already run.
    bluetoothManager.stopMeasure();
    mainHandler.postDelayed(new Runnable() {
      @Override public void run() {
        myStopBT();
      }
    }, 2000);
    super.closeBluetoothGatt();
  }

  @Override public boolean isConnected() {
    // Connection state comes from the vendor manager, not from a GATT object; the scan timeout
    // uses it to decide whether to report results.
    return bluetoothManager.isConnectBT();
  }

  /**
   * Stores the alias and MAC in the base class and in the local fields; connect mode matches found
   * devices against the local MAC.
   */
  @Override public void setDevice(String aliasName, String mac) {
    super.setDevice(aliasName, mac);
    BleLog.e(TAG, "deviceName   " + aliasName);
    BleLog.e(TAG, "deviceMac  " + mac);

    setDeviceName(aliasName);
    setDeviceMac(mac);
  }

  @Override public void setDeviceName(String deviceName) {
    super.setDeviceName(deviceName);
    this.deviceName = deviceName;
  }

  @Override public void setDeviceMac(String deviceMac) {
    super.setDeviceMac(deviceMac);
    this.deviceMac = deviceMac;
  }

  private BluetoothManager.OnBTMeasureListener onBTMeasureListener = new BluetoothManager.OnBTMeasureListener() {
    @Override public void onRunning(String s) {
      BleLog.d(TAG, "测量过程中的值" + s);
    }

    @Override public void onPower(String s) {
      BleLog.d(TAG, "电量====" + s);
    }

    // Example: values 120, 80 and 72 produce deviceType 3 with gaoya 120, diya 80 and xinlv 72.
    @Override public void onMeasureResult(MeasurementResult result) {
      int shrink = result.getCheckShrink();
      int diastole = result.getCheckDiastole();
      int hr = result.getCheckHeartRate();

      JSONObject ob = new JSONObject();
      try {
        ob.put("deviceType", 3);
        ob.put("gaoya", shrink);
        ob.put("diya", diastole);
        ob.put("xinlv", hr);

        BleLog.e(TAG, "onMeasureResult " + ob.toString());
        if (mIDeviceCallback != null) {
          mIDeviceCallback.onParseCallback(0, ob.toString(), true);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // The session is stopped after every result, including when building the JSON throws.
      myStopBT();
    }

    @Override public void onMeasureError() {
      BleLog.d(TAG, "测量错误");
      myStopBT();
    }

    // A disconnect stops the session and unregisters the receiver. The exception is caught for
    // when the receiver is not registered, and the flag is cleared either way, so the next scan or
    // connect registers it again.
    @Override public void onDisconnected(BluetoothDevice bluetoothDevice) {
      BleLog.d(TAG, "onDisconnected");
      myStopBT();
      try {
        mContext.unregisterReceiver(searchDevices);
      } catch (Exception e) {
        BleLog.d(TAG, "自己解广播注册时的异常+" + e);
      }
      receiverRegistered = false;
    }

    // Empty, because found devices are gathered by the broadcast receiver instead.
    @Override public void onFoundFinish(final List<BluetoothDevice> list) {
    }

    @Override public void onConnected(boolean b, BluetoothDevice bluetoothDevice) {
      BleLog.d(TAG, "是否连接成功===================================");
      // Set to 3 in both outcomes, so the receiver stops acting on found devices.
      bleState = 3;
      // A failed connect is reported as such, without success or service discovery.
      if (!b) {
        callback.onConnectFailure(null);
        return;
      }
      callback.onConnectSuccess(null, 2);
      callback.onServicesDiscovered(null, 3);
    }
  };

  @Override public void scanBluetooth(final IScanCallback mIScanCallback, long time) {
    this.mIScanCallback = mIScanCallback;
    BleLog.e(TAG, "scanBluetooth");
    ensureSearchReceiver();
    // Each scan starts from an empty list, and mode 1 makes the receiver collect matching devices
    // into it.
    mScanDeviceLists.clear();
    btAdapt.startDiscovery();
    bleState = 1;
    // After time milliseconds, discovery is cancelled and the list is delivered, but only if the
    // manager is not connected; a null scan callback gets nothing.
    mainHandler.postDelayed(new Runnable() {
      @Override public void run() {
        if (!isConnected()) {
          BleLog.d(TAG, deviceMac+" ：扫描时间结束，停止扫描... "+String.valueOf(mIScanCallback));
          btAdapt.cancelDiscovery();
          if (mIScanCallback == null){
            return;
          }
          mIScanCallback.onScanResult(mScanDeviceLists);
        }
      }
    }, time);
  }

  @Override
  public void connectDevice(MMBleGattCallback callback, IScanCallback mIScanCallback,
      Activity activity, View parentView) {
    BleLog.e(TAG, "connextDevice");
    this.callback = callback;
    this.mIScanCallback = mIScanCallback;
    ensureSearchReceiver();
    // Mode 2 is set before discovery starts, so the receiver looks for deviceMac instead of
    // collecting a list.
    bleState = 2;
    btAdapt.startDiscovery();
  }

  /**
   * Exceptions from stopBTAffair are logged and swallowed, so a failing stop never propagates into
   * the listener or the delayed close.
   */
  public void myStopBT() {
    try {
      bluetoothManager.stopBTAffair();
    } catch (Exception e) {
      BleLog.d(TAG, "三方解广播注册时的异常+" + e);
    }
  }

  private BroadcastReceiver searchDevices = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (BluetoothDevice.ACTION_FOUND.equals(action)) {
        Bundle b = intent.getExtras();
        Object[] lstName = b.keySet().toArray();
        // 显示所有收到的消息及其细节
        for (int i = 0; i < lstName.length; i++) {
          String keyName = lstName[i].toString();
          Log.e(keyName, String.valueOf(b.get(keyName)));
        }
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Unnamed devices are skipped in both modes, so this receiver never starts a connection to
        // a target that has no name.
        if (device.getName() == null){
          return;
        }
        if (bleState == 1) {
          // Example: a device named "BP-01" at address A is stored under the key "BP-01:A", so
          // finding the same device twice replaces its entry.
          if (device.getName().contains("BP")) {
            HashMap<String, Object> tmpHash = new HashMap<>();
            tmpHash.put("device", device);
            tmpHash.put("name", device.getName());
            tmpHash.put("mac", device.getAddress());
            mScanDeviceLists.put(device.getName() + ":" + device.getAddress(), tmpHash);
          }
        } else if (bleState == 2) {
          // Exact, case-sensitive match against the stored MAC, made only while bleState is still
          // 2.
          if (device.getAddress().equals(deviceMac)) {
            // The connection runs off the receiver's thread because it sleeps three seconds after
            // cancelling discovery before the vendor connect starts.
            new Thread() {
              @Override public void run() {
                super.run();
                btAdapt.cancelDiscovery();
                try {
                  Thread.sleep(3000);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
                Log.e(TAG, "搜索到脉搏波设备");
                bleState = 3;
                BleLog.e(TAG, "开始连接");
                bluetoothManager.initSDK();
                bluetoothManager.startBTAffair(onBTMeasureListener);
              }
            }.start();
          }
        }
      }
    }
  };

  /**
   * Records where results go; the overrides below do the same and perform no I/O.
   */
  @Override public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
    this.mIDeviceCallback = mIDeviceCallback;
  }

  @Override
  public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] data) {
    this.mIDeviceCallback = mIDeviceCallback;
  }

  @Override public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] data) {
    this.mIDeviceCallback = mIDeviceCallback;
  }

  @Override public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
    this.mIDeviceCallback = mIDeviceCallback;
  }

  @Override public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
    this.mIDeviceCallback = mIDeviceCallback;
  }

  @Override public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
    this.mIDeviceCallback = mIDeviceCallback;
  }

  @Override public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
    this.mIDeviceCallback = mIDeviceCallback;
  }

  @Override public void stopScanBluetooth() {
    // Only resets the mode and does not cancel discovery that is already running; with mode 0, the
    // receiver ignores found devices.
    bleState = 0;
    BleLog.e(TAG, "stopScanBluetooth 1 ");
  }

  @Override public String parse(int status, String data) {
    // Always null; results arrive through onMeasureResult.
    return null;
  }
}
