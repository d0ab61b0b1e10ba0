/*
 * Connects a body-fat scale through an external SDK instead of raw GATT calls.
 * onServicesDiscovered records the IDeviceCallback and starts a chain. First, initializeClient
 * obtains a client token. Its listener then calls startMODevice, which initialises the device
 * keyed by the stored MAC and starts a weighing session built from personBean. Live weights and
 * the final analysis become JSON for the recorded callback, and failures are reported through
 * connectStateCallback(false). The token listener, the device-init listener and startMODevice all
 * share the isInit flag.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;

import com.zalsarel.android.api.DeviceInitListener;
import com.zalsarel.android.api.MoSDK;
import com.zalsarel.android.api.WeightStateListener;
import com.zalsarel.android.api.net.ClientTokenManager;
import com.zalsarel.android.api.net.dto.DTOGuestInfo;
import com.zalsarel.android.api.net.dto.DTOPersonalAnalyticsData;
import com.zalsarel.lib.core.BleScannerJB;

import org.json.JSONObject;

/**
 * 摩欧智能体脂秤
 */

public class MOSdkInfo extends DeviceInfo {

  private String deviceName;
  private Context mContext;
  private String deviceMac;
  private static final String clientId = "YOUR_CLIENT_ID";
  private static final String clientSecret = "YOUR_CLIENT_SECRET";
  /**
   * Set true by a token or device-init success and false by either failure; startMODevice reads it
   * twice to decide whether to go on.
   */
  private boolean isInit = false;

  public MOSdkInfo(Context mContext) {
    this(mContext, null);
  }

  public MOSdkInfo(Context context, MMBluetooth bluetooth) {
    super(context, bluetooth);
    deviceName = "M1";
    this.mContext = context;
    setDeviceName(deviceName);
    setDeviceMac(deviceMac);
  }

  private void connectMODevice() {
    // Declared final so the anonymous listener can use it; the MAC is read when the chain starts,
    // not when the token arrives.
    final String key = getDeviceMac();
    final MoSDK moSDK = MoSDK.getInstance((Application) mContext.getApplicationContext());
    // The token listener may fire later than this call, so the device is set up and weighing
    // starts only once the client token is available.
    moSDK.initializeClient(clientId, clientSecret, new ClientTokenManager.OnClientTokenExpirationListener() {
      @Override public void onTokenAvailable() {
        Log.e(TAG, "mo sdk init ok!!!");
        isInit = true;
        startMODevice(moSDK, key);
      }

      // A token failure ends the chain here: startMODevice is never called, and the caller is told
      // the connection failed.
      @Override public void onTokenInvalid(int errorCode, String errorMessage) {
        super.onTokenInvalid(errorCode, errorMessage);
        Log.e(TAG, "mo sdk init error!!!");
        isInit = false;
        if (mIDeviceCallback != null) {
          mIDeviceCallback.connectStateCallback(false);
        }
      }
    });
  }

