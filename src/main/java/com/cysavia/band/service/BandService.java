/*
 * Singleton Android BLE layer that scans for, connects to and drives a wrist device through a
 * bound BluetoothLeService, then turns the device's GATT traffic into beans, files and listener
 * callbacks. Public methods only write, read or subscribe to a characteristic. Every reply comes
 * back as a broadcast to mGattUpdateReceiver, which dispatches on action and characteristic UUID
 * and often starts the next step itself. Most operations are therefore multi-step state machines
 * whose progress lives in shared fields such as isSportGetData, the sync counters,
 * crtMonitorBytelen and the firmware upgrade counters. The required order is initWithVendorKey,
 * then connectICTBand, then sendWithPwdToBand; most later calls check isBleConnected and
 * isBlePwdConnected first. Each listener field holds whatever the latest call of its kind passed
 * in.
 */
package com.cysavia.band.service;

import static com.cysavia.band.ble.BleConst.*;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cysavia.band.ble.BluetoothLeService;
import com.cysavia.band.ble.ByteUtil;
import com.cysavia.band.model.BodyInfoBean;
import com.cysavia.band.model.FiremareModBean;
import com.cysavia.band.model.ICTDeviceDetailsBean;
import com.cysavia.band.model.ICTDeviceScanBean;
import com.cysavia.band.model.MonitorBean;
import com.cysavia.band.model.MultFiremareVersionInfo;
import com.cysavia.band.model.SportBean;
import com.cysavia.band.model.ThresholdBean;
import com.cysavia.band.model.UserInfoBean;
import com.cysavia.band.util.AbAppUtil;
import com.cysavia.band.util.AbFileUtil;
import com.cysavia.band.util.AppConfig;
import com.cysavia.band.util.BitUtils;
import com.cysavia.band.util.CodecUtil;
import com.cysavia.band.util.DateUtil;
import com.cysavia.band.util.MultFiremareModComparator;
import com.cysavia.band.util.StringUtil;
import com.cysavia.band.util.UpdateFileUtil;
import com.cysavia.band.util.http.AbHttpUtil;
import com.cysavia.band.util.http.AbRequestParams;
import com.cysavia.band.util.http.AbStringHttpResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance; its fields are changed by public calls, by the broadcast receiver on
 * the main thread, and by the firmware download thread.
 */
public class BandService implements IBandService {
	/**
	 * Static, so setDEBUG on the instance switches it for every caller. When true, the receiver
	 * logs each payload and appends raw sync packets to a log_ file in the download cache
	 * directory.
	 */
	private static boolean DebugModel = false;

	public void setDEBUG(boolean DEBUG) {
		BandService.DebugModel = DEBUG;
	}

	// ------------静态单例对象--------------
	private static final BandService mBandService = new BandService();

	/**
	 * Each scan result starts as ICT_BAND and becomes ICT_BP only when its advertised name
	 * matches; no other types exist.
	 */
	public interface ICTDeviceType {
		/**
		 * band
		 */
		int ICT_BAND = 0;

		/**
		 * bp
		 */
		int ICT_BP = 1;
	}

	/**
	 * Private so that getInstance is the only way to reach the shared state.
	 */
	private BandService() {
	}

	public static BandService getInstance() {
		return mBandService;
	}

	/**
	 * Sent as "sdkVer" in the authorization request made by checkSDKVersion.
	 */
	private static String sdkVersion = "1.0";

	private final String TAG = getClass().getSimpleName();

	// ------------成员变量-----------------
	/**
	 * app上下文
	 */
	private Context mContext;
	/**
	 * Looked up once in initWithVendorKey and reused for scanning until the process ends.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The listener fields below are overwritten by each new call of the matching public method;
	 * the receiver calls whichever one is current.
	 */
	private IBandService.ConnectedICTBandStateListener mConnectedICTBandStateListener;
	private IBandService.ICTBandMeasureListener mICTBandMeasureListener;
	private IBandService.ICTBandSyncDataListener mICTBandSyncDataListener;
	private IBandService.ICTBandListener mICTBandListener;

	private IBandService.ICTBandsendMonitorStateListener mICTBandsendMonitorStateListener;
	private IBandService.ICTBandElecStateListener mICTBandElecStateListener;
	private IBandService.ICTBandChangeNameListener mICTBandChangeNameListener;
	private IBandService.ICTBandsendUserInfoStateListener mICTBandsendUserInfoStateListener;
	private IBandService.ICTBandsendThresholdStateListener mICTBandsendThresholdStateListener;
	private IBandService.PasswordAuthenticationListener mPasswordAuthenticationListener;
	/**
	 * 获取设备详细信息响应接口
	 */
	private IBandService.ICTBandDetailsInfoListener mICTBandDetailsInfoListener;

	/**
	 * 获取运动数据接口
	 */
	private IBandService.ICTBandSportListener mICTBandSportListener;

	/**
	 * 查询固件是否可以更新回调接口
	 */
	private IBandService.ICTBandCouldUpdateFirmwareListener mICTBandCouldUpdateFirmwareListener;

	/**
	 * Target device record, created fresh by connectICTBand and filled in from replies: name, PIN,
	 * firmware versions, battery and state. clearLeData sets it to null.
	 */
	private ICTDeviceDetailsBean mConnectedICTDevice;
	private BluetoothLeService mBluetoothLeService;
	/**
	 * Built in innerInit. Service binding in connectICTBand and rebinding during auto-reconnect
	 * both use it.
	 */
	private Intent gattServiceIntent;

	/**
	 * Stored by startScanningWithICTBandType; the scan callback calls it for each accepted
	 * advertisement.
	 */
	private IBandService.DiscoveryICTBandListener mLeScanListener;

	/**
	 * 采集到的测量数据
	 */
	private List<BodyInfoBean> collectDatas;

	/**
	 * 扫描回调，解析广播包中的设备名称和序列号
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		// Parses the raw advertisement. The first AD structure is read as the name (length at byte
		// 0), then the rest is walked as length, type and data triples. A 16-bit service UUID list
		// (type 0x03) must start with scanUUID1, or the device is dropped. Manufacturer data (type
		// 0xFF) becomes the serial number, and a type of 0 ends the walk. Any parse error is
		// caught and the advertisement is ignored.
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			try {
				int len = scanRecord.length;
				// Length of the first AD structure. With nameLen 5, the name bytes are 2..5 and
				// the next structure starts at index 6.
				int nameLen = scanRecord[0] & 0xFF;

				String deviceName = device.getName();

				ICTDeviceScanBean mICTDeviceScanBean = new ICTDeviceScanBean();
				mICTDeviceScanBean.setDeviceName(deviceName);
				mICTDeviceScanBean.setmICTDeviceType(ICTDeviceType.ICT_BAND);
				// getName can be empty when the system has not cached a name, so the name is
				// decoded from the first AD structure's data bytes instead.
				if (TextUtils.isEmpty(deviceName)) {
					deviceName = new String(ByteUtil.cutByte(scanRecord, 2, nameLen + 1), "UTF-8");
					mICTDeviceScanBean.setDeviceName(deviceName);
				}

				// 判断设备类型
				if ("iCT@BP".equalsIgnoreCase(deviceName)) {
					// Case-insensitive exact match on the name; every other name keeps the band
					// type.
					mICTDeviceScanBean.setmICTDeviceType(ICTDeviceType.ICT_BP);
				}

				String serialNumber = "";
				// The index lands on the length byte of the second AD structure, just past the
				// name structure.
				int recordIdx = nameLen + 1;
				while ((recordIdx < len)) {
					// AD length counts the type byte, so data spans length-1 bytes; the pointer
					// advance at the bottom of the loop uses the same count.
					int length = scanRecord[recordIdx++] & 0xFF;

					int type = scanRecord[recordIdx++] & 0xFF;

					if (type == 0x03) {
						byte[] data = ByteUtil.cutByte(scanRecord, recordIdx, recordIdx + length - 1);
						// Only the first scanUUID1.length bytes of the UUID list are compared; one
						// mismatch returns before the listener is called.
						for (int i = 0; i < scanUUID1.length; i++) {
							if (data[i] != scanUUID1[i]) {
								Log.w(getClass().getSimpleName(), deviceName + "不是bandvendor设备");
								return;
							}
						}
					} else if (type == 255) {
						byte[] data = ByteUtil.cutByte(scanRecord, recordIdx, recordIdx + length - 1);
						// Manufacturer bytes are read as one hex number and rendered in decimal;
						// bytes 00 01 02 give "000102", then 258. More than 8 bytes, or a value at
						// or above 2^63, throws and the device is skipped.
						serialNumber = Long.valueOf(ByteUtil.bytesToHexString(data), 16).toString();
						// A zero serial means the device is not reported.
						if ("0".equals(serialNumber) || TextUtils.isEmpty(serialNumber)) {
							Log.e("TAG", "serialNumber=0");
							return;
						}
					} else if (type == 0x00) {
						break;
					}
					// Skips the data bytes. recordIdx already stands past the length and type
					// bytes, so length-1 reaches the next structure.
					recordIdx += length - 1;
				}
				Log.e(TAG, deviceName + ":" + serialNumber);
				mICTDeviceScanBean.setSerialNumber(serialNumber);
				mICTDeviceScanBean.setMacAddress(device.getAddress());
				mICTDeviceScanBean.setDeviceRSSI(rssi);

				// No de-duplication is done, so the listener can receive the same device for every
				// advertisement delivered.
				if (mLeScanListener != null) {
					mLeScanListener.discoveryICTBand(mICTDeviceScanBean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 动态限定UUID数组长度为2，其中固定值
	 */
	private static final byte[] scanUUID1 = new byte[] { 0x11, 0x23 };

	// 配置连接参数
	/**
	 * 蓝牙设备MAC地址
	 */
	private String bluetoothMacAddress;
	/**
	 * Binding is what starts a connection. onServiceConnected initializes the service and connects
	 * to bluetoothMacAddress, so that field must be set before bindService is called. Both
	 * connectICTBand and the auto-reconnect path rely on this.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// 初始化蓝牙结果
			if (mBluetoothLeService.initialize()) {
				// 连接设备指定MAC蓝牙
				mBluetoothLeService.connect(bluetoothMacAddress);
			} else {
				Log.e(TAG, "Unable to initialize Bluetooth");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Disconnects before dropping the reference. Afterwards writeCharacteristic and the
			// other helpers become silent no-ops, because they check mBluetoothLeService for null.
			mBluetoothLeService.disconnect();
			Log.d(TAG, "onServiceDisconnected");
			mBluetoothLeService = null;
		}
	};

	/**
	 * Created on the main looper in innerInit. Message 0 delivers collectDatas to the measure
	 * listener for single-collect mode or on timeout.
	 */
	Handler mHandler = null;
	/**
	 * isStartSyncData is true between a chunk's header packet and the end of that chunk. When it
	 * is false, the next data packet is parsed as a header.
	 */
	private boolean isStartSyncData = false;
	private boolean isDataSyncing = false;
	/**
	 * Set from the header flag byte: flag 1 selects the time-stamped file mode, flag 2 the single
	 * new-format file mode, and anything else the parsed record mode.
	 */
	private boolean isHanZhengSyncData = false;
	private boolean isHanZhengSyncDataNew = false;

	/**
	 * hzFilePath is the "_doing" file currently being appended to, and hzTime is the 7-byte time
	 * taken from the latest flag 1 or flag 2 header.
	 */
	private String hzFilePath = "";
	private byte[] hzTime = new byte[7];
	/**
	 * crtDataLen is the chunk length declared in the header. remainDataLen is the byte count the
	 * device says is left, including this chunk.
	 */
	private volatile int crtDataLen = 0;
	private volatile int remainDataLen = 0;
	/**
	 * Progress over the whole transfer in bytes. Unlike the per-chunk counters, clearNotifyData
	 * does not reset these, so they span every chunk of a session.
	 */
	private volatile int hanZhengTotalLen = 0;
	private volatile int hanZhengCrtLen = 0;
	/**
	 * crtStageLen counts the chunk bytes buffered so far and is compared with crtDataLen to detect
	 * a complete chunk. crtTotalLen keeps adding up until clearNotifyData resets it.
	 */
	private volatile int crtStageLen = 0;
	private volatile int crtTotalLen = 0;
	/**
	 * Cutoff three years before the last clearNotifyData call; a flag 1 header whose time is at or
	 * before it is rejected.
	 */
	private long threeYearsTimeL = 0;
	/**
	 * hzfile stays open across chunks and is closed only when the last chunk arrives. logfile
	 * exists only in debug mode.
	 */
	private FileOutputStream hzfile;
	private FileOutputStream logfile;
	/**
	 * 1:发送用户信息 2:获取运动数据 3:运动数据查询完成 4:获取电量后打开警报
	 */
	private int isSportGetData = 0;
	/**
	 * 蓝牙已连接
	 */
	public volatile boolean isBleConnected = false;
	/**
	 * 蓝牙连接成功并通过密码验证
	 */
	public volatile boolean isBlePwdConnected = false;

	/**
	 * 256-byte buffers from clearNotifyData. syncData holds one chunk of at most 230 bytes;
	 * zdySyncData and hxlSyncData receive that chunk's 8-byte records, split by record byte 3.
	 */
	private ByteBuffer syncData;
	private ByteBuffer zdySyncData;
	private ByteBuffer hxlSyncData;
	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		// Every BLE event arrives here on the main thread. Disconnects and service discovery
		// update connection state. Write-success reports advance multi-step operations.
		// Data-available reports carry device payloads. Exceptions are caught so one bad packet
		// does not stop later ones. abortBroadcast at the end keeps an ordered broadcast from
		// reaching lower-priority receivers.
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				final String action = intent.getAction();
				final byte[] data = intent.getByteArrayExtra("com.cysavia.bandbluetooth.le.EXTRA_DATA");
				final String uuid = intent.getStringExtra("com.cysavia.bandbluetooth.le.EXTRA_UUID");

