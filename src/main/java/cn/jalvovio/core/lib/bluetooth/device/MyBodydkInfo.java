/*
 * Drives a Bluetooth body scale through the bound BleService. The constructor registers three
 * broadcast receivers and binds the service, whose connection supplies mBle. scanBluetooth starts
 * a scan: the first receiver records devices named deviceName into mScanDeviceLists, and the list
 * goes to mIScanCallback when the timed stop fires. connectDevice requests a link to deviceMac
 * after a delay; the second receiver reports the connection to callback and, on service discovery,
 * subscribes to the result characteristic. The third receiver feeds each value to
 * parseOldScaleData, which answers a live weight by writing mUser and turns a full result into
 * JSON for mIDeviceCallback before disconnecting.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.landatia.sdk.ble.BleGattCharacteristic;
import com.landatia.sdk.ble.BleGattService;
import com.landatia.sdk.ble.BleService;
import com.landatia.sdk.ble.EvaluationResultBean;
import com.landatia.sdk.ble.IBle;
import com.landatia.sdk.ble.ScalesUtils;
import com.landatia.sdk.ble.User;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBodydkInfo extends DeviceInfo {

    /**
     * Receives the parsed JSON; set by whichever IDeviceCallback method below ran last, and while
     * it is null results are only logged.
     */
    protected IDeviceCallback mIDeviceCallback;
    /**
     * Set only in connectDevice; the second receiver calls it on connect and on service discovery,
     * so connectDevice has to run before those broadcasts arrive.
     */
    private MMBleGattCallback callback;
    private IScanCallback mIScanCallback;
    private BleService mService;
    /**
     * Null until onServiceConnected hands over the service's IBle; scanning, connecting and
     * disconnecting check it before use.
     */
    private IBle mBle;

    private EvaluationResultBean data;
    /**
     * Set when displayGattServices finds the set-user characteristic; writeValueToOldScale sends
     * nothing while it is null.
     */
    private BleGattCharacteristic mOldScaleConfigCharacteristic;
    /**
     * Compared case-insensitively with the discovered UUID strings in displayGattServices.
     */
    public static String BLE_SCALE_SERVICE_UUID = "f433bd80-75b8-11e2-97d9-0002a5d5c51b";
    public static String BLE_SCALE_SET_USER_CHARACTERISTIC_UUID = "29f11080-75b9-11e2-8bf6-0002a5d5c51b";
    public static String BLE_SCALE_TEST_RESULT_CHARACTERISTIC_UUID = "1a2ea400-75b9-11e2-be05-0002a5d5c51b";
    private boolean found = false;
    private Context mContext;
    /**
     * Scan results are kept only for devices whose advertised name equals this, ignoring case.
     */
    private String deviceName = "VScale";
    /**
     * Starts null; until setDeviceMac supplies it, the connected-device receivers drop every
     * broadcast and the delayed connect is skipped.
     */
    private String deviceMac;
    /**
     * Body profile used both when writing to the scale and when decoding its result; initUser
     * fills in fixed defaults.
     */
    private User mUser = new User();
    /**
     * Bound to the constructing thread's looper; runs the delayed connect, the delayed service
     * read and the scan stop.
     */
    private Handler mHandler = new Handler();
    /**
     * Keyed by name and MAC joined with a colon, so repeated sightings of one device replace its
     * entry rather than adding another.
     */
    protected final HashMap<String, HashMap<String, Object>> mScanDeviceLists = new HashMap<>();

    private BroadcastReceiver mBleReceiver1;
    private BroadcastReceiver mBleReceiver2;
    private BroadcastReceiver mBleReceiver3;

    public MyBodydkInfo(Context context) {
        this(context, null);
    }

    public MyBodydkInfo(Context context, MMBluetooth mmBluetooth) {
        super(context, mmBluetooth);
        mContext = context;
        // deviceMac is still null at this point, so the base class gets a null MAC until
        // setDeviceMac is called again.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

        initUser();
        inieBleReceiver();
        // The bind completes asynchronously, so mBle stays null for a while and a scan started
        // before then reports the current map at once.
        bindService();
    }

    /**
     * 该参数是 广播过滤连接时，用到的 ，必须设置
     */
    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    /**
     * 该参数是 广播过滤连接时，用到的 ，必须设置
     */
    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        this.deviceMac = deviceMac;
    }

    private void initUser() {
        mUser.setAge(25);
        mUser.setHeight(175);
        mUser.setSex(1);
    }

    public void bindService() {
        Intent bindIntent = new Intent(mContext, BleService.class);
        // BIND_AUTO_CREATE creates BleService if it is not running; unbindService in
        // delectConnectLinstance undoes this binding.
        mContext.bindService(bindIntent, mServiceConnection,
                mContext.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {

            // The cast requires the service to return a BleService.LocalBinder, which holds only
            // when it runs in this process.
            mService = ((BleService.LocalBinder) service).getService();
            mBle = mService.getBle();
            if (mBle != null) {
                mBle.adapterEnabled();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            // Tears the link down through closeBluetoothGatt, the same path that ends a weighing.
            closeBluetoothGatt();
        }
    };

    @Override
    public void scanBluetooth(IScanCallback iScanCallback, long scanPeriod) {
        // The scanPeriod argument is not used; scanLeDevice times the stop with SCAN_PERIOD.
        mIScanCallback = iScanCallback;
        scanLeDevice(true);
    }

    /**
     * 15000 ms, after which scanLeDevice stops the scan and reports what was found.
     */
    private static final long SCAN_PERIOD = 15000;

    private void disconnectBle() {
        // Without a MAC there is nothing to disconnect, so closing before setDeviceMac runs only
        // the base close.
        if (mBle != null && deviceMac != null) {
            mBle.disconnect(deviceMac);
        }
    }

    private void inieBleReceiver() {
        mBleReceiver1 = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                final String action = intent.getAction();
                if ("com.landatia.sdk.ble.device_found".equals(action)) {
                    Bundle b = intent.getExtras();
                    final BluetoothDevice dev = (BluetoothDevice) b
                            .getParcelable("DEVICE");
                    BleLog.i(TAG, "发现设备" + dev.getName());
                    if (deviceName.equalsIgnoreCase(dev.getName())) {
                        found = true;
                        if (dev.getAddress() != null) {
                            Log.d("pb", "device.getAddress() : " + dev.getAddress());
                            Log.d("pb", "device.getName() : " + dev.getName());

                            HashMap<String, Object> map = new HashMap<>();
                            map.put("device", dev);
                            map.put("name", dev.getName());
                            map.put("mac", dev.getAddress());
                            mScanDeviceLists.put(dev.getName() + ":" + dev.getAddress(), map);
                            // Each matching sighting pushes the whole map at once, so the callback
                            // can see it several times before the timed final report.
                            if (mIScanCallback == null) return;
                            mIScanCallback.onScanResult(mScanDeviceLists);
                        }
                    }

                }
            }
        };

        // Second broadcast receiver that presents information on connected
        // devices
        mBleReceiver2 = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle b = intent.getExtras();
                // The service broadcasts for every device it talks to; only events carrying
                // deviceMac as ADDRESS pass.
                if (deviceMac == null || !deviceMac.equals(b.getString("ADDRESS"))) {
                    return;
                }

                final String action = intent.getAction();
                if ("com.landatia.sdk.ble.gatt_connected".equals(action)) {
                    BleLog.d(TAG, "连接成功");
                    found = true;
                    callback.onConnectSuccess(null, 2);
                } else if ("com.landatia.sdk.ble.gatt_disconnected".equals(action)) {
                    found = false;
                } else if ("com.landatia.sdk.ble.service_discovered"
                        .equals(action)) {
                    BleLog.d(TAG, "发现服务");
                    callback.onServicesDiscovered(null, 3);
                    // displayGattServices runs 500 ms after the discovery broadcast, on mHandler,
                    // and is skipped if mBle is null by then.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mBle == null) return;
                            displayGattServices(mBle.getServices(deviceMac));
                        }
                    }, 500);
                }
            }
        };

        // Third broadcast receiver that presents actual read/write functions
        mBleReceiver3 = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle b = intent.getExtras();
                if (deviceMac == null || !deviceMac.equals(b.getString("ADDRESS"))) {
                    return;
                }

                final String action = intent.getAction();
                if ("com.landatia.sdk.ble.characteristic_read".equals(action)
                        || "com.landatia.sdk.ble.characteristic_changed".equals(action)) {

                    // Read replies and notifications both carry the raw packet under VALUE and go
                    // through the same parser.
                    byte[] value = b.getByteArray("VALUE");

                    parseOldScaleData(value);
                }
            }
        };


        registerBleReceiver(mBleReceiver1);
        registerBleReceiver(mBleReceiver2);
        registerBleReceiver(mBleReceiver3);


    }

    private void registerBleReceiver(BroadcastReceiver receiver) {
        // TIRAMISU (API 33) added the exported flag; RECEIVER_NOT_EXPORTED keeps these receivers
        // to broadcasts from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Every receiver gets the same filter from BleService, so each sees all of its actions
            // and picks its own by action string.
            mContext.registerReceiver(receiver, BleService.getIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, BleService.getIntentFilter());
        }
    }


    /**
     * Walks the services for the scale service; within it, the test-result characteristic is
     * subscribed and read, and the set-user characteristic is kept for later writes. A null list
     * returns with nothing changed.
     */
    private void displayGattServices(List<BleGattService> gattServices) {

        if (gattServices == null) {
            return;
        }
        for (BleGattService gattService : gattServices) {

            String uuid = gattService.getUuid().toString();
            Log.d("pb", "uuid : " + uuid);
            if (BLE_SCALE_SERVICE_UUID.equalsIgnoreCase(uuid)) {

                List<BleGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (BleGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    Log.d("pb", " Characteristic uuid : " + gattCharacteristic.getUuid().toString());
                    if (BLE_SCALE_TEST_RESULT_CHARACTERISTIC_UUID
                            .equalsIgnoreCase(gattCharacteristic.getUuid().toString())) {


                        int charaProp = gattCharacteristic.getProperties();
                        if ((charaProp | 0x10) > 0) {
                            // Both requests end up in the third receiver: the read as
                            // characteristic_read, later notifications as characteristic_changed.
                            mBle.requestCharacteristicNotification(deviceMac, gattCharacteristic);
                            mBle.requestReadCharacteristic(deviceMac, gattCharacteristic);
                        }
                    } else if (BLE_SCALE_SET_USER_CHARACTERISTIC_UUID
                            .equalsIgnoreCase(gattCharacteristic.getUuid().toString())) {
                        mOldScaleConfigCharacteristic = gattCharacteristic;
                    }

                }


            }


        }
    }

    /**
     * Dispatches on packet shape: a 0x10 high nibble goes to ScalesUtils.parseWeight; at least six
     * bytes with bytes 2 and 3 zero is a live weight that triggers sending mUser; anything else is
     * decoded as a full result against mUser.
     */
    public void parseOldScaleData(byte[] srcData) {
        if (srcData == null) return;
        // high nibble of the first byte tells the packet type
        int head = srcData[0] & 0xF0;
        Log.d("pb", "接收老秤数据 srcData" + ScalesUtils.bytesToHexString(srcData));
        if (head == 0x10) {

            ScalesUtils.parseWeight(srcData);
        } else if (srcData.length > 4 && srcData[2] == 0 && srcData[3] == 0) {


            // A five-byte packet passes the outer test but is too short to hold the weight, so it
            // is ignored.
            if (srcData.length > 5) {
                // Bytes 4 and 5 are a big-endian count of tenths: 0x02 and 0x9E give 2*256+158 =
                // 670, that is 67.0.
                float weightValue = (float) (((srcData[4] & 0xFF) * 256 + (srcData[5] & 0xFF)) / 10.0);
                // A zero reading sends nothing; every non-zero reading writes the profile again,
                // once per such packet.
                if (weightValue == 0) return;

                writeValueToOldScale(mUser);
            }


        } else {

            if (srcData != null) {
                // Kept in the data field; null means the packet could not be decoded into a
                // result.
                data = ScalesUtils.decodeUpdata(srcData, mUser);
                if (data != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // deviceType, operationType and bodyFat are the same fixed values in every
                        // result.
                        jsonObject.put("deviceType", 7);
                        jsonObject.put("operationType", "2");
                        jsonObject.put("bodyFat", 1);
                        jsonObject.put("weight", data.getWeight());
                        jsonObject.put("bone", data.getBoneWeight());
                        float fat = data.getFatWeight();
                        // Fat below 8 is raised by 8: 5.5 is sent as 13.5, while 8 and above pass
                        // unchanged.
                        if (fat < 8) {
                            fat = fat + 8;
                        }
                        float muscle = data.getMuscleWeight();
                        jsonObject.put("inFat", fat);
                        jsonObject.put("water", data.getWaterWeight());
                        jsonObject.put("muscle", muscle);
                        jsonObject.put("bmr", data.getBmr());
                        jsonObject.put("bmi", data.getBmi());
                        jsonObject.put("unit", "kg");
                        BleLog.e(TAG, "parseResult " + jsonObject.toString());
                        BleLog.e(TAG, "mIDeviceCallback ====" + mIDeviceCallback);
                        if (mIDeviceCallback != null) {
                            // Here the first argument is always 0 and the last always true.
                            mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    BleLog.i(TAG, "测试失败，请重试");
                }
                // Runs whether decoding succeeded, failed or hit a JSONException, so any packet
                // reaching this branch ends the session.
                closeBluetoothGatt();
            }
        }
    }

    /**
     * Packs the profile with ScalesUtils.packageDownData and writes it with the tag old; nothing
     * is sent until displayGattServices has found the set-user characteristic.
     */
    private void writeValueToOldScale(User user) {
        if (mOldScaleConfigCharacteristic == null) {
            return;
        }
        mOldScaleConfigCharacteristic.setValue(ScalesUtils.packageDownData(user));
        Log.d("lm_", "已经连接到手机，写数据方法" + System.currentTimeMillis() + "ms");
        mBle.requestWriteCharacteristic(deviceMac,
                mOldScaleConfigCharacteristic, "old");
    }

    @Override
    public void connectDevice(MMBleGattCallback mmBleGattCallback, IScanCallback iScanCallback, Activity context, View view) {
        callback = mmBleGattCallback;
        mIScanCallback = iScanCallback;

        // Connecting waits 2000 ms and checks mBle and deviceMac only when the timer fires, so
        // setDeviceMac may still be called right after this.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBle == null || deviceMac == null) return;
                mBle.requestConnect(deviceMac);
            }
        }, 2000);
    }


    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        // The base close runs first, then the service-level disconnect of deviceMac.
        disconnectBle();
    }

    /**
     * BleManager drops the instance after this, so the receivers and the service binding made in
     * the constructor are released here. closeBluetoothGatt keeps them, as it ends every weighing.
     */
    @Override
    public void delectConnectLinstance() {
        super.delectConnectLinstance();
        // unregisterReceiver throws for a receiver that is not registered, so a second call to
        // this method fails here.
        mContext.unregisterReceiver(mBleReceiver1);
        mContext.unregisterReceiver(mBleReceiver2);
        mContext.unregisterReceiver(mBleReceiver3);
        mContext.unbindService(mServiceConnection);
    }

    /**
     * With no service yet, reports the current map at once instead of scanning. With enable set,
     * the stop timer is posted before the scan starts and its report follows the scan's end; with
     * it clear, the scan is only stopped.
     */
    private void scanLeDevice(final boolean enable) {

        if (mBle == null) {
            if (mIScanCallback == null) return;
            mIScanCallback.onScanResult(mScanDeviceLists);

            return;
        }
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBle != null) {
                        mBle.stopScan();
                        if (mIScanCallback == null) return;
                        mIScanCallback.onScanResult(mScanDeviceLists);
                    }
                }
            }, SCAN_PERIOD);

            if (mBle != null) {
                BleLog.i(TAG, "开始搜索设备" + System.currentTimeMillis() + "ms");
                mBle.startScan();
            }

        } else {

            if (mBle != null) {
                mBle.stopScan();
            }
        }
    }


    @Override
    public void onServicesDiscovered(final IDeviceCallback iDeviceCallback) {
        // These IDeviceCallback methods only record the callback for parseOldScaleData and ignore
        // their data arguments, since the broadcasts drive all reading and writing.
        this.mIDeviceCallback = iDeviceCallback;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback iDeviceCallback, byte[] data) {
        this.mIDeviceCallback = iDeviceCallback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback iDeviceCallback, byte[] data) {
        this.mIDeviceCallback = iDeviceCallback;
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback iDeviceCallback) {
        this.mIDeviceCallback = iDeviceCallback;
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback iDeviceCallback) {
        this.mIDeviceCallback = iDeviceCallback;
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback iDeviceCallback) {
        this.mIDeviceCallback = iDeviceCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback iDeviceCallback) {
        this.mIDeviceCallback = iDeviceCallback;
    }

    @Override
    public String parse(int operationType, String data) {
        // Results leave through mIDeviceCallback, so this always returns null.
        return null;
    }
}
