/*
 * Runs one Bluetooth measurement session for a device type chosen by bluetoothType (1, 2 or 4) and
 * reports everything to OnBleBPDataBackListener as Gson JSON of BluetoothData. Control moves
 * through broadcasts caught by mGattUpdateReceiver: ACTION_FOUND fills deviceList,
 * ACTION_DISCOVERY_FINISHED connects to its first entry through a bound BluetoothLeService,
 * SERVICES_DISCOVERED calls command to pick characteristics, and DATA_AVAILABLE calls
 * dealwithResult to decode packets. Status and errors go through the same listener as negative
 * codes built by makeSignBack. The constructor registers the receiver, so destory must be called
 * to unregister it and unbind the service.
 */
package com.midefen.equipment;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.StringUtils;
import com.midefen.model.BG;
import com.midefen.model.BP;
import com.midefen.model.BluetoothData;
import com.midefen.model.MeiLenWeight;
import com.midefen.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * bluetoothType is fixed at construction and selects the UUIDs, the discovery filter and the
 * packet decoder, so one instance serves a single device type.
 */
@TargetApi(18)
//Bluetooth Low Energy
public class DeviceHandleForBle {

	private Context mContext;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Holds the bindService result, so later contectDevice calls reconnect through the existing
	 * service instead of binding again.
	 */
	private boolean hasBindService;
	private BluetoothLeService mBluetoothLeService;
	/**
	 * Set and cleared by the GATT broadcasts and by disconnect; handleStart uses it to choose
	 * between scanning and polling, and the poll task reads only while it is true.
	 */
	private boolean mConnected = false;
	private String deviceName;
	private String deviceAddress;
	/**
	 * Data characteristic found by command; mCommandCharacteristic below is only looked up when
	 * target_comm_Charact is non-empty, which initUuid does only for type 2.
	 */
	private BluetoothGattCharacteristic mCharacteristic;
	/**
	 * Polling timer for type 4, cancelled on the first non-zero weight and in destory.
	 */
	private Timer mTimer;
	private BluetoothGattCharacteristic mCommandCharacteristic;
	private Timer mScanTimer;
	private OnBleBPDataBackListener dataBackListener;
	private int bluetoothType;
	/**
	 * Latches after the first blood-pressure result so later packets are dropped; nothing in this
	 * class sets it back to false.
	 */
	private boolean mDataBack=false;
	boolean isReadingVersion;
	boolean isReadingSN;

	/**
	 * Filled by initUuid; an empty targetService makes command return without touching any
	 * characteristic.
	 */
	String targetService = "";

	String target_comm_Charact = "";

	String target_data_Charact = "";

	String strCachedata = "";

	/**
	 * Milliseconds for handleMenlenDevice: the first read comes 2000 ms after scheduling, then one
	 * every 1500 ms.
	 */
	public final static int TIMER_DELAY = 2000;
	public final static int TIMER_INTERVAL = 1500;

	/**
	 * Receives results and status alike, each as one JSON string; callers tell them apart by the
	 * code field.
	 */
	public interface OnBleBPDataBackListener {
		public void onBleBPDataBack(String jsonStr);
	}
	