				if (DebugModel) {
					if (data != null) {
						Log.d(TAG, "Data->" + data.toString() + "  convert->" + ByteUtil.bytesToString(data, 0, data.length));
					} else {
						Log.d(TAG, "Data->null  convert->null");
					}
				}
				// In auto-connect mode the service is unbound and rebound, so onServiceConnected
				// reconnects to the saved MAC address without telling the state listener.
				// Otherwise the listener gets -1.
				if ("com.cysavia.bandbluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
					isBleConnected = false;

					if (isAutoConnect) {
						mContext.unbindService(mServiceConnection);
						mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
						return;
					} else {
						if (mConnectedICTBandStateListener != null) {
							mConnectedICTBandStateListener.connectedState(-1);
						}
					}

				} else if ("com.cysavia.bandbluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

					// Discovery counts as connected. In auto mode the auth result subscription is
					// made at once; its completion is handled in the write-success branch, which
					// resends the saved PIN.
					isBleConnected = true;
					if (isAutoConnect) {
						setCharacteristicNotificatioinByUuid(AUTHENTICATION_SERVICE_UUID, AUTHENTICATION_RESULT_UUID);
						return;
					} else {
						if (mConnectedICTBandStateListener != null && !isAutoConnect) {
							mConnectedICTBandStateListener.connectedState(0);
						}
					}
				}

