/*
 * Connects to a temperature measurement helper through the DeviceInfo interface and does no GATT
 * traffic of its own; the helper reports status and results back through handleMessage.
 * connectDevice keeps the connection callback and opens the helper with this object registered as
 * its listener. A connect-success status makes the helper start measuring. Each result string is
 * turned into JSON and sent to the IDeviceCallback passed by the most recent read, write, notify
 * or onServicesDiscovered call. closeBluetoothGatt closes the helper before the base class cleans
 * up.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.device.xinyun.MeasureHelper;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MCloudThermometerSdkInfo extends DeviceInfo implements MeasureHelper.ICommandCallback {

  /**
   * Null until connect() fetches the helper; closeBluetoothGatt and the connect-success branch
   * test for null, so they do nothing before a connect.
   */
  private MeasureHelper mMeasureHelper;
  private String deviceName;
  private String deviceMac;
  private boolean mMeasuring;
  /**
   * Target for parsed results. Each GATT-style override below only replaces it, so results go to
   * the callback passed most recently.
   */
  protected IDeviceCallback mIDeviceCallback;
  private Context mContext;
  /**
   * Set by connectDevice and dereferenced by handleMessage for status reports, so connectDevice
   * has to run before the helper posts status messages.
   */
  private MMBleGattCallback callback;

  public MCloudThermometerSdkInfo(Context context) {
    this(context, null);
  }

  public MCloudThermometerSdkInfo(Context context, MMBluetooth bluetooth) {
    super(context, bluetooth);
    mMeasureHelper = null;
    deviceName = "mCloud";
    mMeasuring = false;
    mContext = context;
    // 绑定信云测量服务 (MMeasureService)
    MeasureHelper.init(context);
    // Goes through the overrides below so the base class and the local fields hold the same name
    // and MAC.
    setDeviceName(deviceName);
    setDeviceMac(deviceMac);
  }

  /**
   * Overridden so the local field mirrors the value given to the base class.
   */
  @Override public void setDeviceName(String deviceName) {
    super.setDeviceName(deviceName);
    this.deviceName = deviceName;
  }

  @Override public void setDeviceMac(String deviceMac) {
    super.setDeviceMac(deviceMac);
    this.deviceMac = deviceMac;
  }

  private void connect() {
    // Each connect fetches the helper again and adds this object as a listener; if getInstance
    // returns null, nothing is opened.
    mMeasureHelper = MeasureHelper.getInstance();
    if (mMeasureHelper != null) {
      mMeasureHelper.addListener(this);
      mMeasureHelper.open(8);
    }
  }

  @Override
  public void connectDevice(MMBleGattCallback callback, IScanCallback mIScanCallback,
      Activity activity, View parentView) {
    this.callback = callback;
    connect();
  }

  @Override public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
    this.mIDeviceCallback = mIDeviceCallback;
  }

  @Override public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] data) {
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

  @Override public void closeBluetoothGatt() {
    // The null check covers a close that comes before any connect.
    if (mMeasureHelper != null) {
      mMeasureHelper.close();
    }
    super.closeBluetoothGatt();
  }

  @Override public void handleMessage(Message msg) {
    switch (msg.what) {
      // measurement result
      case 514:
        // Only results whose arg1 is 2 are parsed; other arg1 values are ignored.
        if (msg.arg1 == 2) {
          String value = (String) msg.obj;
          getDisplay(value);
        }
        break;
      // device status, carried in arg1
      case 512:
        switch (msg.arg1) {
          case 1002:
            BleLog.i(TAG, "searching");
            break;
          case 1011:
            BleLog.i(TAG, "connecting");
            break;
          // The not-found, connect-failed and both disconnect statuses all end in onConnectFailure
          // with a null argument.
          case 1006:
            callback.onConnectFailure(null);
            BleLog.i(TAG, "not found");
            break;
          case 1013:
            BleLog.i(TAG, "connect failed");
            callback.onConnectFailure(null);
            break;
          case 1012:
            BleLog.i(TAG, "onConnectSuccess---");
            // Success and service discovery are reported back to back, because no separate
            // discovery step follows for this device.
            callback.onConnectSuccess(null, 2);
            callback.onServicesDiscovered(null, 3);
            // Every connect-success message starts a measurement.
            if (mMeasureHelper != null){
              mMeasureHelper.measure();
            }
            // True only when a helper exists, that is, only when measure() was actually called.
            mMeasuring = mMeasureHelper != null;
            break;
          case 1007:
          case 1014:
            BleLog.i(TAG, "device disconnected");
            callback.onConnectFailure(null);
            break;
        }
        break;
    }
  }

  private void getDisplay(String data) {
    // A null or short result is dropped silently, so the device callback sees nothing for it.
    if (data == null) return;

    String strings[] = data.split(";");
    // Fewer than four ';'-separated fields counts as malformed; below, only the first field is
    // read.
    if (strings.length < 4) {
      return;
    }
    JSONObject ob = new JSONObject();
    // Example: "36.5℃;x;y;z" gives temperature "36.5", sent with deviceType 5.
    String temperature = strings[0].replace("℃", "");
    try {
      ob.put("deviceType", 5);
      ob.put("temperature", "" + temperature);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // If no IDeviceCallback has been recorded yet, the parsed result is discarded.
    if (mIDeviceCallback != null) {
      mIDeviceCallback.onParseCallback(0, ob.toString(), true);
    }
  }

  /**
   * Always null, because results are produced by getDisplay and not by parsing raw data here.
   */
  @Override public String parse(int status, String data) {
    return null;
  }
}