	public DeviceHandleForBle(Context context,
			OnBleBPDataBackListener dataBackListener,int bluetoothType) {
		this.mContext = context;
		this.dataBackListener = dataBackListener;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		this.bluetoothType=bluetoothType;
		
		// Must follow the bluetoothType assignment because initUuid switches on it.
		initUuid();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

		// Undone only in destory; an instance that is dropped without it stays registered with the
		// context.
		mContext.registerReceiver(mGattUpdateReceiver, filter);
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// Runs after contectDevice binds the service; the connect call below uses
			// deviceAddress, which the discovery-finished branch sets before binding.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize()) {
				makeSignBack(3);
			}
			makeSignBack(2);
			mBluetoothLeService.connect(deviceAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Nulling lets the null checks in contectDevice, disconnect and the poll task skip
			// calls to a dead service.
			mBluetoothLeService = null;
		}
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				// The guard keeps code -1 from being sent twice for one connection.
				if (!mConnected) {
					mConnected = true;
					makeSignBack(1);
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {

				if (mConnected) {
					mConnected = false;
				}

				// Code -3 is sent on every disconnect broadcast, whether or not a connection was
				// recorded.
				makeSignBack(3);
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				List<BluetoothGattService> gattServices = mBluetoothLeService
						.getSupportedGattServices();
				command(gattServices);
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				dealwithResult(intent);
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				LogCat.e("找到设备","device-"+device.getName()+"-"+device.getAddress());
				// Unnamed devices are skipped; type 1 matches on the blood-pressure device class,
				// types 2 and 4 on a name substring.
				if (device != null && device.getName() != null) {
					// take the first matching device and stop scanning
					if (bluetoothType== 1) {
						// 血压计：按蓝牙设备类型识别
						if (device.getBluetoothClass() != null && device.getBluetoothClass()
								.getDeviceClass() == BluetoothClass.Device.HEALTH_BLOOD_PRESSURE) {
							deviceList.add(device);
							// Cancelling discovery makes the adapter broadcast
							// ACTION_DISCOVERY_FINISHED, which is what starts the connection
							// below.
							if (mBluetoothAdapter.isDiscovering()) {
								mBluetoothAdapter.cancelDiscovery();
							}
						}
					} else if (bluetoothType== 2) {
						if (device.getName().contains("Vivachek")) {
							deviceList.add(device);
							if (mBluetoothAdapter.isDiscovering()) {
								mBluetoothAdapter.cancelDiscovery();
							}
						}
					} else if (bluetoothType== 4) {
						if (device.getName().contains("VScale")) {
							deviceList.add(device);
							if (mBluetoothAdapter.isDiscovering()) {
								mBluetoothAdapter.cancelDiscovery();
							}
						}
					}
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// deviceList is never cleared in this class, so entry 0 stays the first device
				// matched since construction, even across later scans.
				if (deviceList.size() > 0) {
					BluetoothDevice device = deviceList.get(0);
					deviceName = device.getName();
					deviceAddress = device.getAddress();
					contectDevice();
				} else {
					// Code -9 names the device type through Utils.getBluetoothName.
					makeSignBack(9);
				}
			}
		}
	};

	private List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();

	/**
	 * Types 1 and 2 read the EXTRA_DATA extra as bytes, type 4 reads the same key as a string;
	 * other types are ignored.
	 */
	private void dealwithResult(Intent intent) {
		if (bluetoothType == 1) {
			byte[] data = intent
					.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
			// With flags data[0]=0x02 the pulse index is 14, so at least 15 bytes are needed;
			// without bit 1 it is 7, needing 8. A systolic byte of 0x82 reads as 130.
			if (!StringUtils.isEmpty(data) && data.length > bpPulseIndex(data)) {
				BP bp = new BP();
				// The pulse offset depends on the timestamp flag; a packet too short for it is
				// reported as a data error. Each value is the low byte, read unsigned.
				bp.setSbp((data[1] & 0xFF) + "");
				bp.setDbp((data[3] & 0xFF) + "");
				bp.setPulse((data[bpPulseIndex(data)] & 0xFF) + "");

				if (dataBackListener != null) {
					// The latch only applies when a listener exists; the first complete reading
					// goes out, later ones are discarded.
					if(mDataBack){
						return;
					}
					mDataBack=true;
					BluetoothData blueBP = new BluetoothData<BP>();
					blueBP.setData(bp);
					blueBP.setCode(0);
					blueBP.setMessage("success");
					dataBackListener.onBleBPDataBack(new Gson().toJson(blueBP));
				}
			} else {
				makeSignBack(8);
			}
		} else if (bluetoothType== 2) {
			byte[] data = intent
					.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
			BluetoothData blueBG = new BluetoothData();
			// Requires at least 10 bytes; case 68 also reads data[11] and data[12], so it needs 13.
			if (!StringUtils.isEmpty(data)&&data.length>=10) {
				// Bytes 5 and 6 are a header: 18 and 102 mark a meter-state packet, -46 and 102
				// mark the strip being pulled out; any other header is ignored silently.
				if (new Byte(data[5]) == 18 && new Byte(data[6]) == 102) {

					// data[9] holds the meter state
					switch (data[9]) {
					// States 17, 34 and 51 forward a status text with code -10; 85 reports a data
					// error; unlisted states do nothing.
					case 17:
						makeSignBack(10, "试纸已插入");
						break;
					case 34:
						makeSignBack(10, "等待加血");
						break;
					case 51:
						makeSignBack(10, "已加血");
						break;

					case 68:
						if (data.length < 13) {
							makeSignBack(8);
							break;
						}
						BG bg = new BG();
						// The byte is read unsigned, in tenths; e.g. 56 gives "5.6".
						bg.setBg(((data[11] & 0xFF)/10.0) + "");
						LogCat.e("测试结果:"+(double)data[11] /10.0);
						LogCat.e("liquid source code:"+String.format("%02x", data[12])+"\n11为血液  22为质控液");
						blueBG.setCode(0);
						blueBG.setMessage("success");
						blueBG.setData(bg);
						if (dataBackListener != null) {
							// Clearing isWaitingData stops any running poll task from issuing
							// further reads.
							isWaitingData=false;
							dataBackListener.onBleBPDataBack(new Gson().toJson(blueBG));
						}
						break;
					case 85:
						makeSignBack(8);
						break;
					}
				} else if (new Byte(data[5]) == -46
						&& new Byte(data[6]) == 102) {
					makeSignBack(10, "试纸已拔出");
				}
			}else{
				makeSignBack(8);
			}
		} else if (bluetoothType == 4) {
			String data = intent
					.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
			if (StringUtils.isEmpty(data)) {
				makeSignBack(8);
				return;
			}
			// A zero reading is ignored so polling continues until the scale reports a real
			// weight.
			if(data.equals("0.0")){
				return;
			}
			  // The first non-zero weight cancels polling so only one result is sent per poll
			  // cycle.
			  if(mTimer!=null){
			  	mTimer.cancel();
			  }
               BluetoothData blueBG = new BluetoothData<>();
               MeiLenWeight weight = new MeiLenWeight();
               weight.setWeight(data);
               blueBG.setData(weight);
               if (dataBackListener != null) {
               	isWaitingData=false;
                   dataBackListener.onBleBPDataBack(new Gson().toJson(blueBG));
               }
		
		}
	}