  private void startMODevice(MoSDK moSDK, String key) {
    // Guards against being reached without a token: it reports failure and stops before any device
    // set-up.
    if (!isInit){
      if (mIDeviceCallback != null) {
        mIDeviceCallback.connectStateCallback(false);
      }
      return;
    }

    // key2 is used only for the emptiness check and the log, while initializeDevice still gets the
    // MAC with colons. For example, "AA:BB:CC:DD:EE:FF" gives "AABBCCDDEEFF". With an empty MAC,
    // device init is skipped and isInit keeps its value from the token, which is true on this
    // path.
    String key2 = key.replaceAll(":","");
    Log.e(TAG, "initKey="+key2);
    if (!TextUtils.isEmpty(key2)){
      moSDK.initializeDevice(key, new DeviceInitListener() {
          @Override
          public void onDeviceInitSuccess() {
            isInit = true;
          }

          @Override
          public void onDeviceInitFailure() {
            isInit = false;
          }
      });
    }

    // Re-checked after device init; a failure that the listener reports before this line stops
    // here with connectStateCallback(false).
    if (!isInit){
      if (mIDeviceCallback != null) {
        mIDeviceCallback.connectStateCallback(false);
      }
      return;
    }

    // The profile is the user's sex (1 male), age and height in metres; the timestamp is used as a
    // guest id.
    moSDK.startWeight(key, "" + System.currentTimeMillis(), personBean.getSex() == 1 ? DTOGuestInfo.Gender.MALE : DTOGuestInfo.Gender.FEMALE,
        personBean.getAge(), personBean.getHeight() / 100d, new WeightStateListener() {
      @Override
      public void onWeighting(double v) {
        // Live readings carry operationType 0 and the SDK's value as a string, so 62.3 becomes
        // "62.3" with unit kg.
        JSONObject ob = new JSONObject();
        try {
          ob.put("deviceType", 7);
          ob.put("operationType", 0);
          ob.put("weight", "" + v);
          ob.put("unit", "kg");
        } catch (Exception e) {
        }

        if (mIDeviceCallback != null) {
          mIDeviceCallback.onParseCallback(0, ob.toString(), true);
        }
      }

      @Override
      public void onWeightCompleted(int i, DTOPersonalAnalyticsData dtoPersonalAnalyticsData) {
        String value = "称重完成：" + "\n" +
            "errorCode=" + i + "\n" +
            "Weight:" + dtoPersonalAnalyticsData.getWeight() + "\n" +
            "BasalMetabolism:" + dtoPersonalAnalyticsData.getBasalMetabolism() + "\n" +
            "Bfp:" + dtoPersonalAnalyticsData.getBfp() + "\n" +
            "Bmi:" + dtoPersonalAnalyticsData.getBmi() + "\n" +
            "BodyBone:" + dtoPersonalAnalyticsData.getBodyBone() + "\n" +
            "BodyMuscle:" + dtoPersonalAnalyticsData.getBodyMuscle() + "\n" +
            "BodyWater:" + dtoPersonalAnalyticsData.getBodyWater() + "\n";

        JSONObject ob = new JSONObject();
        try {
          ob.put("deviceType", 7);
          ob.put("operationType", 1);
          // Final readings carry operationType 1 and a weight divided by 1000, so 62300 becomes
          // "62.3"; bone, water and muscle are passed through unscaled.
          ob.put("weight", "" + dtoPersonalAnalyticsData.getWeight() / 1000.0);
          ob.put("unit", "kg");
          // bodyFat is always 1, and inFat and bmr are always 0, whatever the analysis data holds.
          ob.put("bodyFat", 1);

          ob.put("bone", dtoPersonalAnalyticsData.getBodyBone());
          ob.put("inFat",0);
          ob.put("water",dtoPersonalAnalyticsData.getBodyWater());
          ob.put("muscle", dtoPersonalAnalyticsData.getBodyMuscle());
          ob.put("bmr",0);
        } catch (Exception e) {
        }

        if (mIDeviceCallback != null) {
          mIDeviceCallback.onParseCallback(0, ob.toString(), true);
        }
      }

      @Override
      public void onIdle(BleScannerJB.ScaleMode scaleMode) {
        // The idle state only logs that the scale is waiting for the user; nothing reaches the
        // callback.
        Log.e(TAG, "等待上秤");
      }
    });
  }

  @Override
  public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
    // Entry point of the connection; unlike the other overrides, this one also starts the token
    // and device set-up.
    this.mIDeviceCallback = mIDeviceCallback ;
    Log.e(TAG, "开始启动MO体脂秤连接");
    connectMODevice();
  }

  @Override
  public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] data) {
    // The remaining GATT-style overrides only record the callback; no data is written or read
    // here.
    this.mIDeviceCallback = mIDeviceCallback ;
  }

  @Override
  public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] data) {
    this.mIDeviceCallback = mIDeviceCallback ;
  }

  @Override
  public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
    this.mIDeviceCallback = mIDeviceCallback ;
  }

  @Override
  public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
    this.mIDeviceCallback = mIDeviceCallback ;
  }

  @Override
  public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
    this.mIDeviceCallback = mIDeviceCallback ;
  }

  @Override
  public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
    this.mIDeviceCallback = mIDeviceCallback ;
  }

  @Override
  public String parse(int status, String data) {
    // Always null; results come from the weight listener instead.
    return null;
  }

}
