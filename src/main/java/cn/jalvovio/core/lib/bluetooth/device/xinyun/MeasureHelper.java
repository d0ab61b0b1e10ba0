/*
 * Relays commands from the app to MMeasureService over a Messenger and fans the service's replies
 * out to registered callbacks. init binds the process-wide singleton, and once the connection
 * arrives the server messenger is stored and an open is sent. Commands travel as Message objects
 * carrying what, the current type code mType in arg1 and a command code in arg2. Replies return to
 * a client messenger backed by handler, which turns service events into DEVICE_DETECTED,
 * UPDATE_STATUS and MEASURE_RESULT messages and passes them to a snapshot of the listeners.
 */
package cn.jalvovio.core.lib.bluetooth.device.xinyun;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.background.abHelper.BFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MeasureHelper {

	protected static final String TAG = "MeausreHelper";

	public static final int WELFARE_CARD = 101;

	public static final int OXYGEN_RING = 200;
	public static final int SJM = 201;
	public static final int BLOOD_OXYGEN = 2;

	private Messenger mClientMessenger;
	private Messenger mSeverMessenger;
	private static String tag = "MeasureHelper";

	private String mDevAddress;

	public static final int SHOW_DEVICE_LIST = 256;

	public static final int UPDATE_DEVICE_LIST = 257;

	public static final int HIDE_DEVICE_LIST = 258;

	/**
	 * UPDATE_STATUS, DEVICE_DETECTED and MEASURE_RESULT are the what values of the messages
	 * handler builds for listeners, with the service's codes in arg1 and arg2.
	 */
	public static final int UPDATE_STATUS = 512;

	public static final int DEVICE_DETECTED = 513;

	public static final int MEASURE_RESULT = 514;

	private static MeasureHelper instance;

	public static final Object lock = new Object();

	private static Context mContext;

	private List<ICommandCallback> listeners = new ArrayList<ICommandCallback>();

	public static synchronized MeasureHelper getInstance() {

		if (instance == null) {
			instance = new MeasureHelper();
		}
		return instance;
	}

	private MeasureHelper() {
	}

	/**
	 * Must run before any command; until onServiceConnected fires, the server messenger is null
	 * and commands are dropped.
	 */
	public static void init(Context context) {

		mContext = context.getApplicationContext();
		getInstance().bind();
	}

	public static void unInit() {
		getInstance().unbind();
	}

	private boolean mBound;

	private ServiceConnection conn = new ServiceConnection() {


		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Arrives asynchronously after bindService; from here sendCommand stops dropping
			// messages. The open uses address ":" and the mType last set, which is 0 if open(int)
			// was never called.
			mSeverMessenger = new Messenger(service);
				open(":");

			Log.i(tag, "+onServiceConnected()");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(tag, "+onServiceDisconnected()");
		}
	};

	private void bind() {

		// Only a live server messenger skips the bind; mBound is set before the connection exists.
		if (mSeverMessenger != null) {
			return;
		}
		Log.i(tag, "+bind()");

		mClientMessenger = new Messenger(handler);

		Intent intent = new Intent(mContext, MMeasureService.class);

		mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		mBound = true;

	}

	/**
	 * Runs its body only while bound, and clears the bound flag afterwards. Commands sent after this are
	 * silently dropped, since the server messenger is null.
	 */
	private void unbind() {

		if (mBound) {
			Log.i(tag, "+unbind()");
			mContext.unbindService(conn);
			mSeverMessenger = null;
			mBound = false;
		}

	}

	public interface ICommandCallback {

		/**
		 * 接收状态变更、发现设备和测量结果的消息
		 * 
		 * @param msg
		 */
		public void handleMessage(Message msg);
	}

	/**
	 * new Handler() takes the Looper of the thread that first calls getInstance, so that thread
	 * must have one, and listeners are called on it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Log.v("MeausreHelper", "msg =" + msg.what + ", arg1" + msg.arg1);

			switch (msg.what) {

			case 100:

				// Event 1003 reports a found device, with its address under "detail" and its
				// signal under "rssi" in the map.
				if (msg.arg2 == 1003) {

					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					mDevAddress = (String) map.get("detail");
					mRssi = (Integer) map.get("rssi");
					Log.v("MeausreHelper", "device received " + mDevAddress);
					// Addresses are deduplicated and RSSI is appended only with a new address, so
					// both lists stay index-aligned; listeners still get DEVICE_DETECTED for
					// repeats.
					if (!mDeviceLists.contains(mDevAddress)) {
						mDeviceLists.add(mDevAddress);
						mRssiLists.add(mRssi);
					}

					Message detected = handler.obtainMessage(MeasureHelper.DEVICE_DETECTED);
					detected.obj = mDevAddress;
					for (ICommandCallback listener : snapshotListeners()) {
						listener.handleMessage(detected);
					}
				}

				// Status is forwarded when BFactory.isChild relates mType and arg1 in either
				// order, and this includes the 1003 message just handled.
				if (BFactory.isChild(mType, msg.arg1) || BFactory.isChild(msg.arg1, mType)) {
					Message status = handler.obtainMessage(MeasureHelper.UPDATE_STATUS);
					status.arg1 = msg.arg2;
					// Only for event 1012 with type 105, 3 or 4 do the map's status and detail
					// fill arg2 and obj; otherwise the freshly obtained message keeps arg2 0 and
					// obj null.
					if (msg.arg2 == 1012 && (mType == 105 || mType == 3 || mType == 4)) {
						HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
						status.arg2 = (Integer) map.get("status");
						status.obj = map.get("detail");
					}
					for (ICommandCallback listener : snapshotListeners()) {
						listener.handleMessage(status);
					}
				}

				break;

			case 200:
				int type = msg.arg1;

				// The map is cast before the type check; a reply whose type differs from mType is
				// ignored.
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;

				if (mType == type) {

					Message result = handler.obtainMessage(MeasureHelper.MEASURE_RESULT);

					result.arg1 = msg.arg2;
					// A missing "status" key fails on unboxing with a NullPointerException.
					result.arg2 = (Integer) map.get("status");
					result.obj = map.get("detail");

					for (ICommandCallback listener : snapshotListeners()) {
						listener.handleMessage(result);
					}
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	public void addListener(ICommandCallback callback) {
		synchronized (lock) {
			if (!listeners.contains(callback)) {
				Log.i(tag, "+addListener():" + callback.hashCode());
				listeners.add(callback);
			}
		}
	}

	public void removeListener(ICommandCallback callback) {
		synchronized (lock) {
			if (listeners.contains(callback)) {
				listeners.remove(callback);
				Log.i(tag, "+removeListener():" + callback.hashCode());
			}
		}
	}

	/**
	 * Dispatch iterates a copy, so a callback may add or remove listeners without disturbing the
	 * loop.
	 */
	private List<ICommandCallback> snapshotListeners() {
		synchronized (lock) {
			return new ArrayList<ICommandCallback>(listeners);
		}
	}



	private int mType;
	private Integer mRssi;

	/**
	 * Sets the type used to filter replies and stamp later commands, clears the scan results, then
	 * sends an open with address ":".
	 */
	public void open(int type) {
		mType = type;

		mDeviceLists.clear();
		mRssiLists.clear();

		if (":" == "") {
			;
		} else {
			if (":" != ":") {
				mDeviceLists.add(":");
			}
		}

		open(":");
	}

	private ArrayList<String> mDeviceLists = new ArrayList<String>();
	private ArrayList<Integer> mRssiLists = new ArrayList<Integer>();

	public String[] getDeviceList() {

		return mDeviceLists.toArray(new String[mDeviceLists.size()]);
	}

	public Integer[] getRssiList() {

		return mRssiLists.toArray(new Integer[mRssiLists.size()]);
	}

	/**
	 * Sends what 1 with arg2 0, so the packed arg1 equals mType alone.
	 */
	public void open(String address) {
		mDevAddress = address;

		sendCommand(1, 0, mDevAddress);
	}

	public void query() {
		sendCommand(2, 1);

	}

	public void measure() {
		sendCommand(2, 2);
	}

	/**
	 * record, calabrate and setTermainalTime all send arg2 6, so for a given mType their messages
	 * are identical; other wrappers repeat codes 2, 3, 4, 5, 7 and 8 in the same way.
	 */
	public void record() {
		sendCommand(2, 6);
	}

	public void progress() {
		sendCommand(2, 4);
	}

	public void cancelMeasure() {
		sendCommand(2, 3);
	}

	public void calabrateTime() {
		sendCommand(2, 8);
	}

	public void calabrate() {
		sendCommand(2, 6);
	}

	public void queryLatest() {
		sendCommand(2, 5);
	}

	public void testBT() {
		sendCommand(2, 11);
	}

	public void clearData() {
		sendCommand(2, 7);
	}

	public void close() {

		sendCommand(3, 0);

	}

	public void getStatus() {
		sendCommand(4, 0);
	}

	public void queryData() {
		sendCommand(2, 2);
	}

	public void maternalAndChild() {
		sendCommand(2, 3);
	}

	public void closeBT() {
		sendCommand(2, 10);
	}

	public void closeDevice() {
		sendCommand(2, 4);
	}

	public void setTermainalTime() {
		sendCommand(2, 6);
	}

	public void cache() {
		sendCommand(2, 4);
	}

	public void setBlackTime() {
		sendCommand(2, 7);
	}

	public void setUserInfo() {
		sendCommand(2, 5);
	}

	public void getInstanceData() {
		sendCommand(2, 2);
	}

	public void getHistoryData() {
		sendCommand(2, 3);
	}

	public void detectStaticPressure() {
		sendCommand(2, 4);
	}

	public void setting() {
		sendCommand(2, 8);
	}

	public void send(int arg2){
		sendCommand(2,arg2);
	}

	public void send(int arg2, byte[] data){
		sendCommand(2,arg2, data);
	}
	/**
	 * Packs arg2 into the high 16 bits of arg1 above mType, e.g. arg2 1 with type 2 gives 0x10002;
	 * the two parts stay separable only while mType fits in 16 bits.
	 */
	private void sendCommand(int what, int arg2, String obj) {

		// With no connection the command is dropped silently, and a RemoteException is only
		// printed, so callers never learn of a failure.
		if (mSeverMessenger == null) {
			return;
		}

		Message msg = Message.obtain(null, 0);
		msg.what = what;
		msg.arg1 = (arg2 << 16) |  mType;
		msg.arg2 = arg2;
		msg.obj = obj;
		msg.replyTo = mClientMessenger;

		try {
			mSeverMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void sendCommand(int what, int arg2, byte[] data) {

		if (mSeverMessenger == null) {
			return;
		}
		// The payload travels in a map under "data", and arg1 carries mType without packing.
		HashMap<String,byte[]> obj = new HashMap<String,byte[]>();
		obj.put("data",data);
		Message msg = Message.obtain(null, 0);
		msg.what = what;
		msg.arg1 =  mType;
		msg.arg2 = arg2;
		msg.obj = obj;
		msg.replyTo = mClientMessenger;

		try {
			mSeverMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void sendCommand(int what, int arg2) {

		if (mSeverMessenger == null) {
			return;
		}

		Message msg = Message.obtain(null, 0);
		msg.what = what;
		msg.arg1 = mType;
		msg.arg2 = arg2;
		msg.obj = null;
		msg.replyTo = mClientMessenger;

		try {
			mSeverMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Type codes; EAR_TEMPERATURE and BLOOD_SUGAR equal the 3 and 4 that the handler checks for
	 * event 1012.
	 */
	public static final int BASE_TEMPERATURE = 8;

	public static final int FETAL_HEART = 5;
	public static final int EAR_TEMPERATURE = 3;
	public static final int BLOOD_SUGAR = 4;
	public static final int BODY_FAT = 9;
	public static final int URINE_ANALYSIS = 7;
	public static final int ECG = 6;
	public static final int ECG2 = 206;
	public static final int BLOOD_PRESSURE_All = 13;
	public static final int BLOOD_PRESSURE_ARM = 12;
	public static final int ID_CARD = 100;
	public static final int WELFARE_CARD2 = 104;
	public static final int BLOOD_PRESSURE = 1;
	public static final int BLOOD_OXYGEN_TWO = 21;
	public static final int BLOOD_OXYGEN_ALL = 22;
}