	/**
	 * When not connected this starts discovery; when already connected only type 4 acts,
	 * restarting the poll. Sign -1 matches no case in makeSignBack, so the listener gets a
	 * BluetoothData whose code and message this class leaves unset.
	 */
	public void handleStart() {
		if (!mConnected) {
			scanLeDevice(true);
		}else{
			if(bluetoothType== 4) {
				makeSignBack(-1);
				handleMenlenDevice();
			}
		}
	}

	/**
	 * Type 1 uses the standard Blood Pressure service 0x1810 and measurement characteristic
	 * 0x2A35; an unknown type leaves every string empty, so command does nothing.
	 */
	private void initUuid() {
		switch (bluetoothType) {
		case 1:
			targetService = "00001810-0000-1000-8000-00805f9b34fb";
			target_data_Charact = "00002a35-0000-1000-8000-00805f9b34fb";
			break;
		case 2:
			targetService = "0003cdd0-0000-1000-8000-00805f9b0131";
			target_data_Charact = "0003cdd1-0000-1000-8000-00805f9b0131";
			target_comm_Charact = "0003cdd2-0000-1000-8000-00805f9b0131";
			break;
		case 4:
			targetService = "f433bd80-75b8-11e2-97d9-0002a5d5c51b";
			target_data_Charact = "1a2ea400-75b9-11e2-be05-0002a5d5c51b";
			break;
		default:
			break;
		}
	}

