/*
 * Runs classic Bluetooth discovery, pairing and RFCOMM connection for one device type at a time,
 * and reports each step as a Message to the callback Handler given to the constructor. init must
 * register the broadcast receiver first, or search and research return -1. search and research set
 * the device type and schedule messages 8192 and 8193 on an internal handler. The receiver turns
 * discovery and bond broadcasts into the filtered devices list and callback messages. open then
 * bonds if needed and blocks on socket.connect, after which the stream getters expose the socket;
 * the devices list also guards searchState, and the device field is the monitor a connect waits on
 * for a bond.
 */
package com.sellarel.mcloud.background.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.DeviceConnection;
import com.sellarel.mcloud.background.abHelper.DeviceSearcher;
import com.sellarel.mcloud.background.c.TransferStats;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Bluetooth2Helper implements DeviceConnection, DeviceSearcher {

	private static final String TAG = "BT2_Discovery";

	/**
	 * Looked up once when the class loads; null when BluetoothDevice has no public method with
	 * that name and signature.
	 */
	private static final Method createInsecureSocketMethod = findMethod(BluetoothDevice.class,
			"createInsecureRfcommSocket", new Class[] { int.class });

	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Set by createSocket and set to null by closeSocket; the stream getters read it.
	 */
	private BluetoothSocket socket;
	/**
	 * Target of the last open(); also the monitor that connect() waits on until a bond completes.
	 */
	private BluetoothDevice device;

	private Context context;
	private BluetoothStateReceiver receiver;
	Handler callbackHandler;

	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(); 	// 当前搜索得到的设备列表

	private boolean pairing = false; 	// 当前是否处于配对状态
	private long lastDiscoveryTime = 0; 	// 上一次搜索时间
	
	private String address = null; 	// 上一次连接目标地址
	/**
	 * Set by close() so that a connect() still running closes the socket again when it returns.
	 */
	private boolean closing = false;

	private boolean searching = false; 	// 当前是否处于搜索状态
	/**
	 * Set when a connect fails; the next search() may then restart the adapter.
	 */
	private boolean connectFailed = false;
	private String deviceName;

	/**
	 * Number of discoveries in a row that ended with no accepted device.
	 */
	private int failCount = 0;

	/**
	 * Address whose last connect failed; isProbable rejects it until a connect succeeds.
	 */
	private String lastFailedAddress = null;
	
	/**
	 * Static, so it is shared by every instance of this helper.
	 */
	private static long lastActivityTime; 	// 上一次与设备的交互时间
	int deviceNum;

	public Bluetooth2Helper(Handler handler) {
		this.callbackHandler = handler;
		failCount = 0;
	}

	/**
	 * Class.getMethod sees only public methods, inherited ones included; any lookup failure is
	 * printed and returned as null rather than thrown.
	 */
	private static Method findMethod(Class cl, String name, Class[] param) {
		try {
			return cl.getMethod(name, param);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The arg1 parameter goes into message.arg2, while message.arg1 holds deviceNum in the high 16
	 * bits and the parent type in the low bits; e.g. deviceNum 3 with parent type 1 gives 0x30001.
	 * The other callback messages in this class pack arg1 the same way.
	 */
	private void sendStateMessage(int what, int arg1, Object obj) {
		Message message = callbackHandler.obtainMessage();
		message.what = what;
		message.arg1 = (deviceNum << 16) | BFactory.getParentType(deviceNum);
		message.arg2 = arg1;
		message.obj = obj;
		callbackHandler.sendMessage(message);
	}

	/**
	 * deviceNum is always updated, but deviceName changes only for types with a name case.
	 * BLOOD_SUGURE, FETAL_HEART, TEMPERATURE and any unlisted type keep the previous name, which
	 * is null on a new instance. SEARCH sets an empty, non-null name.
	 */
	private void setDeviceType(DeviceType deviceType) {
		String deviceName = "";
		switch (deviceType) {
		case BLOOD_PRESSURE:
			deviceName = "mCloud-P";
			break;
		case BLOOD_SUGURE:
			// 不改变设备名称
			this.deviceNum = BFactory.getDeviceNum(deviceType);
			return;
		case FETAL_HEART:
			this.deviceNum = BFactory.getDeviceNum(deviceType);
			return;
		case BLOOD_OXYGEN:
			deviceName = "mCloud-O";
			break;
		case TEMPERATURE:
			this.deviceNum = BFactory.getDeviceNum(deviceType);
			return;
		case WELFARE_CARD:
		case WELFARE_CARD2:
			deviceName = "Sellarel";
			break;
		case ID_CARD:
			deviceName = "CVR-100B";
			break;
		case SEARCH:
			deviceName = "";
			break;
		case HOLTER:
		case HOLTER2:
			deviceName = "BIOCARE";
			break;
		default:
			this.deviceNum = BFactory.getDeviceNum(deviceType);
			return;
		}
		this.deviceName = deviceName;
		this.deviceNum = BFactory.getDeviceNum(deviceType);
	}

	/**
	 * Registered without a Handler, so onReceive runs on the main thread of the process.
	 */
	class BluetoothStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			BluetoothDevice dev;
			String action = intent.getAction();
			Log.v(TAG, "bluetooth action =" + action);
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int btState = intent
						.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				if (btState == BluetoothAdapter.STATE_ON) {
					// When pendingDiscovery is set, the first STATE_ON broadcast starts a search
					// and clears the flag, so one request starts one discovery.
					if (pendingDiscovery) {
						startSearch();
						pendingDiscovery = false;
					}
				} else if (btState == BluetoothAdapter.STATE_OFF) {
					sendStateMessage(1007, 1, null);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				Log.v(TAG, "begin search...");
				// Discovery broadcasts are ignored while searching is false, that is before
				// startSearch or after cancel or a finished discovery.
				if (!searching)
					return;
				synchronized (devices) {
					// searchState is written under the devices lock; 1 tells cancel() to stop the
					// running discovery on the adapter.
					searchState = 1;
				}
				Message msg = callbackHandler.obtainMessage();
				msg.what = 1002;
				msg.arg1 = (deviceNum << 16) | BFactory.getParentType(deviceNum);
				callbackHandler.sendMessage(msg);
				BluetoothCompat.update();
				lastDiscoveryTime = System.currentTimeMillis();
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				if (!searching)
					return;
				dev = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.v(TAG, "search dev Name  =" + dev.getName()
						+ "dev addr =" + dev.getAddress() + "math="
						+ BluetoothUtils.isMacAddr(dev.getAddress()));

				String devName = dev.getName();
				// Filters run in this order: already-listed addresses, devices with no name, a
				// null target name, then names that BFactory.getChildType rejects with -1. While
				// deviceName is null, every found device is dropped.
				if (isDeviceFound(dev)) {
					return;
				}
				if (dev.getName() == null) {
					return;
				}
				if(deviceName == null) {
					return;
				}
				int accept = BFactory.getChildType(
						BFactory.getDeviceEnum(deviceNum), dev.getName());
				if (deviceName != null && dev.getName() != null && accept == -1) {
					return; 	// 不是特定设备
				}

				// A device not yet bonded is bonded as soon as it is found, but only for the
				// ID_CARD target name; bondDevice also stops the running discovery.
				if (dev.getBondState() != BluetoothDevice.BOND_BONDED && deviceName.equals("CVR-100B")) {
					// CVR-100B 需要配对
					bondDevice(dev);
				}
				// Any accepted device resets the empty-discovery count.
				failCount = 0;
				synchronized (devices) {
					devices.add(dev); 	// 保存设备
					Message msg = callbackHandler.obtainMessage();
					msg.what = 12288;
					msg.arg1 = (deviceNum << 16)
							| BFactory.getParentType(deviceNum);
					msg.arg2 = dev.getBondState();
					msg.obj = dev.getName() + "|" + dev.getAddress(); 	// 设备名称和地址
					callbackHandler.sendMessage(msg);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				if (!searching)
					return;
				Log.v(TAG, "...end search device type="
						+ deviceNum);
				synchronized (devices) {
					searchState = 2;
					if (devices.size() == 0) {
						Message msg = callbackHandler.obtainMessage();
						msg.what = 12289;
						msg.arg1 = (deviceNum << 16)
								| BFactory.getParentType(deviceNum);
						callbackHandler.sendMessage(msg); 	// 提示搜索失败
						// Three empty discoveries in a row disable the adapter: failCount goes 1,
						// 2, 3, and since 3 > 2 it calls disable() and resets to 0.
						failCount++;
						if (failCount > 2) {
							adapter.disable();
							failCount = 0;
						}
					} else {
						Message msg = callbackHandler.obtainMessage();
						msg.what = 12290;
						msg.arg1 = (deviceNum << 16)
								| BFactory.getParentType(deviceNum);
						callbackHandler.sendMessage(msg); 	// 提示搜索成功
					}
				}
				lastActivityTime = System.currentTimeMillis();
				BluetoothCompat.update();
				// Discovery is over, so the pending 8193 message is withdrawn and searching is
				// cleared; later broadcasts are ignored until the next startSearch.
				handler.removeMessages(8193);
				searching = false;
			} else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
				// Pairing and bond broadcasts are handled only while the target name starts with
				// "BIOCARE" or is "CVR-100B"; for other types they are ignored, so their PIN is not set here.
				if (!isBiocare() && !"CVR-100B".equals(deviceName)) {
					return;
				}
				dev = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// The PIN is set only when the device itself has the ID_CARD name or
				// BluetoothCompat.needBond() returns true.
				if ("CVR-100B".equals(dev.getName()) || BluetoothCompat.needBond()) {
					setPairingPin(dev);
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				if (!isBiocare() && !"CVR-100B".equals(deviceName)) {
					return;
				}
				dev = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				
				Log.v(TAG, "bluetooth bond state =" + dev.getBondState());
				// A device that enters BOND_BONDING gets its PIN under the same rule as a pairing
				// request.
				if (((dev.getName() != null && dev.getName().equals("CVR-100B")) 
						|| BluetoothCompat.needBond())
						&& BluetoothDevice.BOND_BONDING == dev.getBondState()) {
					pairing = true;
					setPairingPin(dev);
				} else if (BluetoothDevice.BOND_BONDED == dev.getBondState()) {
					// Only a bond of the device that connect() is targeting wakes it. notify()
					// must run inside synchronized(device), matching the wait in connect(), or it
					// throws IllegalMonitorStateException.
					if(device != null) {
						if (dev.getAddress().equals(device.getAddress())) {
							// 唤醒等待配对完成的连接线程
							synchronized(device) {
								device.notify();
							}
						}
					}
					pairing = false;
					// The ID_CARD device also reports a finished bond with code 16385.
					if ("CVR-100B".equals(dev.getName())) {
						Message msg = callbackHandler.obtainMessage();
						msg.what = 16385;
						msg.arg1 = (deviceNum << 16)
								| BFactory.getParentType(deviceNum);
						callbackHandler.sendMessage(msg);
					}
				} else if (BluetoothDevice.BOND_NONE == dev.getBondState()) {

				}
			} else {
				if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED
						.equals(action)) {
					Log.i(TAG, "ACL_disconnected...");
					lastActivityTime = System.currentTimeMillis();
					BluetoothCompat.update();
				} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED
						.equals(action)) {
					dev = (BluetoothDevice) intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Only a disconnect of the last opened device is reported; addresses compare
					// case-insensitively, and arg2 is 1 when the adapter itself is off.
					if (device == null) {
						return;
					}
					if (!device.getAddress().equalsIgnoreCase(dev.getAddress())) {
						return;
					}
					Message msg = callbackHandler.obtainMessage();
					msg.what = 1014;
					msg.arg1 = (deviceNum << 16)
							| BFactory.getParentType(deviceNum);
					msg.arg2 = adapter.isEnabled() ? 0 : 1;
					msg.obj = dev.getAddress();
					callbackHandler.sendMessage(msg); 	// 连接断开
					Log.v(TAG, "disconnected" + deviceNum);
				}
			}
			// Reached by every branch that did not return early.
			BluetoothCompat.update();
		}
	}

	/**
	 * Case-insensitive linear address match against the current discovery results, under the list
	 * lock; a null device counts as not found.
	 */
	private boolean isDeviceFound(BluetoothDevice dev) {
		if (dev == null) {
			return false;
		}
		synchronized (devices) {
			for (BluetoothDevice device : devices) {
				if (device.getAddress().equalsIgnoreCase(dev.getAddress())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int init(Context context) {
		Log.v(TAG, "init +");
		if (context == null) {
			return -1;
		}
		this.context = context;
		if (this.receiver == null) {
			Log.v(TAG, "registerReceiver +");
			receiver = new BluetoothStateReceiver();
			IntentFilter intent = new IntentFilter();
			intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			intent.addAction(BluetoothDevice.ACTION_FOUND);
			intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			context.registerReceiver(receiver, intent);
			Log.v(TAG, "registerReceiver -");
		}

		if (adapter == null) {
			return -2;
		}

		BluetoothCompat.init(null);
		Log.v(TAG, "init -");

		return 0;
	}

	@Override
	public int uninit(Context context) {
		Log.v(TAG, "unint +" + this.deviceNum);
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		Log.v(TAG, "unint -" + this.deviceNum);
		return 0;
	}

	/**
	 * A running discovery is cancelled first so startDiscovery begins a new one. searching is set
	 * before the list is cleared, so each search starts with an empty devices list.
	 */
	final void startSearch() {
		Log.v(TAG, "search +" + this.deviceNum);
		if (adapter.isDiscovering()) {
			Log.v(TAG, "cancelDiscovery  called");
			adapter.cancelDiscovery();
		}
		adapter.startDiscovery();
		searching = true;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		synchronized (devices) {
			devices.clear();
		}
		Log.v(TAG, "search -" + this.deviceNum);
	}

	final int cancelSearch() {
		Log.v(TAG, "cancel search +");
		if (adapter.isDiscovering()) {
			adapter.cancelDiscovery();
			Log.v(TAG, "cancel search");
		}

		Log.v(TAG, "cancel search -");
		return 0;
	}

	/**
	 * Discovery is stopped before bonding. The PIN is the default one unless deviceName starts
	 * with the prefix shared by the BLOOD_PRESSURE and BLOOD_OXYGEN names. Failures are only
	 * printed.
	 */
	private void bondDevice(BluetoothDevice dev) {
		try {
			if (deviceName == null) {
				return;
			}
			Log.v("CVR-100B", "bond dev come");
			if (adapter.isDiscovering())
				adapter.cancelDiscovery();
			String pin = "1234";

			if (deviceName.startsWith("mCloud")) {
				pin = "0000";
			}
			BluetoothUtils.setPin(dev.getClass(), dev, pin);
			BluetoothUtils.createBond(dev);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the PIN the same way as bondDevice, but only sets it; it neither starts a bond nor
	 * touches discovery.
	 */
	private void setPairingPin(BluetoothDevice dev) {
		try {
			if (deviceName == null) {
				return;
			}
			Log.v("CVR-100B", "bondIDCard dev come");
			String prebyte = "1234";
			if (deviceName.startsWith("mCloud")) {
				prebyte = "0000";
			}
			BluetoothUtils.setPin(dev.getClass(), dev, prebyte);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isProbable(String address) {
		boolean supportMac = false;
		if (address != null) {
			if (BluetoothUtils.isMacAddr(address))
				supportMac = true;
		}
		if (!supportMac) {
			return false;
		}

		if (lastFailedAddress != null) {
			if (address.equals(lastFailedAddress)) {
				return false;
			}
		}
		if (BFactory.IsLastSearchByBLE()) {
			return false;
		}
		return true;
	}

	@Override
	public int cancel() {
		Log.v(TAG, "cancel +");
		if (getSearchState() == 1) {
			cancelSearch();
		} else {
			handler.removeMessages(8192);
			handler.removeMessages(8193);
		}

		closeBt2Device();
		searching = false;
		Log.v(TAG, "cancel -");
		return 0;
	}

	@Override
	public int search(DeviceType deviceType, String deviceName) {
		if (receiver == null) {
			return -1;
		}
		setDeviceType(deviceType);

		BFactory.setLastSearchType(false);
		Log.v(TAG, "mDeviceType = " + this.deviceNum);
		handler.removeMessages(8192);
		handler.removeMessages(8193);

		long gap = System.currentTimeMillis() - lastActivityTime;
		long waiting = BluetoothCompat.getDelay();
		if (waiting < 5000) {
			waiting = 5000;
		}

		Log.v(TAG, "last ts= " + lastActivityTime + "gap =" + gap + "wait ="
				+ waiting);
		Log.v(TAG, "connect model =" + Build.MODEL);
		// After a failed connect, types other than ID_CARD may restart the adapter. If
		// BluetoothCompat.restartOnFailure() agrees, the adapter is disabled, connectFailed is
		// cleared and the thread sleeps 1 s; the enable step below then turns the adapter back on.
		if (!"CVR-100B".equals(this.deviceName) && connectFailed) {
			if (BluetoothCompat.restartOnFailure()) {
				adapter.disable();
				connectFailed = false;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Either asks the user through the system enable dialog or enables silently.
		// FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
		if (!adapter.isEnabled()) {
			Log.v(TAG, "connect restart bluetooth");
			if (BluetoothCompat.requestEnableByUser()) {
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				adapter.enable();
			}
		}
		boolean isCvr100b = this.deviceName != null && this.deviceName.equals("CVR-100B");
		Message msg = handler.obtainMessage();
		msg.what = 8192;
		handler.sendMessageDelayed(msg, waiting);
		msg = handler.obtainMessage();
		msg.what = 8193;
		long timeout = 12000;
		handler.sendMessageDelayed(msg, waiting + timeout);
		// 0 marks a search that is scheduled but whose discovery has not started.
		searchState = 0;
		return 0;
	}

	@Override
	public int research(DeviceType deviceType, String address) {
		if (receiver == null) {
			return -1;
		}
		setDeviceType(deviceType);
		sendStateMessage(1002, 1, null);

		BFactory.setLastSearchType(false);
		Log.v(TAG, "mDeviceType = " + this.deviceNum);
		handler.removeMessages(8192);
		handler.removeMessages(8193);

		Message msg = handler.obtainMessage();
		msg.what = 8192;
		handler.sendMessageDelayed(msg, 2 * 1000);
		msg = handler.obtainMessage();
		msg.what = 8193;
		long timeout = 4 * 1000;
		handler.sendMessageDelayed(msg, timeout);
		searchState = 0;
		return 0;
	}

	@Override
	public int open(DeviceType deviceType, String address) {
		Log.v(TAG, "open device type = " + this.deviceNum + ", addr="
				+ address);
		boolean supportMac = false;
		if (BluetoothUtils.isMacAddr(address)) {
			supportMac = true;
		}
		if (!supportMac) {
			return -1;
		}
		setDeviceType(deviceType);
		this.address = address;
		TransferStats.detail = this.address;
		device = adapter.getRemoteDevice(this.address);
		return connect();
	}

	private boolean isBiocare() {
		if (deviceName != null) {
			return deviceName.startsWith("BIOCARE");
		}
		return false;
	}

	boolean pendingDiscovery = false;
	int searchState;

	/**
	 * Receives the 8192 and 8193 messages that search and research post and that cancel removes.
	 */
	private Handler handler = new DiscoveryHandler(this);

	private int getSearchState() {
		return searchState;
	}

	/**
	 * Picks one kind of socket in this order: an insecure service-record socket on API levels
	 * above GINGERBREAD, RFCOMM channel 6, insecure channel 6, else a secure service-record
	 * socket. A creation error is printed and leaves socket unassigned; connect() checks it for
	 * null.
	 */
	private void createSocket() {
		ReflectiveBluetoothDevice dev = new ReflectiveBluetoothDevice(device);
		// deviceNum 6 forces the secure service-record branch by clearing three static
		// BluetoothCompat flags, which this method does not restore for later types.
		if (deviceNum == 6)
		{
			BluetoothCompat.useInsecureSocket = false;
			BluetoothCompat.useChannelSocket = false;
			BluetoothCompat.useInsecureChannelSocket = false;
		}
		if (BluetoothCompat.useInsecureSocket && (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)) {
			try {
				socket = device.createInsecureRfcommSocketToServiceRecord(BluetoothUtils.PRIVATE_UUID);
				Log.v(TAG, "createInsecureRfcommSocketToServiceRecord ");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (BluetoothCompat.useChannelSocket) {
			try {
				Log.v(TAG, "createRfcommSocket 6 +");
				BluetoothSocket tmp = dev.createRfcommSocket(6);
				Log.v(TAG, "createRfcommSocket 6 -");
				socket = tmp;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (BluetoothCompat.useInsecureChannelSocket) {
			try {
				Log.v(TAG, "createRfcommSocket 6 +");
				BluetoothSocket tmp = dev.createInsecureRfcommSocket(6);
				Log.v(TAG, "createRfcommSocket 6 -");
				socket = tmp;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				socket = device
						.createRfcommSocketToServiceRecord(BluetoothUtils.PRIVATE_UUID);
				Log.v(TAG, "createRfcommSocketToServiceRecord  ");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private int connect() {
		Log.i(TAG, "Bluetooth2 Connect +" + address);
		int result = 0;
		closing = false;
		connectFailed = false;
		long timeout = 12000;

		try {
			// A bond is tried only for the HOLTER name or a device seen in this discovery, and
			// only when needBond() is true. The wait ends on the BOND_BONDED notify or after 12000
			// ms, and the connect goes ahead either way.
			if ((isBiocare() || isDeviceFound(device)) && BluetoothCompat.needBond()) {
				if (device.getBondState() == BluetoothDevice.BOND_NONE) {
					Log.i(TAG, "connect start bond...");
					bondDevice(device);
					// 等待配对完成的广播唤醒
					synchronized (device) {
						device.wait(timeout);
					}
				}
			}
			Log.i(TAG, "connect state" + device.getBondState());
			// A device seen in discovery waits 800 ms and then stops discovery; otherwise the
			// thread sleeps BluetoothCompat.getDelay() ms.
			if (isDeviceFound(device)) {
				Log.i(TAG, "cancelDiscovery");
				Thread.sleep(800);
				if (adapter.isDiscovering()) {
					adapter.cancelDiscovery();
				}
			} else {
				Log.i(TAG, "connect sleep" + BluetoothCompat.getDelay());
				Thread.sleep(BluetoothCompat.getDelay());
			}
			Thread.sleep(100);
			Message msg = callbackHandler.obtainMessage(1011);
			msg.arg1 = (deviceNum << 16) | BFactory.getParentType(deviceNum);
			msg.sendToTarget();
			createSocket();
			// A null socket takes the same failure path as a connect error.
			if (socket == null) {
				throw (new Exception("socket null"));
			}
			TransferStats.retryStartTime = System.currentTimeMillis();
			Log.i(TAG, "connect+");
			socket.connect();
			Log.i(TAG, "connect-");
			TransferStats.retryEndTime = System.currentTimeMillis();
			msg = callbackHandler.obtainMessage(1012);
			msg.arg1 = (deviceNum << 16) | BFactory.getParentType(deviceNum);
			msg.obj = address;
			// Success is reported 500 ms later and clears lastFailedAddress, so isProbable accepts
			// this address again.
			callbackHandler.sendMessageDelayed(msg, 500);
			lastFailedAddress = null;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the address is kept so isProbable rejects it, the socket is closed, and
			// connectFailed lets the next search restart the adapter.
			lastFailedAddress = address;

			closeSocket();
			if (TransferStats.finishTime == 0) {
				TransferStats.replyRetryTime = System.currentTimeMillis();
				TransferStats.writeRecord();
			}
			Message msg = callbackHandler.obtainMessage(1013);
			msg.arg1 = (deviceNum << 16) | BFactory.getParentType(deviceNum);
			msg.obj = address;
			msg.sendToTarget();
			connectFailed = true;
			closing = false;
			result = -3;
		}

		// If close() ran during the attempt, the socket is closed once more here, so a connection
		// that finished after that close is not left open.
		if (closing) {
			close();
			closing = false;
		}
		Log.i(TAG, "Bluetooth2 Connect -");
		return result;
	}

	@Override
	public int close() {
		closing = true;
		closeSocket();
		return 0;
	}

	/**
	 * synchronized so that close() and the failure path do not close and clear the socket at the
	 * same time. If close throws, socket stays non-null.
	 */
	private synchronized void closeSocket() {
		Log.i(TAG, "closeSocket+");
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "closeSocket-");
	}

	/**
	 * Only stamps the shared lastActivityTime and calls BluetoothCompat.update(); the socket is
	 * not closed here.
	 */
	public void closeBt2Device() {
		lastActivityTime = System.currentTimeMillis();
		BluetoothCompat.update();
	}

	@Override
	public InputStream getInputStream() {
		if (socket == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}

	@Override
	public OutputStream getOutputStream() {
		if (socket == null) {
			return null;
		}
		OutputStream out = null;
		try {
			out = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out;
	}

	public boolean isDiscovering() {
		return adapter.isDiscovering();
	}

	/**
	 * Returns the live list, not a copy; the receiver changes it under synchronized(devices), so
	 * iterate it under the same lock.
	 */
	public List<BluetoothDevice> getDevices() {
		return devices;
	}

	/**
	 * Returns false for a non-MAC address, or when BluetoothUtils.removeBond fails or throws.
	 */
	public boolean removeBond(String strAdress) {
		boolean isSuc = false;
		boolean supportMac = false;
		if (BluetoothUtils.isMacAddr(strAdress)) {
			supportMac = true;
		}
		if (!supportMac) {
			return isSuc;
		}
		BluetoothDevice dev = adapter.getRemoteDevice(strAdress);

		try {
			if (dev != null) {
				isSuc = BluetoothUtils.removeBond(dev);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuc;
	}

}