				else if ("com.cysavia.bandbluetooth.le.ACTION_DATA_WRT_SUCC".equals(action)) {

					// A successful write of a real PIN triggers the result subscription, so the
					// device's verdict arrives as data. The "0000" probe from
					// requestAuthenticationPwd does not subscribe.
					if (!"0000".equals(ByteUtil.asciiToStr(data)) && AUTHENTICATION_PWD_UUID.toString().equals(uuid)) {
						if (!isAutoConnect) {
							setCharacteristicNotificatioinByUuid(AUTHENTICATION_SERVICE_UUID, AUTHENTICATION_RESULT_UUID);
						}
					} else if (AUTHENTICATION_RESULT_UUID.toString().equals(uuid)) {
						// A write-success for the result characteristic is taken as the
						// subscription having completed. Only in auto mode does this resend the
						// stored PIN.
						if (isAutoConnect) {
							sendWithPwdToBand(mConnectedICTDevice.getPwd(), null);
						}
					} else if (DEVICE_INFO_NAME_CHA_UUID.toString().equals(uuid)) {
						// The name that was written comes back in data and is copied into the
						// device record. This happens only while a name-change listener is
						// registered.
						if (mICTBandChangeNameListener != null) {
							mConnectedICTDevice.setDeviceName(new String(data, "UTF-8"));
							mICTBandChangeNameListener.changeBandName(0);
						}
					} else if (DEVICE_INFO_ELECTRONIC_QUANTITY_UUID.toString().equals(uuid)) {
						// Once battery notifications are enabled, command 0x04 goes to the warning
						// characteristic via setBleAlarm(4); its own completion lands in the
						// isSportGetData == 4 case below, which only logs.
						setBleAlarm(4);
					}

					// Last step of auto-reconnect: reconnect, subscribe, PIN, result 1, time sync,
					// then this write-success. Clearing the flag here re-enables listeners, and
					// checkUpdateState starts the next firmware file.
					if (DEVICE_INFO_CURRENT_TIME_UUID.toString().equals(uuid)) {
						if (isAutoConnect) {
							Log.w(TAG, "isAutoConnect");
							isAutoConnect = false;
							checkUpdateState();
							return;
						}

					} else if (SETTINGS_THRESHOLD_LIMIT_CHA_UUID.toString().equals(uuid)) {
						// Each threshold record's write-success sends the next record.
						// writeThresholdByteData returns at once when no send is in progress.
						writeThresholdByteData();
					} else if (MONITOR_TEMPLATE_SET_CHA_UUID.toString().equals(uuid)) {
						// The monitor plan goes out in 20-byte slices; each slice's write-success
						// sends the next one.
						writeMonitorByteData();
					} else if (WARNING_CHA_UUID.toString().equals(uuid)) {
						// isSportGetData records what was last sent to the warning characteristic.
						// Case 2 means the subscription is done, so command 0x01 is written to
						// request sport data. Case 1 means the user info frame was accepted.
						if (4 == isSportGetData) {
							Log.e(TAG, "连接完成1234567890");
						} else if (2 == isSportGetData) {
							setBleAlarm(3);
						} else if (3 == isSportGetData) {

						} else if (1 == isSportGetData) {
							// 提示获取
							if (!isAutoConnect) {
								if (mICTBandsendUserInfoStateListener != null) {
									mICTBandsendUserInfoStateListener.sendUserInfoState(0);
								}
							}
						}
					} else if (DATA_SYNC_DATA_CHA_UUID.toString().equals(uuid)) {
						// beginSyncData subscribes with isSyncBegin set. That subscription's
						// write-success writes 0x01 to the switch characteristic to start the
						// transfer, and clearing the flag stops later reports on this
						// characteristic from restarting it.
						if (isSyncBegin) {
							isSyncBegin = false;
							writeCharacteristic(DATA_SYNC_SERVICE_UUID, DATA_SYNC_SWITCH_CHA_UUID, new byte[] { 0x01 });
						}
					} else if (FIRMWARE_UPDATE_CHA_UUID.toString().equals(uuid)) {
						// upgradeStart resets isUpgradeStart before subscribing, so only the first
						// write-success after that sends the start frame. Later reports, including
						// the start frame's own, are ignored.
						if (!isUpgradeStart) {
							isUpgradeStart = true;
							upgradeFirmare();
						}

					} else if (CHECKUP_PARAM_CHA_UUID.toString().equals(uuid)) {
						// After the measure parameters are written, the live data characteristic
						// is subscribed once per beginMeasuring. stopMeasuring's parameter write
						// finds the flag false and does not resubscribe.
						if (isBeginMeasuring) {
							isBeginMeasuring = false;
							setCharacteristicNotificatioinByUuid(CHECKUP_SERVICE_UUID, CHECKUP_DATA_UPDATE_CHA_UUID);
						}
					}

				} else if ("com.cysavia.bandbluetooth.le.ACTION_DATA_WRT_FAIL".equals(action)) {
					Log.e(TAG, "写入错误" + uuid);

				} else if ("com.cysavia.bandbluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
					// The result value is parsed as an integer string; 1 means accepted, and
					// anything else reports -1. The auth flag is cleared first, so a failed retry
					// revokes an earlier success. It is set true before syncTimeWithICTBand
					// because that method checks it.
					if (AUTHENTICATION_RESULT_UUID.toString().equals(uuid) && data != null) {
						isBlePwdConnected = false;
						if (1 == Integer.valueOf(ByteUtil.bytesToIntStr(data))) {
							isBlePwdConnected = true;
							mConnectedICTDevice.setOperateState("已连接");
							if (mPasswordAuthenticationListener != null && !isAutoConnect) {
								mPasswordAuthenticationListener.passwordAuthenticationState(0);
							}

							// 连接成功后同步系统时间
							syncTimeWithICTBand();

						} else {
							if (mPasswordAuthenticationListener != null && !isAutoConnect) {
								mPasswordAuthenticationListener.passwordAuthenticationState(-1);
							}
						}
					} else {
						// Logs every payload except the auth result in hex.
						Log.e(TAG, "data:" + data.length + "|dataContent:" + ByteUtil.bytesToHexString(data));
					}

					// Device info is a '|'-separated string: [0] capability, [1] hardware version,
					// [2] MA firmware, [4] manufacturer, [5] protocol version; field 3 is not
					// read. With fewer than six fields the index error falls into the catch, which
					// keeps the first three and fills in defaults. For example, "c|h|f|x" gets
					// protocol "1.0".
					if (DEVICE_BASISINFO_CHA_UUID.toString().equals(uuid)) {
						String datastr = new String(data, "UTF-8");
						try {
							Log.e("TAG", "datastr:" + datastr);
							if (!TextUtils.isEmpty(datastr)) {
								String[] baseinfos = datastr.split("\\|");
								mConnectedICTDevice.setCapability(baseinfos[0]);
								mConnectedICTDevice.sethWVersion(baseinfos[1]);
								mConnectedICTDevice.setFirmwareMAVersion(StringUtil.getSpecString(baseinfos[2]));
								mConnectedICTDevice.setManufacture(baseinfos[4]);
								mConnectedICTDevice.setProtocolVersion(baseinfos[5]);
							} else {
								if (mICTBandDetailsInfoListener != null && !isAutoConnect) {
									mICTBandDetailsInfoListener.receiveICTBandInfo(null);
								}
							}
						} catch (Exception e) {
							try {
								String[] baseinfos = datastr.split("\\|");
								mConnectedICTDevice.setCapability(baseinfos[0]);
								mConnectedICTDevice.sethWVersion(baseinfos[1]);
								mConnectedICTDevice.setFirmwareMAVersion(StringUtil.getSpecString(baseinfos[2]));
								mConnectedICTDevice.setManufacture("BandVendor");
								mConnectedICTDevice.setProtocolVersion("1.0");
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							e.printStackTrace();
						}

						// In every case, battery notifications are re-enabled with isElcReceved
						// false. The next multi-byte battery packet then carries module versions
						// and completes the details callback.
						isElcReceved = false;
						setCharacteristicNotificatioinByUuid(DEVICE_INFO_SERVICE_UUID, DEVICE_INFO_ELECTRONIC_QUANTITY_UUID);

					}
					else if (DATA_SYNC_DATA_CHA_UUID.toString().equals(uuid) && data != null) {
						// Bulk sync packets. A chunk's first packet is a header. Bytes 0-1 are the
						// chunk length (3..230), 2-5 the remaining total, and 6 the mode flag.
						// Flags 1 and 2 add a 7-byte time at 7-13, and their payload starts at 15.
						// Later packets add up to 20 payload bytes each. A complete chunk is
						// parsed or stored, acknowledged and reset. Any exception resets the state
						// and reports finish -1.
						try {

							if (DebugModel) {
								String downloadDirPath = AppConfig.getCacheDownloadDir(mContext);
								String filePrefix = "_" + mConnectedICTDevice.getSerialNumber() + ".dat";
								// The log file is opened in append mode and closed after each
								// complete chunk, so raw packets from all sessions pile up in one
								// file per serial number.
								if (logfile == null) {
									logfile = new FileOutputStream(downloadDirPath + File.separator + "log_" + filePrefix, true);
								}
								logfile.write(data);
							}

							if (!isStartSyncData) {
								Log.e(TAG, "有同步数据头过来-DATA_SYNC_DATA_CHA_UUID－>" + ByteUtil.bytesToHexString(data) + "长度是：" + data.length);
								// A length outside 3..230, or a remaining total smaller than the
								// chunk minus its 2 CRC bytes, makes the packet be thrown away.
								// isStartSyncData stays false, so the next packet is tried as a
								// header.
								crtDataLen = ByteUtil.byte2Short(ByteUtil.cutByte(data, 0, 2));
								if (crtDataLen < 3 || crtDataLen > 230) {
									clearNotifyData(false);
									return;
								}
								remainDataLen = ByteUtil.byte2Int(ByteUtil.cutByte(data, 2, 6));
								if (remainDataLen < crtDataLen - 2) {
									clearNotifyData(false);
									return;
								}
								byte[] flag = ByteUtil.cutByte(data, 6, 7);

								isStartSyncData = true;
								isDataSyncing = true;

								// Flag 1 writes to one file per serial number and header time. An
								// existing "_done" file is renamed back to "_doing" so that
								// appending continues. Each chunk in the file starts with "####"
								// and the 7-byte time, followed by the chunk bytes.
								if ((flag[0] & 0xFF) == 0x01) {
									isHanZhengSyncData = true;
									isHanZhengSyncDataNew = false;

									String downloadDirPath = AppConfig.getCacheDownloadDir(mContext);
									byte[] bTime = ByteUtil.cutByte(data, 7, 14);
									String timeStr = DateUtil.getMyTime(bTime);
									long curDataTime = DateUtil.timeStr2L(timeStr);
									// The header time must be newer than the three-year cutoff and
									// not in the future; otherwise the chunk is dropped.
									if (curDataTime <= threeYearsTimeL || curDataTime > System.currentTimeMillis()) {
										clearNotifyData(false);
										return;
									}

									String filePrefix = "_" + mConnectedICTDevice.getSerialNumber() + "_" + curDataTime;

									String destDirPath = downloadDirPath + File.separator + filePrefix;
									if (hzfile == null) {
										// 已完成的文件改回进行中，继续追加写入
										File doneFile = new File(destDirPath + "_done.dat");
										if (doneFile.exists()) {
											doneFile.renameTo(new File(destDirPath + "_doing.dat"));
										}
										hzFilePath = destDirPath + "_doing.dat";
										hzfile = new FileOutputStream(hzFilePath, true);
									}
									hzfile.write(new byte[] { 0x23, 0x23, 0x23, 0x23 });

									// The progress total is taken from the first header of a
									// session, when the total is 0, or from any header announcing
									// at least as much. Each such header restarts the current
									// count.
									if (hanZhengTotalLen <= remainDataLen) {
										hanZhengTotalLen = remainDataLen;
										hanZhengCrtLen = 0;
									}
									hzTime = ByteUtil.cutByte(data, 7, 14);
									hzfile.write(hzTime);

									// Header packet payload: a 20-byte first packet leaves 20-15 =
									// 5 chunk bytes buffered.
									crtStageLen = (short) (data.length - 7 - 8);

									crtTotalLen = crtTotalLen + crtStageLen;
									byte[] hzSyncData = ByteUtil.cutByte(data, 15, 20);
									syncData.put(data, 15, crtStageLen);
								} else if ((flag[0] & 0xFF) == 0x02) {
									isHanZhengSyncData = false;
									isHanZhengSyncDataNew = true;

									String downloadDirPath = AppConfig.getCacheDownloadDir(mContext);
									String filePrefix = "_" + mConnectedICTDevice.getSerialNumber();

									String destDirPath = downloadDirPath + File.separator + filePrefix;
									if (hzfile == null) {
										// 已完成的文件改回进行中，继续追加写入
										File doneFile = new File(destDirPath + "_new_done.dat");
										if (doneFile.exists()) {
											doneFile.renameTo(new File(destDirPath + "_new_doing.dat"));
										}
										hzFilePath = destDirPath + "_new_doing.dat";
										hzfile = new FileOutputStream(hzFilePath, true);
									}
									hzfile.write(new byte[] { 0x23, 0x23, 0x23, 0x23 });

									if (hanZhengTotalLen <= remainDataLen) {
										hanZhengTotalLen = remainDataLen;
										hanZhengCrtLen = 0;
									}
									hzTime = ByteUtil.cutByte(data, 7, 14);
									hzfile.write(hzTime);

									crtStageLen = (short) (data.length - 7 - 8);

									crtTotalLen = crtTotalLen + crtStageLen;
									syncData.put(data, 15, crtStageLen);
								} else {
									isHanZhengSyncData = false;
									isHanZhengSyncDataNew = false;
									// Other flags have a 6-byte header, so a 20-byte first packet
									// buffers 14 bytes.
									crtStageLen = (short) (data.length - 6);
									crtTotalLen = crtTotalLen + crtStageLen;
									syncData.put(data, 6, crtStageLen);
								}
							} else {
								Log.e(TAG, "有同步数据过来-DATA_SYNC_DATA_CHA_UUID－>" + ByteUtil.bytesToHexString(data) + "长度是：" + data.length);
								// When the chunk needs 20 bytes or fewer, only that many bytes are
								// taken from this packet. With crtDataLen 50 and 45 buffered, 5
								// bytes are put. Otherwise 20 is counted and the whole packet is
								// put.
								if (crtDataLen - crtStageLen <= 20) {
									int endIdx = crtDataLen - crtStageLen;

									crtStageLen = crtStageLen + (short) endIdx;
									crtTotalLen = crtTotalLen + (short) endIdx;
									syncData.put(data, 0, endIdx);
								} else {
									crtStageLen = crtStageLen + 20;
									crtTotalLen = crtTotalLen + 20;
									syncData.put(data, 0, data.length);
								}
							}

							// The chunk is complete when the buffered count equals the declared
							// length; syncData then holds the whole chunk.
							if (crtStageLen == crtDataLen && crtDataLen > 0) {
								// 数据分割处理后整包回调(此时syncData里面存储整包数据)
								// 只解析每次同步的数据，存到bodyinfobean中
								if (!isHanZhengSyncData) {
									if (isHanZhengSyncDataNew) {
										// The last two bytes of a new-format chunk are a CRC16
										// derived from CRC32 of everything before them. On
										// mismatch, the start handshake is re-run and the method
										// returns before the chunk is acknowledged.
										byte[] ictSyncData = syncData.array();
										byte[] yzbc = ByteUtil.cutByte(ictSyncData, syncData.position() - 2, syncData.position());
										// 取校验位byte
										short yzCrc = ByteUtil.byte2Short(yzbc);

										short jsYzCrc = CodecUtil.getCrc16(CodecUtil.getCrc32(0, ictSyncData, syncData.position() - 2));
										if (jsYzCrc != yzCrc) {
											Log.e(TAG, "crc6　校验失败!  传输crc16值：" + yzCrc + "计算crc16值：" + jsYzCrc);
											wrtSyncDataOprt(true);
											return;
										} else {
											Log.d(TAG, "crc6　校验成功!  传输crc16值：" + yzCrc + "计算crc16值：" + jsYzCrc);
										}

										// The chunk body is read as 8-byte records. A record whose
										// byte 3 lies in 61..254 is copied to hxlSyncData, which
										// goes to the file. Any other record goes to zdySyncData
										// and is decoded into beans here.
										for (int i = 0; i < syncData.position() - 2; i = i + 8) {
											byte[] item = ByteUtil.cutByte(ictSyncData, i, i + 8);

											if ((item[3] & 0xFF) > 60 && (item[3] & 0xFF) < 255) {
												hxlSyncData.put(item);
											} else {
												zdySyncData.put(item);
											}
										}

										if (zdySyncData != null && zdySyncData.position() > 0) {
											byte[] zdySyncDataItem = zdySyncData.array();

											int crtPosition = zdySyncData.position();
											List<BodyInfoBean> saveList = new ArrayList<BodyInfoBean>();

											int i = 0;

											byte[] bTimeHz = ByteUtil.cutByte(hzTime, 0, 4);
											// Record layout: 3 time bytes, a parameter byte, a
											// sequence byte that is skipped, a value byte, and one
											// more skipped byte. The 3 time bytes are combined
											// with the first 4 bytes of the header time by
											// getMyTimeNew.
											while (i < crtPosition) {
												byte[] bTime = ByteUtil.cutByte(zdySyncDataItem, i, i + 3);
												i = i + 3;
												byte[] bUnit = ByteUtil.cutByte(zdySyncDataItem, i, i + 1);
												i = i + 1;
												// 跳过序号字节
												i = i + 1;
												byte[] bParam = ByteUtil.cutByte(zdySyncDataItem, i, i + 1);
												i = i + 1 + 1;

												// Parameter 51 is not stored.
												if ((bUnit[0] & 0xFF) != 51) {
													BodyInfoBean syncBodyInfo = new BodyInfoBean();
													// 设置参数ID
													int bodyParam = 1 << ((bUnit[0] & 0xFF) - 1);

													// The ID is one bit per parameter number: parameter
													// 3 gives 1 << 2 = 4.
													syncBodyInfo.setBodyParID(bodyParam);

													String mTime = DateUtil.getMyTimeNew(bTimeHz, bTime);
													double curGTime = DateUtil.timeStr2D2(mTime);
													syncBodyInfo.setGatherTime(curGTime);
													// 设置数据值
													syncBodyInfo.setBodyParValues((double) (bParam[0] & 0xFF));
													syncBodyInfo.setGatherType(1);
													syncBodyInfo.setUserName("");
													syncBodyInfo.setIsSaved(1);
													syncBodyInfo.setCheckupRoute(1);
													syncBodyInfo.setCheckupSource(0);
													syncBodyInfo.setSynSource(100);
													syncBodyInfo.setDeviceSerialNumber(mConnectedICTDevice.getSerialNumber());
													syncBodyInfo.setOperateTime(0.0);
													saveList.add(syncBodyInfo);
												}
											}
											// Listener code 0 carries decoded beans. Code 1
											// carries only progress, or tells that data was
											// written to file.
											if (!saveList.isEmpty()) {
												if (mICTBandSyncDataListener != null) {
													mICTBandSyncDataListener.syncData(0, saveList, hanZhengCrtLen, hanZhengTotalLen, "数据同步中……");
												}
												saveList.clear();
											}
										}

										// These records are appended raw to the open file right
										// after the chunk's "####" and time header, and the
										// listener gets a progress-only update.
										if (hxlSyncData != null && hxlSyncData.position() > 0) {
											// 关键数据直接存入文件
											hzfile.write(hxlSyncData.array(), 0, hxlSyncData.position());

											if (mICTBandSyncDataListener != null) {
												mICTBandSyncDataListener.syncData(1, null, hanZhengCrtLen, hanZhengTotalLen, "数据同步中……");
											}
										}

										// Progress leaves out the 2 CRC bytes: a 230-byte chunk
										// adds 228.
										hanZhengCrtLen = hanZhengCrtLen + crtDataLen - 2;
										int curProgress = hanZhengCrtLen;
										int maxProgress = hanZhengTotalLen;

										// The last chunk is the one whose payload without CRC
										// equals the remaining total. The file is closed and
										// "_doing.dat" is replaced by "_done.dat", so "_new_doing"
										// becomes "_new_done". analysisFile then splits it.
										if (crtDataLen - 2 == remainDataLen) {

											if (hzfile != null) {
												hzfile.close();
												hzfile = null;
												File file = new File(hzFilePath);
												String hzNewFilePath = hzFilePath.replace("_doing.dat", "_done.dat");
												file.renameTo(new File(hzNewFilePath));
											}

											if (mICTBandSyncDataListener != null) {
												mICTBandSyncDataListener.syncData(1, null, hanZhengCrtLen, hanZhengTotalLen, "数据同步完成，开始解析文件数据……");
											}

											hanZhengTotalLen = 0;
											hanZhengCrtLen = 0;

											analysisFile();
											if (mICTBandSyncDataListener != null) {
												mICTBandSyncDataListener.syncDataFinish(0);
											}
											isDataSyncing = false;

										}
									} else {
										// Parsed mode: each record is a 7-byte time, a parameter
										// byte, a flag byte, and an ASCII value ended by '#'. The
										// whole chunk counts toward progress, since there is no
										// CRC.
										int tempRemainDataLen = remainDataLen;
										int tempCrtDataLen = crtDataLen;
										byte[] tmpSyncData = syncData.array();
										int tmpPosition = syncData.position();
										hanZhengCrtLen = hanZhengCrtLen + tempCrtDataLen;
										// Flag 1 and flag 2 headers set the total, but this mode
										// does not. With a total of 0 the float division gives
										// Infinity, which casts to Integer.MAX_VALUE, so the
										// progress call is skipped and only a log line remains.
										int hzCrtProgress = (int) ((hanZhengCrtLen * 100.0f) / hanZhengTotalLen);
										if (hzCrtProgress <= 100) {
											if (mICTBandSyncDataListener != null) {
												mICTBandSyncDataListener.syncData(1, null, hanZhengCrtLen, hanZhengTotalLen, "数据同步中……");
											}
										} else {
											Log.e(TAG, "SHOW_PROGRESS_BAND progress > 100");
										}

										List<BodyInfoBean> sqlList = new ArrayList<BodyInfoBean>();

										int i = 0;

										while (i < tmpPosition) {
											byte[] bTime = ByteUtil.cutByte(tmpSyncData, i, i + 7);
											i = i + 7;
											byte[] bParam = ByteUtil.cutByte(tmpSyncData, i, i + 1);
											i = i + 1;
											byte[] bFlag = ByteUtil.cutByte(tmpSyncData, i, i + 1);
											i = i + 1;

											int startPostion = i;
											// Moves i to the next '#' or to the end of the
											// buffered data; the value is the bytes in between.
											for (i = startPostion; i < tmpPosition && tmpSyncData[i] != '#'; i++) {
											}

											byte[] bValues = ByteUtil.cutByte(tmpSyncData, startPostion, i);
											i = i + 1;

											// Parameter 255 becomes a marker bean with ID 255,
											// value 0 and gather type 2. Parameter 51, parameter 1
											// (ID 1) and empty values are skipped. A flag of 0
											// means gather type 1, any other flag type 2.
											if ((bParam[0] & 0xFF) != 255) {
												if ((bParam[0] & 0xFF) != 51) {
													// 如果为时间参数则忽略
													BodyInfoBean syncBodyInfo = new BodyInfoBean();
													// 设置参数ID
													int bodyParam = 1 << ((bParam[0] & 0xFF) - 1);
													syncBodyInfo.setBodyParID(bodyParam);
													// 设置数据值
													String values = ByteUtil.asciiToStr(bValues);
													if (TextUtils.isEmpty(values)) {
														Log.e("TAG", "数据为空：bodyParId＝" + bodyParam + "|bTime=" + bTime + "|bFlag=" + bFlag);
														continue;
													} else {
														syncBodyInfo.setBodyParValues(Double.valueOf(values));
													}
													if (bodyParam == 1) {
														continue;
													} else {
														if ((bFlag[0] & 0xFF) == 0) {
															syncBodyInfo.setGatherType(1);
														} else {
															syncBodyInfo.setGatherType(2);
														}
														String mTime = DateUtil.getMyTime(bTime);
														double curGTime = DateUtil.timeStr2D2(mTime);

														syncBodyInfo.setGatherTime(curGTime);
														syncBodyInfo.setUserName("");
														syncBodyInfo.setIsSaved(1);
														syncBodyInfo.setCheckupRoute(1);
														syncBodyInfo.setCheckupSource(0);
														syncBodyInfo.setSynSource(100);
														syncBodyInfo.setDeviceSerialNumber(mConnectedICTDevice.getSerialNumber());
														syncBodyInfo.setOperateTime(0.0);
														// A negative ID (parameter 32 gives 1 << 31) or a
														// time more than 60 seconds in the future drops the
														// bean.
														if (syncBodyInfo.getBodyParID() < 0 || syncBodyInfo.getGatherTime() < 0
																|| syncBodyInfo.getGatherTime() > (System.currentTimeMillis() / 1000.0 + 60)) {
															continue;
														} else {
															sqlList.add(syncBodyInfo);
														}
													}
												}
											} else {

												BodyInfoBean syncBodyInfo = new BodyInfoBean();
												syncBodyInfo.setBodyParID(255);
												syncBodyInfo.setBodyParValues(0.0);
												syncBodyInfo.setGatherType(2);
												String mTime = DateUtil.getMyTime(bTime);
												double curGTime = DateUtil.timeStr2D2(mTime);

												syncBodyInfo.setGatherTime(curGTime);
												syncBodyInfo.setUserName("");
												syncBodyInfo.setIsSaved(1);
												syncBodyInfo.setCheckupRoute(1);
												syncBodyInfo.setCheckupSource(0);
												syncBodyInfo.setSynSource(100);
												syncBodyInfo.setDeviceSerialNumber(mConnectedICTDevice.getSerialNumber());
												syncBodyInfo.setOperateTime(0.0);
												sqlList.add(syncBodyInfo);

											}
										}
										isDataSyncing = false;

										if (!sqlList.isEmpty()) {
											if (mICTBandSyncDataListener != null) {
												mICTBandSyncDataListener.syncData(0, sqlList, hanZhengCrtLen, hanZhengTotalLen, "数据同步中……");
											}
											sqlList.clear();
										}

										// In this mode the last chunk is the one whose length
										// equals the remaining total.
										if (tempRemainDataLen == tempCrtDataLen) {
											isDataSyncing = false;
											if (mICTBandSyncDataListener != null) {
												mICTBandSyncDataListener.syncDataFinish(0);
											}
										}
									}
								}

								else {
									// 此处是存文件逻辑
									byte[] tmpSyncData = syncData.array();
									// Flag 1 file mode: the same CRC check applies, and then the
									// whole chunk, CRC bytes included, is appended after the
									// "####" and time header.
									byte[] yzbc = ByteUtil.cutByte(tmpSyncData, syncData.position() - 2, syncData.position());
									// 取校验位byte
									short yzCrc = ByteUtil.byte2Short(yzbc);

									short jsYzCrc = CodecUtil.getCrc16(CodecUtil.getCrc32(0, tmpSyncData, syncData.position() - 2));
									if (jsYzCrc != yzCrc) {
										Log.e(TAG, "crc6　校验失败!  传输crc16值：" + yzCrc + "计算crc16值：" + jsYzCrc);
										wrtSyncDataOprt(true);
										return;
									} else {
										Log.d(TAG, "crc6　校验成功!  传输crc16值：" + yzCrc + "计算crc16值：" + jsYzCrc);
									}

									hzfile.write(tmpSyncData, 0, syncData.position());

									hanZhengCrtLen = hanZhengCrtLen + crtDataLen - 2;

									int hzCrtProgress = (int) ((hanZhengCrtLen * 100.0f) / hanZhengTotalLen);
									// On the last chunk the file is closed, the progress totals
									// are reset, the file is renamed to "_done" and analysisFile
									// runs before finish 0 is reported.
									if (crtDataLen - 2 == remainDataLen) {

										if (hzfile != null) {
											hzfile.close();
											hzfile = null;
										}

										if (mICTBandSyncDataListener != null) {
											mICTBandSyncDataListener.syncData(1, null, hanZhengCrtLen, hanZhengTotalLen, "数据同步完成，开始解析文件数据……");
										}

										hanZhengTotalLen = 0;
										hanZhengCrtLen = 0;
										isDataSyncing = false;

										File file = new File(hzFilePath);
										String hzNewFilePath = hzFilePath.replace("_doing.dat", "_done.dat");
										file.renameTo(new File(hzNewFilePath));
										analysisFile();
										if (mICTBandSyncDataListener != null) {
											mICTBandSyncDataListener.syncDataFinish(0);
										}
									} else {
										// Intermediate progress is reported only below 100
										// percent.
										if (hzCrtProgress < 100) {
											if (mICTBandSyncDataListener != null) {
												mICTBandSyncDataListener.syncData(1, null, hanZhengCrtLen, hanZhengTotalLen, "数据同步中……");
											}
										}
									}

								}

								// Closed after each chunk; the next chunk reopens it in append
								// mode.
								if (DebugModel) {
									logfile.close();
									logfile = null;
									Log.e(TAG, "数据同步，一次完成！crtDataLen=" + crtDataLen + "|crtStageLen=" + crtStageLen + "|crtTotalLen=" + crtTotalLen + "|remainDataLen="
											+ remainDataLen + "|hanZhengCrtLen=" + hanZhengCrtLen + "|hanZhengTotalLen=" + hanZhengTotalLen);
								}
								// 片段处理完成后通知手环
								wrtSyncStage(crtStageLen);
								// The device has just been told how many bytes this chunk
								// delivered. Resetting the per-chunk counters makes the next
								// packet parse as a header, while the session progress counters
								// and the open file carry over.
								clearNotifyData(false);
							}
						} catch (Exception e) {
							// A failure drops the partial chunk and the session progress and
							// reports finish -1. hzfile is not closed here, so a later session
							// keeps appending to it.
							clearNotifyData(false);
							hanZhengTotalLen = 0;
							hanZhengCrtLen = 0;
							isDataSyncing = false;
							e.printStackTrace();
							if (mICTBandSyncDataListener != null) {
								mICTBandSyncDataListener.syncDataFinish(-1);
							}
						}
					}
					else if (CHECKUP_DATA_UPDATE_CHA_UUID.toString().equals(uuid)) {
						// Live measurement packet: a 2-byte length, then a payload of a 7-byte
						// time, a parameter byte, a flag byte, and an ASCII value ended by '#' or
						// by the length. Each bean gets gather type 16.
						try {
							byte[] bLen = ByteUtil.cutByte(data, 0, 2);
							short dataLen = ByteUtil.byte2Short(bLen);

							byte[] payload = ByteUtil.cutByte(data, 2, dataLen + 1);
							final BodyInfoBean bodyInfoBean = new BodyInfoBean();

							byte[] bTime = ByteUtil.cutByte(payload, 0, 7);
							byte[] bParam = ByteUtil.cutByte(payload, 7, 8);
							byte[] bFlag = ByteUtil.cutByte(payload, 8, 9);

							int startPostion = 9;
							int idx;
							for (idx = startPostion; idx < dataLen && payload[idx] != '#'; idx++) {
							}

							byte[] bValues = ByteUtil.cutByte(payload, startPostion, idx);

							int bodyParID = 1 << ((bParam[0] & 0xFF) - 1);
							bodyInfoBean.setGatherTime(DateUtil.timeStr2D2(DateUtil.getMyTime(bTime)));
							bodyInfoBean.setBodyParID(bodyParID);
							bodyInfoBean.setGatherType(16);
							String values = ByteUtil.asciiToStr(bValues);

							Log.i(TAG, "values--" + values);
							bodyInfoBean.setBodyParValues(Double.valueOf(values));
							Log.i(TAG, "Double.valueOf(values)--" + Double.valueOf(values));

							bodyInfoBean.setIsSaved(2);
							bodyInfoBean.setCheckupRoute(1);
							bodyInfoBean.setCheckupSource(0);
							bodyInfoBean.setSynSource(100);
							collectDatas.add(bodyInfoBean);
							// Each parameter's ID bit is OR-ed in. With measureParameter 0x05,
							// parameters 1 and 3 give bits 1 and 4, which equal 5 and finish a
							// single collect.
							isCheckupDataOk = (short) (isCheckupDataOk | bodyParID);
							// Continuous mode hands over each bean at once and clears the list.
							// Single mode collects until every requested bit arrives, then cancels
							// the 60-second timeout and delivers the list through the handler.
							if (!isSingleCollect) {
								if (mICTBandMeasureListener != null) {
									mICTBandMeasureListener.measureDatas(collectDatas);
									collectDatas.clear();
								}
							} else {
								if (isCheckupDataOk == measureParameter) {
									mHandler.removeCallbacks(mDelayRunnable);
									mHandler.sendEmptyMessage(0);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if (DEVICE_INFO_ELECTRONIC_QUANTITY_UUID.toString().equals(uuid)) {
						// Byte 0 is the unsigned battery level; every packet updates it. The
						// listener is not called while auto-connect is set.
						String elc = ByteUtil.bytesToIntStr(ByteUtil.cutByte(data, 0, 1));
						mConnectedICTDevice.setElecLevel(Integer.valueOf(elc));
						if (mICTBandElecStateListener != null && !isAutoConnect) {
							mICTBandElecStateListener.receiveElectronic(Integer.valueOf(elc));
						}

						// Once after each reset of isElcReceved, a multi-byte packet also carries
						// module firmware versions, stored in reverse byte order.
						if (!isElcReceved && data.length > 1) {
							Log.e(TAG, "BleConst.DEVICE_INFO_ELECTRONIC_QUANTITY_UUID.toString().equals(uuid)" + new String(data, "UTF-8"));
							isElcReceved = true;
							// 帧头校验
							byte[] datareverse = ByteUtil.byteReverse(data);

							// Reversed packets longer than 13 bytes have a protocol version pair
							// at 1-2, with fields starting at 3. Shorter ones start at 0 and keep
							// the all-zero pair, which passes the check.
							int startPos = 0;
							byte[] reverse = new byte[2];
							if (datareverse.length > 13) {
								// 版本号校验
								reverse = ByteUtil.cutByte(datareverse, 1, 3);
								startPos = 3;
							}
							if (!((reverse[0] & 0xFF) <= 2 && (reverse[1] & 0xFF) <= 2)) {
								Toast.makeText(mContext, "此SDK版本不兼容此协议版本，请升级SDK.", Toast.LENGTH_LONG).show();
							} else {
								if (!(((reverse[0] & 0xFF) >= 0) && ((reverse[1] & 0xFF) >= 0))) {
									Toast.makeText(mContext, "此SDK版本不兼容此协议版本，请升级设备固件版本.", Toast.LENGTH_LONG).show();
								}
							}

							// 依次解析各模块固件版本号
							int startIdx = startPos;
							// Three-byte version strings follow in the order E, D, C, B. With
							// startPos 3 they sit at 3-5, 6-8, 9-11 and 12-14.
							byte[] meb = ByteUtil.cutByte(datareverse, startPos, startIdx + 3);
							String mE = StringUtil.getSpecString(new String(meb, "UTF-8"));
							startIdx = startIdx + 3;

							byte[] mdb = ByteUtil.cutByte(datareverse, startIdx, startIdx + 3);
							String mD = StringUtil.getSpecString(new String(mdb, "UTF-8"));
							startIdx = startIdx + 3;

							byte[] mcb = ByteUtil.cutByte(datareverse, startIdx, startIdx + 3);
							String mC = StringUtil.getSpecString(new String(mcb, "UTF-8"));
							startIdx = startIdx + 3;

							byte[] mab = ByteUtil.cutByte(datareverse, startIdx, startIdx + 3);
							String mB = StringUtil.getSpecString(new String(mab, "UTF-8"));

							// 解析对象第一次获取设备信息版本信息
							mConnectedICTDevice.setFirmwareMBVersion(mB);
							mConnectedICTDevice.setFirmwareMCVersion(mC);
							mConnectedICTDevice.setFirmwareMDVersion(mD);
							mConnectedICTDevice.setFirmwareMEVersion(mE);

							// The details listener receives the record only after these versions
							// arrive. Then the server is asked which firmware modules to download.
							if (mICTBandDetailsInfoListener != null) {
								mICTBandDetailsInfoListener.receiveICTBandInfo(mConnectedICTDevice);
							}

							checkFiremareVersion();
						}
					} else if (FIRMWARE_UPDATE_CHA_UUID.toString().equalsIgnoreCase(uuid) && data != null) {
						byte[] cmd = ByteUtil.cutByte(data, 2, 3);
						if (cmd[0] == 0x03) {
							byte[] finalbyte = ByteUtil.cutByte(data, 3, 4);
							Log.e(TAG, "readyByte=" + finalbyte[0]);
							if (finalbyte[0] == 0x02 || finalbyte[0] == 0x03) {
								startWrtFirmareFileData(finalbyte[0]);
							} else {
								if (upgradeFileReader != null) {
									upgradeFileReader.close();
								}
								upgradeFileReader = null;
								lastFrameBytes = null;
								lastFrameBytesCnt = 0;
								if (mICTBandCouldUpdateFirmwareListener != null) {
									mICTBandCouldUpdateFirmwareListener.updateResultState(-1);
								}
							}
						}
					}
					// 计步数据结果
					else if (WARNING_CHA_UUID.toString().equals(uuid) && data != null) {
						// Sport reply: byte 0 must be 0, and bytes 0-1 also form the payload
						// length. Records are one ASCII digit flag followed by an ASCII value
						// ended by '#': 1 is steps, 2 distance, 3 calories. "11234#256#" gives
						// 1234 steps and a distance of 56.
						try {
							int cmd = Integer.valueOf(String.valueOf(ByteUtil.cutByte(data, 0, 1)[0] & 0xFF));
							if (cmd == 0) {
								short dataLen = ByteUtil.byte2Short(ByteUtil.cutByte(data, 0, 2));

								int startIdx = 2;
								int endIdx = dataLen + startIdx;
								SportBean result = new SportBean();
								while (startIdx < endIdx) {
									byte[] sportflag = ByteUtil.cutByte(data, startIdx, startIdx + 1);
									// A non-digit flag throws, the outer catch takes it, and no
									// sport result is delivered.
									int flag = Integer.valueOf(new String(sportflag));

									startIdx = startIdx + 1;

									int position = startIdx;
									for (int i = startIdx; i < endIdx; i++, startIdx++) {
										if (data[i] == '#') {
											break;
										}
									}
									byte[] sportvalue = ByteUtil.cutByte(data, position, startIdx);

									// 跳过分隔符'#'
									startIdx = startIdx + 1;

									if (flag == 1) {
										result.setCrtSteps(Integer.valueOf(new String(sportvalue)));
									} else if (flag == 2) {
										result.setDistance(Integer.valueOf(new String(sportvalue)));
									} else if (flag == 3) {
										try {
											result.setCalorie(Double.valueOf(new String(sportvalue)));
										} catch (Exception e) {
											try {
												// When the calorie text does not parse, a second try
												// parses a shorter slice taken from the start of the
												// packet; if that also fails, the calorie stays
												// unset.
												byte[] sportNewvalue = ByteUtil.cutByte(data, 0, sportvalue.length - 2);
												result.setCalorie(Double.valueOf(new String(sportNewvalue)));
											} catch (Exception ex) {
												ex.printStackTrace();
											}
											e.printStackTrace();
										}
									}
								}// while

								if (mICTBandSportListener != null) {
									mICTBandSportListener.receiveSportData(result);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			abortBroadcast();

		}
	};

	/**
	 * isSyncBegin tells the write-success handler to start a transfer. isCheckupDataOk is the
	 * bitmask of parameters received so far. isSingleCollect and isBeginMeasuring are set by
	 * beginMeasuring.
	 */
	private boolean isSyncBegin = false;
	private short isCheckupDataOk = 0;
	private short measureParameter = 0;
	private boolean isSingleCollect = false;
	private boolean isBeginMeasuring = false;

	/**
	 * 单次采集超时后回调已采集的数据
	 */
	private Runnable mDelayRunnable = new Runnable() {
		// Posted 60 seconds after beginMeasuring in either mode. It delivers whatever collectDatas
		// holds through handler message 0.
		@Override
		public void run() {
			mHandler.removeCallbacks(mDelayRunnable);
			mHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * False means the next battery packet longer than one byte is also parsed for module firmware
	 * versions.
	 */
	private boolean isElcReceved = false;

	/**
	 * 传送同步数据片段返回
	 * 
	 * @param byteLength
	 *            已经完成的数据长度
	 */
	protected void wrtSyncStage(int byteLength) {
		// Tells the device how many bytes of the current chunk arrived, as a 2-byte value. Nothing
		// is sent unless PIN authentication succeeded.
		if (isBlePwdConnected) {
			Log.i(TAG, "写入手环同步片段长度：" + byteLength);
			writeCharacteristic(DATA_SYNC_SERVICE_UUID, DATA_SYNC_DONE_CHA_UUID, ByteUtil.short2Byte((short) byteLength));
		} else {
			Log.e(TAG, "wrtSyncStage出错，未连接蓝牙设备");
		}
	}

	/**
	 * Buffers are created on first use and cleared afterwards. Only per-chunk counters are reset;
	 * the open file and the session progress survive. Every call also moves the three-year cutoff
	 * forward.
	 */
	protected void clearNotifyData(boolean setStartData) {
		if (syncData == null) {
			syncData = ByteBuffer.allocate(256);
		} else {
			syncData.clear();
		}

		if (zdySyncData == null) {
			zdySyncData = ByteBuffer.allocate(256);
		} else {
			zdySyncData.clear();
		}

		if (hxlSyncData == null) {
			hxlSyncData = ByteBuffer.allocate(256);
		} else {
			hxlSyncData.clear();
		}

		isStartSyncData = setStartData;
		crtDataLen = 0;
		remainDataLen = 0;
		crtTotalLen = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, -3);
		threeYearsTimeL = calendar.getTimeInMillis();
	}

	// 分解已完成的同步数据文件，返回分解后的数据文件列表
	private List<String> analysisFile() {
		// First splits each "_new_done" file into per-segment files and deletes it. Then it
		// returns the paths of all other "_done" files in the cache directory whose names start
		// with "_".
		String downloadDirPath = AppConfig.getCacheDownloadDir(mContext);

		List<String> analysisList = new ArrayList<String>();
		final String filePrefix = "_" + "";
		File fileDir = new File(downloadDirPath);

		File[] firFiles = fileDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(filePrefix) && name.endsWith("_new_done.dat");
			}
		});

		for (File firFile : firFiles) {
			if (firFile.isFile()) {
				String oriNewFileName = firFile.getPath();

				// For a path like ".../_123_new_done.dat", index 1 of the split is "123". This
				// holds only while the directory path has no '_'.
				String[] splitNames = oriNewFileName.split("_");

				// 对新格式数据文件进行分解
				reAnalysisFiles(downloadDirPath, oriNewFileName, splitNames[1]);
			}
		}

		File[] files = fileDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(filePrefix) && name.endsWith("_done.dat") && !name.endsWith("_new_done.dat");
			}
		});

		for (File file : files) {
			if (file.isFile()) {
				analysisList.add(file.getPath());
			}
		}
		return analysisList;
	}

	/**
	 * 读取固定文件中的byte
	 */
	private byte[] readFile(String fileName) {
		// Reads a whole file into memory. Any failure returns null, and validateByteBuffer then
		// catches the null and returns an empty list.
		try {
			File file = new File(fileName);
			// Read in the entire file
			int length = (int) file.length();
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[length];
			int bytesRead = 0;
			int offset = 0;
			int numRead;
			while ((offset < data.length) && ((numRead = in.read(data, offset, data.length - offset)) >= 0)) {
				offset += numRead;
				bytesRead += numRead;
			}
			if (bytesRead != length) {
				throw new IOException("Could not completely read file " + file.getName());
			}
			in.close();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将指定字节转换为byte[]通过"#"号分割并且验证并且以list形式返回
	 */
	private List<byte[]> validateByteBuffer(byte[] byteData) {
		// The data must start with "####". It is cut into pieces, each starting at a "####" that
		// is followed by a non-'#' byte. A '#' within the last five bytes just skips ahead. Data
		// without the leading marker gives an empty list.
		List<byte[]> bytes = new ArrayList<byte[]>();
		try {
			byte[] ipdad = new byte[] { 0x23, 0x23, 0x23, 0x23 };
			String ipdsd = new String(ipdad);
			int capacity = byteData.length;
			byte[] itemFlag = ByteUtil.cutByte(byteData, 0, 4);

			if (ipdsd.equals(new String(itemFlag))) {
				int srartIndex = 0;
				for (int i = 4; i < capacity; i++) {
					if (byteData[i] == '#') {
						if (i < capacity - 1 - 4) {
							byte[] ipd = new byte[] { '#', '#', '#', '#' };
							String sipd = new String(ipd);

							byte[] item = ByteUtil.cutByte(byteData, i, i + 4);
							if (sipd.equals(new String(item))) {
								item = ByteUtil.cutByte(byteData, i + 4, i + 5);
								// 如果不为#号
								if (item[0] != '#') {
									byte[] bb = ByteUtil.cutByte(byteData, srartIndex, i);

									bytes.add(bb);
									srartIndex = i;
									i = i + 3;
								}
							}
						} else {
							i = i + 3;
						}
					}
				}
				byte[] bb = ByteUtil.cutByte(byteData, srartIndex, capacity);
				bytes.add(bb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * 将同步的原始数据文件按测量段拆分成多个数据文件，完成后删除原始文件
	 * 
	 * @param fileDirString
	 *            文件目录
	 * @param filePath
	 *            原始文件路径
	 * @param userName
	 *            新文件名中的标识
	 */
	private void reAnalysisFiles(String fileDirString, String filePath, String userName) {
		// Each piece holds a 7-byte time at 4-10 and then 8-byte records. A record with byte 3
		// equal to 0xFE starts a new output file named from its time, a type code and its sequence
		// number. Following records go to that file. Records that come before any 0xFE record are
		// logged and dropped.
		FileOutputStream fileWrt = null;
		ByteBuffer consultationRoomDatas = null;
		try {
			byte[] data = readFile(filePath);
			List<byte[]> dataLists = validateByteBuffer(data);
			if (dataLists.isEmpty()) {
				return;
			}
			data = null;

			// Only a hint to the runtime after dropping the large byte array.
			System.gc();

			String oriNewFileName = fileDirString + File.separatorChar + "_" + userName;
			byte[] byteFlag = new byte[] { '#', '#', '#', '#' };

			int info = 1;

			// A 32 KB staging buffer, flushed to the current file when fewer than 8 bytes remain
			// or when the file changes.
			consultationRoomDatas = ByteBuffer.allocate(1024 * 32);
			byte[] timeFlag;
			for (byte[] item : dataLists) {
				int capacity = item.length;

				timeFlag = ByteUtil.cutByte(item, 4, 4 + 7);
				byte[] dateFlag = ByteUtil.cutByte(timeFlag, 0, 4);
				for (int i = 4 + 7; i < capacity; i = i + 8) {
					if ((item[i + 3] & 0xFF) == 0xFE) {
						if (fileWrt != null) {
							if (consultationRoomDatas != null && consultationRoomDatas.position() > 0) {
								fileWrt.write(consultationRoomDatas.array(), 0, consultationRoomDatas.position());
							}
							fileWrt.close();
							consultationRoomDatas.clear();
							fileWrt = null;
						}
						long sTime = DateUtil.timeStr2L(DateUtil.getMyTimeNew(dateFlag, ByteUtil.cutByte(item, i, i + 3)));
						short sequence = (short) (item[i + 4] & 0xFF);
						// Record byte 5 sets the type code in the file name: 0x10 to 1, 0x0B to 2,
						// 0x0A to 3, 0x0C to 4, 0x0D to 5. An unknown flag keeps the previous
						// code, which starts at 1.
						int dataFlag = item[i + 5];

						if (0x10 == dataFlag) {
							info = 1;
						} else if (0x0A == dataFlag) {
							info = 3;
						} else if (0x0B == dataFlag) {
							info = 2;
						} else if (0x0C == dataFlag) {
							info = 4;
						} else if (0x0D == dataFlag) {
							info = 5;
						}

						String filePrefix = "_" + sTime + "_" + info + "_" + sequence;
						String destFilePath = oriNewFileName + filePrefix + "_done.dat";
						// Append mode, so a second segment with the same time, type and sequence
						// is added to the existing file.
						fileWrt = new FileOutputStream(destFilePath, true);

						// Every output file starts with "####", the piece's time and the start
						// record, matching the format validateByteBuffer expects.
						consultationRoomDatas.put(byteFlag);
						consultationRoomDatas.put(timeFlag);
						consultationRoomDatas.put(item, i, 8);
					} else {
						if (fileWrt != null) {
							if (consultationRoomDatas.remaining() < 8) {
								fileWrt.write(consultationRoomDatas.array(), 0, consultationRoomDatas.position());
								consultationRoomDatas.clear();
							}
							byte[] bb = ByteUtil.cutByte(item, i, i + 8);
							byte[] rr = ByteUtil.cutByte(bb, 0, 3);

							// A record whose 3 time bytes are all zero gets a fresh "####" and
							// time header before it.
							if (rr[2] == 0 && rr[1] == 0 && rr[0] == 0) {
								consultationRoomDatas.put(byteFlag);
								consultationRoomDatas.put(timeFlag);
							}

							consultationRoomDatas.put(bb);

						} else {
							Log.e("TAG", "数据分解有不可解析数据！");
						}
					}
				}
			}
			if (fileWrt != null) {
				if (consultationRoomDatas != null && consultationRoomDatas.position() > 0) {
					fileWrt.write(consultationRoomDatas.array(), 0, consultationRoomDatas.position());
				}
				fileWrt.close();
				consultationRoomDatas.clear();
				fileWrt = null;
			}
			// The source file is deleted only after every piece was written; an exception keeps it
			// for a later pass.
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileWrt != null) {
				try {
					fileWrt.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取交互数据
	 * 
	 * @param serviceUUID
	 * @param characteristicUUID
	 */
	public void readCharacteristicByUuid(java.util.UUID serviceUUID, java.util.UUID characteristicUUID) {
		// The value arrives later as an ACTION_DATA_AVAILABLE broadcast for the characteristic.
		if (mBluetoothLeService != null) {
			mBluetoothLeService.readCharacteristicByUuid(serviceUUID, characteristicUUID);
		} else {
			Log.e(TAG, "读取" + serviceUUID.toString() + "|" + characteristicUUID.toString() + "失败!");
		}
	}

	/**
	 * 写入交互数据
	 * 
	 * @param serviceUUID
	 * @param characteristicUUID
	 * @param valueB
	 */
	private void writeCharacteristic(java.util.UUID serviceUUID, java.util.UUID characteristicUUID, byte[] valueB) {
		// Silently does nothing while the service is unbound. Completion arrives as a
		// write-success or write-fail broadcast, and the receiver uses it to drive the next step.
		if (mBluetoothLeService != null) {
			BluetoothGattCharacteristic characteristic = mBluetoothLeService.getCharacteristicByUuid(serviceUUID, characteristicUUID);
			if (characteristic != null) {
				characteristic.setValue(valueB);
				mBluetoothLeService.wirteCharacteristic(characteristic);
			} else {
				Log.e(TAG, "writeCharacteristic失败！" + characteristicUUID.toString());
			}
		}
	}

	/**
	 * 设置通知
	 * 
	 * @param serviceUUID
	 * @param characteristicUUID
	 */
	private void setCharacteristicNotificatioinByUuid(final java.util.UUID serviceUUID, final java.util.UUID characteristicUUID) {
		// Always enables; the three-argument overload also allows disabling.
		setCharacteristicNotificatioinByUuid(serviceUUID, characteristicUUID, true);
	}

	/**
	 * 设置或取消通知
	 * 
	 * @param serviceUUID
	 * @param characteristicUUID
	 */
	private void setCharacteristicNotificatioinByUuid(final java.util.UUID serviceUUID, final java.util.UUID characteristicUUID, final boolean isOpen) {
		// When the service or characteristic is missing, nothing happens and no completion
		// broadcast follows, so any chain waiting on it stops.
		if (mBluetoothLeService != null) {
			BluetoothGattCharacteristic characteristic = mBluetoothLeService.getCharacteristicByUuid(serviceUUID, characteristicUUID);
			// 查看characteristic属性是否支持notification
			if (characteristic != null && (characteristic.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				mBluetoothLeService.setCharacteristicNotification(characteristic, isOpen);
			}
		}
	}

	/**
	 * 验证方法调用前环境
	 * 
	 * @throws Exception
	 */
	private void checkInit() throws Exception {
		// Only mContext is checked; it is set by innerInit and cleared by destroyBandSDK.
		if (mContext == null) {
			throw new IllegalStateException(
					"上下文为null异常,未初始化!");
		}
	}

	private void checkConState() throws Exception {
		checkInit();
		if (!isBleConnected) {
			throw new IllegalStateException(
					"设备未连接，请先连接再操作!");
		}
	}

	/**
	 * Requires context, link and a successful PIN check, in that order.
	 */
	private void checkPwdConState() throws Exception {
		checkInit();
		checkConState();
		if (!isBlePwdConnected) {
			throw new IllegalStateException(
					"设备通过密码验证并成功连接，请先验证PIN码再操作!");
		}
	}

	/**
	 * 初始化手环服务(获取相关设置以及进行授权验证)
	 * 
	 * @param mContext
	 *            上下文
	 * @param vendorKey
	 *            接入标识
	 * @param mICTBandListener
	 *            监听接口
	 * @throws Exception
	 *             参数为空异常
	 */
	@Override
	public void initWithVendorKey(Context mContext, String vendorKey, ICTBandListener mICTBandListener) throws Exception {
		// Bluetooth must be on before any state is set, so a failed call leaves mContext null.
		// Authorization then runs asynchronously and reports through validateResult.
		if (mContext == null || TextUtils.isEmpty(vendorKey) || mICTBandListener == null) {
			throw new IllegalArgumentException(
					"参数为空错误");
		}

		if (mBluetoothAdapter == null) {
			final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}

		// 蓝牙不可用 退出程序
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Log.w(TAG, "蓝牙关闭或者 不可用!");
			throw new Exception("蓝牙关闭或者 不可用!");
		}

		innerInit(mContext, mICTBandListener);
		checkSDKVersion(vendorKey);
	}

	@SuppressLint("HandlerLeak")
	private void innerInit(Context mContext, ICTBandListener mICTBandListener) {
		// Resets the connection flags and the firmware check flag. Listeners, the device record
		// and download counts are kept.
		this.mContext = mContext;
		isBleConnected = false;
		isBlePwdConnected = false;

		isUpdateFiremareChecked = false;

		this.mICTBandListener = mICTBandListener;
		// Message 0 delivers collected measurements on the main thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// 单次采集模式到时间后的回调处理
					if (mICTBandMeasureListener != null) {
						mICTBandMeasureListener.measureDatas(collectDatas);
					}
					break;

				default:
					break;
				}

			}
		};

		gattServiceIntent = new Intent(this.mContext, BluetoothLeService.class);
	}

	/**
	 * 判断是否合法用户
	 * 
	 * @param consumerKey
	 */
	private void checkSDKVersion(String consumerKey) {
		/**
		 * vendorKey 工厂密钥 sdkVersion SDK版本号
		 */
		try {
			// With no network the key counts as valid (0). The server's "info" field is an expiry
			// in seconds: 100 means 100000 ms, which is past, so the SDK is destroyed and -1
			// reported. A request failure reports 0. A non-200 status, empty body or bad JSON
			// reports nothing.
			if (!AbAppUtil.isNetworkAvailable(mContext)) {
				if (mICTBandListener != null) {
					mICTBandListener.validateResult(0);
				}
				return;
			}

			Map<String, String> resultMap = new HashMap<String, String>();
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("facturerNo", consumerKey);
			parameters.put("sdkVer", sdkVersion);
			Gson gson = new Gson();
			String queryStr = gson.toJson(parameters);
			Log.d(TAG, "sdkVer=" + sdkVersion);

			StringEntity entity;

			entity = new StringEntity(queryStr.toString(), "utf-8");
			entity.setContentEncoding("UTF-8");
			entity.setContentType("application/json");
			AbRequestParams params = new AbRequestParams();

			params.setmStringEntity(entity);
			AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(mContext);
			mAbHttpUtil.post("https://m5.bandvendor.example:9091/plugins/healthmanage/bluetoothsdkauth", params, new AbStringHttpResponseListener() {

				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					if (statusCode == 200) {
						if (!TextUtils.isEmpty(content)) {
							try {
								JSONObject obj = new JSONObject(content);
								long time = Long.valueOf(obj.optString("info")) * 1000;
								if (time < System.currentTimeMillis()) {
									try {
										destroyBandSDK();
										if (mICTBandListener != null) {
											mICTBandListener.validateResult(-1);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									return;
								} else {
									if (mICTBandListener != null) {
										mICTBandListener.validateResult(0);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// 失败，调用
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					Log.d("TAG", content);
					if (mICTBandListener != null) {
						mICTBandListener.validateResult(0);
					}
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 手环SDK销毁方法
	 * 
	 * @throws Exception
	 */
	@Override
	public void destroyBandSDK() throws Exception {
		// The receiver stays registered. cancelReceiver unregisters it and needs mContext, so it
		// must run before this method sets mContext to null.
		clearLeData();
		clearNotifyData(false);

		mContext = null;
		gattServiceIntent = null;
	}

	/**
	 * 开始扫描指定类型设备方法
	 * 
	 * @param ictDeviceTypes
	 *            设备类型
	 * @param mLeScanListener
	 *            监听接口
	 * @throws Exception
	 */
	@Override
	public void startScanWithICTBandType(int[] ictDeviceTypes, DiscoveryICTBandListener mLeScanListener) throws Exception {
		startScanningWithICTBandType(ictDeviceTypes, null, mLeScanListener);
	}

	@Override
	public void startScanningWithICTBandType(int[] mICTDeviceTypes, UUID[] serviceUUIDs, DiscoveryICTBandListener mLeScanListener) throws Exception {
		// Only the number of types is checked (1 or 2); the scan callback reports both band and BP
		// devices.
		checkInit();
		if (mICTDeviceTypes == null || mLeScanListener == null) {
			throw new IllegalArgumentException(
					"参数为null");
		}

		if (mICTDeviceTypes.length == 0) {
			throw new IllegalArgumentException(
					"确定mICTDeviceTypes 参数为定义范围");
		}

		if (mICTDeviceTypes.length > 2) {
			throw new IllegalArgumentException(
					"确定mICTDeviceTypes 参数为定义范围");
		}

		this.mLeScanListener = mLeScanListener;
		// A null UUID array means no service filter; the callback still checks scanUUID1 itself.
		mBluetoothAdapter.startLeScan(serviceUUIDs, mLeScanCallback);
	}

	/**
	 * 获取当前已连接的设备,此时无论连接成功还是失败
	 * 
	 * @return 已连接手环 ICTDeviceDetailsBean
	 */
	@Override
	public List<ICTDeviceDetailsBean> retrieveConnectedBand() {
		// Returns the current target even before the link or PIN check succeeds; null when none
		// exists.
		if (mConnectedICTDevice != null) {
			List<ICTDeviceDetailsBean> list = new ArrayList<ICTDeviceDetailsBean>(1);
			list.add(mConnectedICTDevice);
			return list;
		}
		return null;
	}

	@Override
	public void stopScanning() {
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * 选择要连接的手环进行连接(同一时刻只能连接传入一个手环)
	 * 
	 * @param mICTDeviceScanBean
	 *            扫描回调参数中的手环类型对象
	 * @param mConnectedICTBandStateListener
	 *            是否连接成功
	 * @throws Exception
	 */
	@Override
	public void connectICTBand(ICTDeviceScanBean mICTDeviceScanBean, ConnectedICTBandStateListener mConnectedICTBandStateListener) throws Exception {
		// Builds a new device record, saves the MAC address for onServiceConnected, registers the
		// receiver and binds. The outcome arrives later through the state listener.
		checkInit();
		if (mICTDeviceScanBean == null || !StringUtil.isMacAddress(mICTDeviceScanBean.getMacAddress())) {
			throw new IllegalArgumentException(
					"mICTDeviceScanBean为null或者macAddress异常");
		}
		isAutoConnect = false;
		mConnectedICTDevice = new ICTDeviceDetailsBean();
		mConnectedICTDevice.setMacAddress(mICTDeviceScanBean.getMacAddress());
		mConnectedICTDevice.setDeviceName(mICTDeviceScanBean.getDeviceName());
		mConnectedICTDevice.setSerialNumber(mICTDeviceScanBean.getSerialNumber());
		mConnectedICTDevice.setOperateState("未连接");

		this.mConnectedICTBandStateListener = mConnectedICTBandStateListener;
		bluetoothMacAddress = mICTDeviceScanBean.getMacAddress();
		mContext.registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter(999));

		// 连接前绑定服务
		mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void disconnectICTBand() throws Exception {
		// Unbinds the service and clears the device and chunk state. The receiver stays
		// registered.
		checkConState();
		clearLeData();
		clearNotifyData(false);
	}

	private void clearLeData() {
		// Unbinding when never bound throws IllegalArgumentException, which is ignored here.
		bluetoothMacAddress = null;
		mConnectedICTDevice = null;
		isBleConnected = false;
		isBlePwdConnected = false;
		if (mContext != null) {
			try {
				mContext.unbindService(mServiceConnection);
			} catch (IllegalArgumentException e) {
				// 服务未绑定（尚未连接过手环）
			}
		}
	}

	/**
	 * 获取所有监测数据文件
	 * 
	 * @param mICTBandGetMonitorDataFileListener
	 *            回调监听接口
	 * @throws Exception
	 */
	@Override
	public void getMonitorDataFiles(ICTBandGetMonitorDataFileListener mICTBandGetMonitorDataFileListener) throws Exception {
		// Runs the same split-and-list steps as analysisFile on the caller's thread, then hands
		// the list to the listener.
		checkPwdConState();

		if (mICTBandGetMonitorDataFileListener == null) {
			throw new IllegalArgumentException(
					"mICTBandGetMonitorDataFileListener为null异常");
		}

		String downloadDirPath = AppConfig.getCacheDownloadDir(mContext);

		List<String> analysisList = new ArrayList<String>();
		final String filePrefix = "_" + "";
		File fileDir = new File(downloadDirPath);

		File[] firFiles = fileDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(filePrefix) && name.endsWith("_new_done.dat");
			}
		});

		for (File firFile : firFiles) {
			if (firFile.isFile()) {
				String oriNewFileName = firFile.getPath();

				String[] splitNames = oriNewFileName.split("_");

				// 对新格式数据文件进行分解
				reAnalysisFiles(downloadDirPath, oriNewFileName, splitNames[1]);
			}
		}

		File[] files = fileDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(filePrefix) && name.endsWith("_done.dat") && !name.endsWith("_new_done.dat");
			}
		});

		for (File file : files) {
			if (file.isFile()) {
				analysisList.add(file.getPath());
			}
		}
		if (mICTBandGetMonitorDataFileListener != null) {
			mICTBandGetMonitorDataFileListener.getMonitorDataFiles(analysisList);
		}

	}

	/**
	 * 删除文件
	 * 
	 * @param files
	 *            待删除的文件全路径(全路径文件名包含以何种文件类型以及何种属性)
	 */
	@Override
	public void delMonitorDataFiles(List<String> files, ICTBandDelMonitorDataFileListener mICTBandDelMonitorDataFileListener) throws Exception {
		// File.delete reports failure by returning false, not by throwing, so the listener gets 0
		// even when a file was not removed.
		checkPwdConState();

		if (files == null || files.isEmpty() || mICTBandDelMonitorDataFileListener == null) {
			throw new IllegalArgumentException(
					"参数传入为空异常");
		}
		try {
			for (String path : files) {
				File curFile = new File(path);
				curFile.delete();
				Log.w("TAG", path + "删除成功");
			}
			if (mICTBandDelMonitorDataFileListener != null) {
				mICTBandDelMonitorDataFileListener.delMonitorDataFiles(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mICTBandDelMonitorDataFileListener != null) {
				mICTBandDelMonitorDataFileListener.delMonitorDataFiles(-1);
			}
		}
	}

	/**
	 * 发起请求验证密码(未输入密码时校验)
	 * 
	 * @throws Exception
	 */
	@Override
	public void requestAuthenticationPwd() throws Exception {
		// Writes the "0000" probe; the receiver does not subscribe to the result for it.
		checkConState();
		writeCharacteristic(AUTHENTICATION_SERVICE_UUID, AUTHENTICATION_PWD_UUID, "0000".getBytes());
	}

	/**
	 * 发送密码到设备方法
	 * 
	 * @param pwd
	 *            密码(数字)
	 * @throws Exception
	 */
	@Override
	public void sendWithPwdToBand(String pwd, PasswordAuthenticationListener mPasswordAuthenticationListener) throws Exception {
		// In auto mode the checks are skipped and the stored PIN is resent. Otherwise "0000" is
		// rejected because it is the probe value. The verdict comes through the write-success,
		// subscribe, then data path.
		checkConState();
		if (!isAutoConnect) {
			if (TextUtils.isEmpty(pwd) || mPasswordAuthenticationListener == null) {
				throw new IllegalArgumentException(
						"参数为空异常");
			}

			if (!TextUtils.isDigitsOnly(pwd) || "0000".equals(pwd)) {
				throw new IllegalArgumentException(
						"pwd只能为大于0数字字符串");
			}

			this.mPasswordAuthenticationListener = mPasswordAuthenticationListener;
			mConnectedICTDevice.setPwd(pwd);
		}

		writeCharacteristic(AUTHENTICATION_SERVICE_UUID, AUTHENTICATION_PWD_UUID, mConnectedICTDevice.getPwd().getBytes());
		Log.w(TAG, "sendWithPwdToBand");
	}

	/**
	 * 获取手环当前相关信息
	 * 
	 * @param mICTBandDetailsInfoListener
	 *            回调监听接口
	 * @throws Exception
	 */
	@Override
	public void getICTBandDetailsInfo(ICTBandDetailsInfoListener mICTBandDetailsInfoListener) throws Exception {
		// Starts a chain: device info read, then battery subscription, then a version packet, then
		// the listener. The listener is called early with null only for an empty info string.
		checkPwdConState();

		if (mICTBandDetailsInfoListener == null) {
			throw new IllegalArgumentException(
					"参数为空异常");
		}
		this.mICTBandDetailsInfoListener = mICTBandDetailsInfoListener;
		readCharacteristicByUuid(DEVICE_INFO_SERVICE_UUID, DEVICE_BASISINFO_CHA_UUID);
	}

	/**
	 * 手机同步时间到设备(本地时间)
	 */
	@Override
	public void syncTimeWithICTBand() throws Exception {
		// Sends the phone's current time. For that one Build.MODEL four extra bytes are appended.
		// The write-success drives the auto-reconnect step.
		checkPwdConState();
		byte[] bb = DateUtil.getMyByteCrtTime();
		byte[] cc = new byte[] { 0x23, 0x01, 0x00, 0x23 };
		Log.d(TAG, Build.MODEL + "手机连接");
		if ("GT-I9152P".equals(Build.MODEL)) {
			bb = ByteUtil.byteMerger(bb, cc);
		}
		writeCharacteristic(DEVICE_INFO_SERVICE_UUID, DEVICE_INFO_CURRENT_TIME_UUID, bb);
	}

	/**
	 * 传输阈值到手环
	 */
	@Override
	public void sendThresholdToICTBand(List<ThresholdBean> thresholdList, ICTBandsendThresholdStateListener mICTBandsendThresholdStateListener) throws Exception {
		checkPwdConState();

		if (thresholdList == null || thresholdList.size() == 0 || mICTBandsendThresholdStateListener == null) {
			throw new IllegalArgumentException(
					"参数为空异常");
		}

		// Each record is "00" followed by '#'-joined integer fields. The "00" is overwritten with
		// the length of the rest: "003#60#70#80#90" carries 13. ID 4 sends less and little as its
		// middle limits; others send little and big.
		int len = thresholdList.size();
		thresholdByteData = new byte[len][];
		for (int i = 0; i < len; i++) {
			StringBuffer sb = new StringBuffer();
			sb.append("00");
			ThresholdBean item = thresholdList.get(i);
			int bodyParId = BitUtils.getPosBitValue(item.getThresholdId(), 1) + 1;
			if (item.getThresholdId() == 4) {
				sb.append(bodyParId + "#" + (int) item.getLowLimt() + "#" + (int) item.getLess() + "#" + (int) item.getLittle() + "#" + (int) item.getHighLimt());
			} else {
				sb.append(bodyParId + "#" + (int) item.getLowLimt() + "#" + (int) item.getLittle() + "#" + (int) item.getBig() + "#" + (int) item.getHighLimt());
			}
			byte[] tmp = sb.toString().getBytes();
			byte[] bb = ByteUtil.short2Byte((short) (tmp.length - 2));
			tmp[0] = bb[0];
			tmp[1] = bb[1];
			thresholdByteData[i] = tmp;
		}

		// Counts records here, while writeMonitorByteData counts bytes in the same fields. So a
		// threshold send and a monitor send must not overlap.
		crtMonitorByteTotallen = (short) len;
		crtMonitorBytelen = 0;

		this.mICTBandsendThresholdStateListener = mICTBandsendThresholdStateListener;
		writeThresholdByteData();
	}

	/**
	 * Sends the record at index crtMonitorBytelen and moves on. With 3 records, writes go out at
	 * 0, 1 and 2, and the fourth call resets and reports 0.
	 */
	private void writeThresholdByteData() {
		if (crtMonitorByteTotallen == 0) {
			return;
		}

		if (crtMonitorBytelen >= crtMonitorByteTotallen) {
			crtMonitorBytelen = 0;
			crtMonitorByteTotallen = 0;
			thresholdByteData = null;
			if (mICTBandsendThresholdStateListener != null && !isAutoConnect) {
				mICTBandsendThresholdStateListener.sendThresholdState(0);
			}
			return;
		}
		try {
			Log.w(TAG, "writeThresholdByteData:" + new String(thresholdByteData[crtMonitorBytelen], "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		writeCharacteristic(SETTINGS_SERVICE_UUID, SETTINGS_THRESHOLD_LIMIT_CHA_UUID, thresholdByteData[crtMonitorBytelen]);
		crtMonitorBytelen++;
	}

	/**
	 * 发送监测方案(具体时间段的控制由服务器管理)
	 */
	@Override
	public void sendMonitorToICTBand(MonitorBean mMonitorBean, ICTBandsendMonitorStateListener mICTBandsendMonitorStateListener) throws Exception {
		checkPwdConState();

		if (mMonitorBean == null || mICTBandsendMonitorStateListener == null) {
			throw new IllegalArgumentException(
					"参数为空异常");
		}

		this.mICTBandsendMonitorStateListener = mICTBandsendMonitorStateListener;

		// Builds
		// "#interval|window|1111111|0|params|000|0|0|switch|remoteType|monitorID|3600|0|0|#". A
		// window from 22:00 to 06:00 becomes "22:00-24:00,00:00-06:00".
		StringBuffer sb = new StringBuffer();
		sb.append("#" + mMonitorBean.getTimeinterval() + "|");

		int startTime = mMonitorBean.getStartTime();
		int endTime = mMonitorBean.getEndTime();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String curTime = sdf.format(new Date());
		String sTimeStr = DateUtil.doubleChangeTime((double) startTime);
		String eTiemStr = DateUtil.doubleChangeTime((double) endTime);

		// Takes HH:mm from a "yyyy-MM-dd HH:mm:ss" string.
		String starTime = sTimeStr.substring(11, 16);
		String endTiem = eTiemStr.substring(11, 16);

		if (endTiem.compareTo(starTime) < 0) {
			sb.append(starTime + "-" + "24:00," + "00:00" + "-" + endTiem + "|");
		} else {
			sb.append(starTime + "-" + endTiem + "|");
		}

		int isSwitch = mMonitorBean.getIsPause() == 0 ? 1 : 0;
		String weekDay = "1111111";
		sb.append(weekDay + "|" + "0|");
		if (mMonitorBean.getMonitorID() == 7) {
			sb.append("110|");
		} else {
			// Monitor ID 7 always sends "110"; others send paramType in binary, where 5 gives
			// "101".
			sb.append(Integer.toBinaryString(mMonitorBean.getParamType()) + "|");
		}
		mMonitorBean.getEmergencyParamID();
		sb.append("000|0|0|");

		StringBuffer tmp = new StringBuffer();
		sb.append(isSwitch);
		sb.append("|" + mMonitorBean.getDeviceRemoteType());
		sb.append("|" + mMonitorBean.getMonitorID());
		sb.append("|" + 3600);
		sb.append("|" + (mMonitorBean.getMonitorID() == 1 ? 0 : 0) + "|0|");
		sb.append("#");
		tmp.append("00");
		tmp.append(sb);

		// The prefix holds the character count of the body, without the two prefix bytes.
		byte[] bb = ByteUtil.short2Byte((short) sb.length());
		monitorByteData = null;
		monitorByteData = tmp.toString().getBytes();
		monitorByteData[0] = bb[0];
		monitorByteData[1] = bb[1];
		Log.w("TAG", "写入方案" + tmp.toString());

		crtMonitorByteTotallen = (short) monitorByteData.length;
		crtMonitorBytelen = 0;
		writeMonitorByteData();
	}

	private byte[] monitorByteData;
	private short crtMonitorBytelen = 0;
	private short crtMonitorByteTotallen = 0;
	private byte[][] thresholdByteData;

	/**
	 * Sends 20-byte slices. For 47 bytes, slices 0-20 and 20-40 go out, then curTotalLen =
	 * 47-60+20 = 7 gives slice 40-47. The next call reports 0.
	 */
	private void writeMonitorByteData() {
		if (crtMonitorByteTotallen == 0) {
			return;
		}

		if (crtMonitorBytelen >= crtMonitorByteTotallen) {
			monitorByteData = null;
			if (mICTBandsendMonitorStateListener != null && !isAutoConnect) {
				mICTBandsendMonitorStateListener.sendMonitorState(0);
			}
			return;
		}

		crtMonitorBytelen += 20;
		byte[] data;
		short curTotalLen = 20;
		if (crtMonitorBytelen >= crtMonitorByteTotallen) {
			curTotalLen = (short) (crtMonitorByteTotallen - crtMonitorBytelen + 20);
		}
		data = ByteUtil.cutByte(monitorByteData, crtMonitorBytelen - 20, crtMonitorBytelen - 20 + curTotalLen);
		writeCharacteristic(MONITOR_TEMPLATE_SERVICE_UUID, MONITOR_TEMPLATE_SET_CHA_UUID, data);
	}

	/**
	 * 发送用户信息体征(height weight age sex等--做运动数据计算)
	 */
	@Override
	public void sendUserInfoToICTBand(UserInfoBean mUserInfoBean, ICTBandsendUserInfoStateListener mICTBandsendUserInfoStateListener) throws Exception {
		checkPwdConState();
		if (mUserInfoBean == null || mICTBandsendUserInfoStateListener == null) {
			throw new IllegalArgumentException(
					"参数为空异常");
		}
		this.mICTBandsendUserInfoStateListener = mICTBandsendUserInfoStateListener;
		// The frame is sent with isSportGetData set to 1; the write-success handler reports 0 to
		// the listener.
		setBleAlarm(1, mUserInfoBean);
	}

	/**
	 * 
	 * @param sportFlag
	 *            操作类型
	 */
	private void setBleAlarm(int sportFlag) {
		setBleAlarm(sportFlag, null);
	}

	/**
	 * 
	 * @param sportFlag
	 *            操作类型
	 * @param mUserInfoBean
	 *            用户信息(仅发送用户信息时使用)
	 */
	private void setBleAlarm(int sportFlag, UserInfoBean mUserInfoBean) {
		// Saves the step in isSportGetData for the write-success handler. Step 4 writes 0x04, step
		// 3 requests sport data with 0x01, step 2 subscribes. Step 1 builds the user info frame.
		isSportGetData = sportFlag;

		if (isSportGetData == 4) {
			writeCharacteristic(ALARM_SERVICE_UUID, WARNING_CHA_UUID, new byte[] { 0x04 });
		} else if (isSportGetData == 3) {
			writeCharacteristic(ALARM_SERVICE_UUID, WARNING_CHA_UUID, new byte[] { 0x01 });
		} else if (isSportGetData == 2) {
			setCharacteristicNotificatioinByUuid(ALARM_SERVICE_UUID, WARNING_CHA_UUID);
		} else if (isSportGetData == 1) {
			// Frame: a 3-byte header whose bytes 1-2 hold the length of the rest, then four 3-byte
			// items (ID 1..4, then a 2-byte value). Values are cut to short, so height 175.6 sends
			// 175. Total 15 bytes, length 12.
			byte[] dataSyncSwitch = new byte[3];
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// write the header
			try {
				outputStream.write(dataSyncSwitch);
			} catch (IOException e) {
				e.printStackTrace();
			}

			for (int i = 1; i < 5; i++) {
				byte[] item = new byte[3];
				item[0] = (byte) (i);
				double value = 0;
				try {
					if (i == 1) {
						value = mUserInfoBean.getHeight();
					} else if (i == 2) {
						value = mUserInfoBean.getWeight();
					} else if (i == 3) {
						value = mUserInfoBean.getAgevalue();
					} else if (i == 4) {
						value = mUserInfoBean.getSex();
					}
				} catch (NumberFormatException e) {
					value = 0;
					e.printStackTrace();
				}
				byte[] valueBytes = ByteUtil.short2Byte((short) value);
				item[1] = valueBytes[0];
				item[2] = valueBytes[1];

				try {
					outputStream.write(item);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			byte[] data = outputStream.toByteArray();

			byte[] lenByte = ByteUtil.short2Byte((short) (outputStream.size() - 3));
			data[1] = lenByte[0];
			data[2] = lenByte[1];

			writeCharacteristic(ALARM_SERVICE_UUID, WARNING_CHA_UUID, data);
		}
	}

	/**
	 * 开始同步数据
	 */
	@Override
	public void beginSyncData(ICTBandSyncDataListener mICTBandSyncDataListener) throws Exception {
		// Resets chunk state, then runs the subscribe-and-start handshake. Session progress
		// counters are not reset here.
		checkPwdConState();
		if (mICTBandSyncDataListener == null) {
			throw new IllegalArgumentException(
					"参数为空异常");
		}
		this.mICTBandSyncDataListener = mICTBandSyncDataListener;
		clearNotifyData(false);
		wrtSyncDataOprt(true);
	}

	private void wrtSyncDataOprt(boolean start) {
		byte[] dataSyncStart = new byte[] { 0x01 };
		if (!start) {
			dataSyncStart[0] = 0x00;
		}
		// The flag makes the subscription's write-success send the start command.
		isSyncBegin = true;
		setCharacteristicNotificatioinByUuid(DATA_SYNC_SERVICE_UUID, DATA_SYNC_DATA_CHA_UUID);
	}

	/**
	 * 开始采集数据
	 * 
	 * @param measureParameter
	 *            采集参数
	 * @param mode
	 *            采集模式 （0、持续采集模式，1、单次采集模式）
	 * @throws Exception
	 */
	@Override
	public void beginMeasuring(short measureParameter, int mode, ICTBandMeasureListener mICTBandMeasureListener) throws Exception {
		checkPwdConState();
		if (mICTBandMeasureListener == null) {
			throw new IllegalArgumentException("参数为空异常!");
		}

		// At least one of the low three parameter bits must be set, and mode must be 0
		// (continuous) or 1 (single).
		if ((measureParameter & 0x07) == 0 || !(mode == 0 || mode == 1)) {
			throw new IllegalArgumentException("采集参数异常!");
		}

		collectDatas = new ArrayList<BodyInfoBean>();
		this.mICTBandMeasureListener = mICTBandMeasureListener;
		this.measureParameter = measureParameter;
		if (mode == 0) {
			isSingleCollect = false;
		} else {
			isSingleCollect = true;
		}

		isBeginMeasuring = true;

		startCollectCheckupData(measureParameter, (byte) mode);
		// The timeout is posted in both modes and later delivers collectDatas.
		mHandler.postDelayed(mDelayRunnable, 60000);
	}

	/**
	 * 告诉手环相关信息
	 * 
	 * @param measureParameter
	 * @param mode
	 */
	public void startCollectCheckupData(short measureParameter, byte mode) {
		// Two bytes of the parameter mask from short2Byte, then the mode byte; stopMeasuring sends
		// zeros.
		byte[] param = new byte[] { ByteUtil.short2Byte(measureParameter)[0], ByteUtil.short2Byte(measureParameter)[1], mode };
		writeCharacteristic(CHECKUP_SERVICE_UUID, CHECKUP_PARAM_CHA_UUID, param);
	}

	/**
	 * 停止测量
	 */
	@Override
	public void stopMeasuring() throws Exception {
		// Cancels the timeout, drops the list and sends an all-zero parameter frame.
		// isBeginMeasuring is false, so no resubscription follows.
		checkPwdConState();
		mHandler.removeCallbacks(mDelayRunnable);
		if (collectDatas != null) {
			collectDatas = null;
		}
		isBeginMeasuring = false;
		startCollectCheckupData((short) 0, (byte) 0x00);
	}

	/**
	 * 获取手环当前电量
	 */
	@Override
	public void getICTBandElec(ICTBandElecStateListener mICTBandElecStateListener) throws Exception {
		checkPwdConState();
		if (mICTBandElecStateListener == null) {
			throw new IllegalArgumentException(
					"参数为空异常!");
		}

		// Cleared so the next multi-byte battery packet also reparses versions, calls the details
		// listener and triggers a firmware check.
		isElcReceved = false;
		this.mICTBandElecStateListener = mICTBandElecStateListener;
		setCharacteristicNotificatioinByUuid(DEVICE_INFO_SERVICE_UUID, DEVICE_INFO_ELECTRONIC_QUANTITY_UUID);
	}

	/**
	 * 修改手环名称
	 * 
	 * @param name
	 *            设备名称(15字节以内)
	 * @throws Exception
	 */
	@Override
	public void changeICTBandName(String name, ICTBandChangeNameListener mICTBandChangeNameListener) throws Exception {
		checkPwdConState();
		if (TextUtils.isEmpty(name)) {
			throw new IllegalArgumentException(
					"参数为空异常!");
		}

		this.mICTBandChangeNameListener = mICTBandChangeNameListener;

		// The UTF-8 form must be under 15 bytes; longer names report -1 without writing.
		if (name.getBytes("UTF-8").length >= 15) {
			if (mICTBandChangeNameListener != null) {
				mICTBandChangeNameListener.changeBandName(-1);
			}
			return;
		}

		writeCharacteristic(DEVICE_INFO_SERVICE_UUID, DEVICE_INFO_NAME_CHA_UUID, name.getBytes("UTF-8"));
	}

	/**
	 * 查询运动数据
	 * 
	 * @throws Exception
	 */
	@Override
	public void getSportsData(ICTBandSportListener mICTBandSportListener) throws Exception {
		checkPwdConState();

		if (mICTBandSportListener == null) {
			throw new IllegalArgumentException(
					"参数为空异常!");
		}

		this.mICTBandSportListener = mICTBandSportListener;
		// Subscribe, then write-success, then command 0x01, then a sport data notification.
		setBleAlarm(2);

	}

	/**
	 * Posts the stored versions. sid is whatever updateFiremare last stored, and the text "null"
	 * is sent before that. A result of "0" with a module list sorts the list and starts the
	 * downloads.
	 */
	private void checkFiremareVersion() {
		try {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("deviceType", "Redhare");
			parameters.put("deviceHWVersion", mConnectedICTDevice.gethWVersion());
			parameters.put("redhare_MA_App", mConnectedICTDevice.getFirmwareMAVersion());
			parameters.put("redhare_MA_Boot", mConnectedICTDevice.getFirmwareMBVersion());
			parameters.put("redhare_MB_App", mConnectedICTDevice.getFirmwareMCVersion());
			parameters.put("redhare_MB_Boot", mConnectedICTDevice.getFirmwareMDVersion());
			parameters.put("redhare_MB_SD", mConnectedICTDevice.getFirmwareMEVersion());
			Gson gson = new Gson();
			String params = gson.toJson(parameters);

			Map<String, String> query = new HashMap<String, String>();
			query.put("parameters", params);
			String queryStr = gson.toJson(query);

			Log.d(TAG, queryStr);

			StringEntity entity;

			entity = new StringEntity(queryStr.toString(), "utf-8");
			entity.setContentEncoding("UTF-8");
			entity.setContentType("application/json");
			AbRequestParams rparams = new AbRequestParams();
			rparams.setmStringEntity(entity);
			AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(mContext);

			String jid = "service@bandvendor.example/mobile";

			String url = "https://m5.bandvendor.example:9091/plugins/ictService/getmultfirmware?jid=" + jid + "&sid=" + sid;
			mAbHttpUtil.post(url, rparams, new AbStringHttpResponseListener() {
				// 获取数据成功会调用这里

				@Override
				public void onSuccess(int statusCode, String content) {
					if (statusCode == 200) {
						if (!TextUtils.isEmpty(content)) {
							Gson gson = new Gson();
							try {
								MultFiremareVersionInfo info = gson.fromJson(content, MultFiremareVersionInfo.class);
								if (info != null && !info.getResult().equals("0")) {
									Log.w(TAG, "getmultfirmwareinfo" + content);
									return;
								}

								List<FiremareModBean> freModList = info.getInfo();
								if (freModList != null && !freModList.isEmpty()) {
									Collections.sort(freModList, new MultFiremareModComparator());
									crtDownIndex = 0;
									downFiremareMod(freModList);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				// 失败，调用
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					Log.d("TAG", content);

				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 固件下载池
	 */
	private List<FiremareModBean> upgradeInfos;

	/**
	 * 在新线程中依次下载固件列表
	 * 
	 * @param mappsBeans
	 */
	private void downFiremareMod(final List<FiremareModBean> mappsBeans) {
		// Each download runs on its own new thread. Success moves to the next module and a failure
		// stops the chain. After the last success, the upgrade list and counts are published for
		// updateFiremare.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpUrl = mappsBeans.get(crtDownIndex).getDownURL();
				String fileName = httpUrl.substring(httpUrl.lastIndexOf("/") + 1, httpUrl.length());
				Log.d(TAG, "start downFiremareMod.url=" + httpUrl);
				// 开始下载
				int result = AbFileUtil.downloadUpdateFile(httpUrl, fileName, mContext, false);

				if (result == -1) {
					crtDownIndex = -1;
				} else {
					crtDownIndex++;
				}
				Log.d(TAG, "end downFiremareMod.crtDownIndex=" + crtDownIndex);

				if (crtDownIndex == -1) {
					Log.e(TAG, "downFiremareMod 下载过程 有问题!");
				} else if (crtDownIndex == mappsBeans.size()) {
					updateTotalCnt = mappsBeans.size();
					updateCrtCnt = 0;
					// Collections.copy needs a destination at least as long as the source, so a
					// list of nulls of the same size is created first.
					upgradeInfos = new ArrayList<FiremareModBean>(Arrays.asList(new FiremareModBean[mappsBeans.size()]));
					Collections.copy(upgradeInfos, mappsBeans);
				} else if (crtDownIndex < mappsBeans.size()) {
					downFiremareMod(mappsBeans);
				}
			}
		}).start();
	}

	/**
	 * Index of the module being downloaded; -1 after a failed download.
	 */
	private int crtDownIndex = 0;

	// 是否正在升级 自动升级
	private boolean isUpdating = false;

	/**
	 * updateTotalCnt is the number of downloaded modules to flash; updateCrtCnt is how many have
	 * been started.
	 */
	private int updateTotalCnt = 0;
	private int updateCrtCnt = 0;

	/**
	 * 查询是否可更新固件，回调 0 可更新 ，-1不可更新
	 * 
	 * @throws Exception
	 */
	@Override
	public void updateFiremareCheck(ICTBandCouldUpdateFirmwareCheckListener mICTBandCouldUpdateFirmwareCheckListener) throws Exception {
		// Reports 0 only after every module finished downloading; before that it reports -1. It
		// also sets the flag that updateFiremare requires.
		checkPwdConState();
		if (mICTBandCouldUpdateFirmwareCheckListener == null) {
			throw new IllegalArgumentException(
					"参数为空异常!");
		}

		isUpdateFiremareChecked = true;
		if (updateTotalCnt > 0) {
			mICTBandCouldUpdateFirmwareCheckListener.updateCheckState(0);
		} else {
			mICTBandCouldUpdateFirmwareCheckListener.updateCheckState(-1);
		}
	}

	private boolean isUpdateFiremareChecked = false;
	private String sid;

	/**
	 * 启动固件更新前会一口气下载所有要更新的固件
	 * 
	 * @param sid
	 * @throws Exception
	 */
	@Override
	public void updateFiremare(ICTBandCouldUpdateFirmwareListener mICTBandCouldUpdateFirmwareListener, String sid) throws Exception {
		// sid is stored before the checks, so even a rejected call changes the sid used by later
		// version queries. With nothing downloaded, nothing starts.
		this.sid = sid;
		checkPwdConState();
		checkIsUpdatedChecked();

		if (updateTotalCnt > 0) {
			this.mICTBandCouldUpdateFirmwareListener = mICTBandCouldUpdateFirmwareListener;
			isUpdating = false;
			checkUpdateState();
		}
	}

	private void checkIsUpdatedChecked() {
		if (!isUpdateFiremareChecked) {
			throw new IllegalStateException(
					"请先检查是否有更新!");
		}
	}

	private volatile FileInputStream upgradeFileReader = null;

	private String upgradeCrtFileName = "";

	/**
	 * 开始升级指定的固件文件
	 * 
	 * @param fileName
	 */
	public void upgradeStart(String fileName) {
		// Records the file and re-arms isUpgradeStart. The subscription's write-success then sends
		// the start frame.
		if (StringUtil.isEmpty(fileName)) {
			Log.w(TAG, "upgradeStart StringUtil.isEmpty(fileName)");
			return;
		}
		upgradeCrtFileName = fileName;
		isUpgradeStart = false;
		Log.e(TAG, "upgradeStart fileName=" + fileName);
		setCharacteristicNotificatioinByUuid(FIRMWARE_SERVICE_UUID, FIRMWARE_UPDATE_CHA_UUID);
	}

	private boolean isUpgradeStart = false;

	/**
	 * The module code comes from underscore-separated name fields [1] and [2]: MA BOOT 1, MA APP
	 * 0, MB BOOT 3, MB APP 2, MB SD 4. Other names keep the previous code. Resetting the reader
	 * makes the first "next frame" reply open the file.
	 */
	public int upgradeFirmare() {
		String[] fmie = upgradeCrtFileName.split("_");

		if ("MA".equalsIgnoreCase(fmie[1])) {
			if ("BOOT".equalsIgnoreCase(fmie[2])) {
				frameFlagH = 0x01;
			} else if ("APP".equalsIgnoreCase(fmie[2])) {
				frameFlagH = 0x00;
			}
		} else if ("MB".equalsIgnoreCase(fmie[1])) {
			if ("BOOT".equalsIgnoreCase(fmie[2])) {
				frameFlagH = 0x03;
			} else if ("APP".equalsIgnoreCase(fmie[2])) {
				frameFlagH = 0x02;
			} else if ("SD".equalsIgnoreCase(fmie[2])) {
				frameFlagH = 0x04;
			}
		}

		// Module code in the high nibble and 1 in the low one; code 3 gives 0x31.
		byte frameFlag = (byte) ((byte) (frameFlagH << 4) | (byte) 0x01);
		byte sysFlag = (byte) ((byte) (frameFlagH << 4) | (byte) 0x01);
		byte[] rrr = new byte[] { 0x00, 0x04, frameFlag, sysFlag, 0x00, 0x00 };
		writeCharacteristic(FIRMWARE_SERVICE_UUID, FIRMWARE_UPDATE_CHA_UUID, rrr);

		if (upgradeFileReader != null) {
			try {
				upgradeFileReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		upgradeFileReader = null;
		lastFrameBytes = null;
		lastFrameBytesCnt = 0;
		return 0;
	}

	/**
	 * Upgrade state shared between the receiver and the frame writer: module code, last frame for
	 * resends, bytes sent and file length.
	 */
	private volatile int frameFlagH = 0;
	private volatile byte[] lastFrameBytes = null;
	private volatile int lastFrameBytesCnt = 0;
	private volatile long upgradeFileLen = 0;

	/**
	 * 写入固件数据帧
	 * 
	 * @param fwIsOk
	 *            2:发送下一帧 3:重发上一帧
	 */
	private void startWrtFirmareFileData(final int fwIsOk) {

		// Reply 0x02 reads up to 512 bytes and builds a frame: a 2-byte length (data+3), 0x02, the
		// data, and a 2-byte CRC16 of CRC32. With 512 bytes the length field is 515 and the frame
		// 517 bytes. Reply 0x03 resends lastFrameBytes without counting again.
		try {
			if (fwIsOk == 0x02) {
				if (upgradeFileReader == null) {
					upgradeFileLen = UpdateFileUtil.getFileLen(mContext, upgradeCrtFileName);
					upgradeFileReader = UpdateFileUtil.openUpgradeFile(mContext, upgradeCrtFileName);
				}

				if (upgradeFileLen <= 0) {
					Log.e(TAG, "固件文件长度为0");
					return;
				}
				int sendCnt = 512;
				byte[] buf = new byte[sendCnt];
				byte[] tmpHead = new byte[3];
				int readLen = upgradeFileReader.read(buf);

				// At end of file an end frame with 0x04 is sent and the reader closed.
				// Auto-connect mode is then set, so the next disconnect rebinds, re-authenticates
				// and moves on to the next module.
				if (readLen == -1) {
					byte frameFlag = (byte) ((byte) (frameFlagH << 4) | (byte) 0x01);
					byte eye = (byte) 0x04;
					byte[] rrr = new byte[] { 0x00, 0x04, frameFlag, eye, 0x00, 0x00 };
					writeCharacteristic(FIRMWARE_SERVICE_UUID, FIRMWARE_UPDATE_CHA_UUID, rrr);

					if (upgradeFileReader != null) {
						upgradeFileReader.close();
					}
					upgradeFileReader = null;
					lastFrameBytes = null;
					lastFrameBytesCnt = 0;

					// 标记为自动重连
					autoConnect();

					return;
				} else {
					// 长度 flag 数据 crc
					byte[] bb = ByteUtil.short2Byte((short) (readLen + 3));
					tmpHead[0] = bb[0];
					tmpHead[1] = bb[1];
					tmpHead[2] = (byte) 0x02;
					byte[] nextFrameData = ByteUtil.cutByte(buf, 0, readLen);
					byte[] nextFrameDatat = ByteUtil.byteMerger(tmpHead, nextFrameData);

					byte[] crc32 = ByteUtil.short2Byte(CodecUtil.getCrc16(CodecUtil.getCrc32(nextFrameData)));

					lastFrameBytes = ByteUtil.byteMerger(nextFrameDatat, crc32);

					lastFrameBytesCnt += readLen;
				}
			}

			Log.w(TAG, "lastFrameBytesCnt=" + lastFrameBytesCnt);
			if (mBluetoothLeService != null) {
				BluetoothGattCharacteristic characteristic = mBluetoothLeService.getCharacteristicByUuid(FIRMWARE_SERVICE_UUID, FIRMWARE_UPDATE_CHA_UUID);
				if (characteristic != null) {
					// Sent without response, so no write-success broadcast follows; the next step
					// comes from the device's notification.
					mBluetoothLeService.wirteCharacteristicOnNoResponse(characteristic, lastFrameBytes);
				} else {
					Log.e(TAG, "startWrtFirmareFileData失败！" + FIRMWARE_UPDATE_CHA_UUID.toString());
				}
			} else {
				Log.w(TAG, "startWrtFirmareFileData mBluetoothLeService != null");
			}
			// 1024 of 4096 bytes sent gives 25.
			int progress = (int) ((lastFrameBytesCnt * 100.0f) / upgradeFileLen);
			if (mICTBandCouldUpdateFirmwareListener != null) {
				mICTBandCouldUpdateFirmwareListener.updateProgress(updateCrtCnt, updateTotalCnt, progress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needed to stop broadcasts; disconnect and destroy leave the receiver registered.
	 */
	public void cancelReceiver() {
		if (mContext != null) {
			try {
				mContext.unregisterReceiver(mGattUpdateReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts the next downloaded module and counts it. With 3 modules, each auto-reconnect time
	 * sync starts the next one, and the fourth call reports 0.
	 */
	private void checkUpdateState() {
		Log.w(TAG, "checkUpdateState.updateCrtCnt=" + updateCrtCnt + " updateTotalCnt=" + updateTotalCnt);
		if (updateCrtCnt < updateTotalCnt) {
			String httpUrl = upgradeInfos.get(updateCrtCnt).getDownURL();
			String fileName = httpUrl.substring(httpUrl.lastIndexOf("/") + 1, httpUrl.length());
			upgradeStart(fileName);
			updateCrtCnt++;
			isUpdating = true;
		} else {
			if (mICTBandCouldUpdateFirmwareListener != null) {
				mICTBandCouldUpdateFirmwareListener.updateResultState(0);
			}
		}
	}

	/**
	 * 标记为自动重连模式，重连后自动发送已保存的密码进行验证
	 * 
	 * @throws Exception
	 */
	public void autoConnect() throws Exception {
		// While set, the receiver rebinds on disconnect, re-subscribes and resends the saved PIN,
		// and keeps listeners quiet. The time-sync write-success clears it and continues the
		// upgrade.
		checkInit();
		isAutoConnect = true;
	}

	/**
	 * Cleared by connectICTBand and by the auto-reconnect completion.
	 */
	private boolean isAutoConnect = false;
}