	/**
	 * Uses classic discovery, so matches arrive as ACTION_FOUND broadcasts and the end as
	 * ACTION_DISCOVERY_FINISHED rather than through an LE scan callback.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			mBluetoothAdapter.startDiscovery();
		} else {
			mBluetoothAdapter.cancelDiscovery();
		}

	}

	/**
	 * The first call only binds; the connection then continues in onServiceConnected. Later calls
	 * connect directly if the service is still attached.
	 */
	private void contectDevice() {
		if (!hasBindService) {
			Intent gattServiceIntent = new Intent(mContext,
					BluetoothLeService.class);
			hasBindService = mContext.bindService(gattServiceIntent, mServiceConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			if (mBluetoothLeService != null) {
				mBluetoothLeService.connect(deviceAddress);
			}
		}
		
		
	}

	private void command(List<BluetoothGattService> list) {
		if (TextUtils.isEmpty(targetService)) {
			return;
		}

		// UUID.toString gives lowercase text and the target strings are lowercase, so a plain
		// string comparison matches. If no service matches, the characteristic fields keep their
		// previous values, which are null on the first run.
		for (BluetoothGattService service : list) {

			if (!service.getUuid().toString().equals(targetService)) {
				continue;
			} else {
				mCharacteristic = service.getCharacteristic(UUID
						.fromString(target_data_Charact));
				if (!TextUtils.isEmpty(target_comm_Charact)) {
					mCommandCharacteristic = service.getCharacteristic(UUID
							.fromString(target_comm_Charact));
				}

				break;
			}

		}
		// Type 1 only enables notifications; type 2 first writes command 1 and then enables
		// notifications; type 4 starts polling with reads.
		if (bluetoothType == 1) {
			mBluetoothLeService.setCharacteristicNotification(mCharacteristic,
					true);
		} else if (bluetoothType == 2) {
			mCommandCharacteristic.setValue(Utils
					.getComm(1));
			mBluetoothLeService.writeCharacteristic(mCommandCharacteristic);
			mBluetoothLeService.setCharacteristicNotification(mCharacteristic,
					true);
		} else if (bluetoothType == 4) {
			handleMenlenDevice();
		}

	}
	
	/**
	 * Writes Utils.getComm(value) to the command characteristic; it needs command to have set
	 * mCommandCharacteristic, which happens only for type 2 after services are discovered.
	 */
	public void set(int value) {
		mCommandCharacteristic.setValue(Utils.getComm(value));
		mBluetoothLeService.writeCharacteristic(mCommandCharacteristic);
	}
    private boolean isWaitingData=true;
	// polls the data characteristic until a result arrives
	public void handleMenlenDevice() {
		isWaitingData=true;
		// Reads are issued only while connected and waiting; their results come back as
		// DATA_AVAILABLE broadcasts into dealwithResult. The timer thread runs until cancelled.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mConnected&&isWaitingData) {
					if(mBluetoothLeService!=null){
						mBluetoothLeService.readCharacteristic(mCharacteristic);
					}
				}
			}
		}, TIMER_DELAY, TIMER_INTERVAL);
	}

	/**
	 * Maps a positive sign to its negative code, e.g. sign 9 gives code -9 with a "not found"
	 * message naming the device type; sign 10 carries errorMsg, and unknown signs leave code and
	 * message unset.
	 */
	private void makeSignBack(int sign, String errorMsg) {
		BluetoothData blueBP = new BluetoothData();
		switch (sign) {
		case 1:
			blueBP.setCode(-1);
			blueBP.setMessage("成功连接到" + deviceName);
			break;
		case 2:
			blueBP.setCode(-2);
			blueBP.setMessage("尝试与" + deviceName + "连接");
			break;
		case 3:
			blueBP.setCode(-3);
			blueBP.setMessage("未连接到" + deviceName);
			break;
		case 4:
			blueBP.setCode(-4);
			blueBP.setMessage("与" + deviceName + "已建立连接响应");
			break;

		case 5:
			blueBP.setCode(-5);
			blueBP.setMessage("蓝牙不可用");
			break;
		case 8:
			blueBP.setCode(-8);
			blueBP.setMessage("数据错误");
			break;
		case 9:
			blueBP.setCode(-9);
			blueBP.setMessage("未搜索到附近的" + Utils.getBluetoothName(bluetoothType) + "设备");
			break;
		case 10:
			blueBP.setCode(-10);
			blueBP.setMessage(errorMsg);
			break;
		default:
			break;
		}
		if (dataBackListener != null) {
			dataBackListener.onBleBPDataBack(new Gson().toJson(blueBP));
		}
	}

	private void makeSignBack(int sign) {
		makeSignBack(sign, "");
	}

	// Pulse follows the 7-byte timestamp only when flag bit 1 says it is present.
	private static int bpPulseIndex(byte[] data) {
		// Flags 0x03 have bit 1 set and give index 14; flags 0x00 give 7.
		return (data[0] & 0x02) != 0 ? 14 : 7;
	}

	public void disconnect() {
        // mConnected is cleared only when the service exists; the later GATT disconnected
        // broadcast then reports code -3.
        if(mBluetoothLeService!=null){
        	 mBluetoothLeService.disconnect();
        	 mConnected = false;
        }
       
	}

	public void destory() {
		// Disconnects while the service is still bound, then unbinds, stops polling and
		// unregisters the receiver. Android throws when a receiver is unregistered twice, so this
		// must run once per instance.
		disconnect();
		if (hasBindService) {
			mContext.unbindService(mServiceConnection);
			if (mBluetoothLeService != null) {
				mBluetoothLeService = null;
			}
		}
		if(mTimer!=null){
			mTimer.cancel();
		}
		mContext.unregisterReceiver(mGattUpdateReceiver);
	}

}
