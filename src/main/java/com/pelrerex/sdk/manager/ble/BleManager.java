/*
 * Base class for Bluetooth LE device managers: subclasses build protocol packets, and this class
 * queues them, writes them and waits for replies through a BleHelper. Connection events from the
 * helper arrive through bleCallback and are forwarded to this manager. A CONNECTED event creates
 * the send queue and starts a writer thread. sendPacket registers a packet's sequence number with
 * mReceiveDataPack, hands the packet to the queue and polls every 10 ms for a reply, while the
 * writer thread drains the queue and splits each buffer into 20-byte writes. disconnect() drops
 * the writer thread and clears pending packets, so a synchronous send needs start() to have run
 * after the latest connection.
 */
package com.pelrerex.sdk.manager.ble;

import android.content.Context;
import android.os.SystemClock;

import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DataPackBlockingQueue;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.util.SdkLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class BleManager extends DeviceManager implements IDeviceCallback {
	/**
	 * Matches replies to outstanding requests by sequence number: sendPacket registers each
	 * sequence before queuing its packet, then polls it with peek.
	 */
	protected final DataPackBlockingQueue<DataPacket> mReceiveDataPack = new DataPackBlockingQueue<>();
	private Context mContext;
	/**
	 * Volatile because the writer thread compares itself against this field; setting it to null or
	 * to a newer thread ends the older thread's loop.
	 */
	private volatile Thread mWriteThread;
	/**
	 * Created by start() with capacity 100; it stays null until the first CONNECTED event.
	 */
	private BlockingQueue<DataPacket> mWaitSendQueue;
	private BleHelper mBleHelper;

	protected BleManager(Context context) {
		this.mContext = context;
		mBleHelper = BleHelper.getInstance(mContext);
		// bleCallback is a field initializer, so it already exists when the constructor body
		// registers it here.
		mBleHelper.registListener(bleCallback);
	}

	/**
	 * 底层蓝牙接口
	 * @return
	 */
	public BleHelper getBleHelper() {
		return mBleHelper;
	}

	/**
	 * 设置android手机蓝牙通信最大传输单元MTU
	 * @param mtu
	 * @param callback
	 */
	public void setMtu(int mtu, IResultCallback callback) {
		// When Bluetooth is off, the failure goes out through dataCallback as METHOD_SET_MTU with
		// status -4, and the callback argument is not invoked.
		if(!isBluetoothOpen()) {
			CallbackData data = new CallbackData();
			data.setCallbackType(IDeviceManager.METHOD_SET_MTU);
			data.setStatus((short) -4);
			dataCallback(data);
			return;
		}
		mBleHelper.setMtu(mtu, callback);
	}

	public boolean checkBluetoothState(short method) {
		return checkBluetoothState(method, true);
	}

	protected boolean checkBluetoothState() {
		return checkBluetoothState((short)0, false);
	}

	/**
	 * Reports status -4 when Bluetooth is off and -1 when it is on but not connected; only the
	 * public overload reports through dataCallback, while the protected one just returns false.
	 */
	private boolean checkBluetoothState(short callbackType, boolean callback) {

		if(!isBluetoothOpen()) {
			if (callback) {
				CallbackData data = new CallbackData();
				data.setCallbackType(callbackType);
				data.setStatus((short) -4);
				dataCallback(data);
			}
			return false;
		}

		if(!isConnected()) {
			if (callback) {
				CallbackData data = new CallbackData();
				data.setCallbackType(callbackType);
				data.setStatus((short) -1);
				dataCallback(data);
			}
			return false;
		}

		return true;
	}

	/**
	 * Listener handed to BleHelper; each method forwards to this manager, and getMaster names this
	 * manager as the owner.
	 */
	private final IDeviceCallback bleCallback = new IDeviceCallback() {

		@Override
		public IDeviceManager getMaster() {
			return BleManager.this;
		}

		@Override
		public void handleData(byte[] data) {
			BleManager.this.handleData(data);
		}

		@Override
		public void onStateChanged(IDeviceManager master, CONNECTION_STATE state) {
			BleManager.this.onStateChanged(master, state);
		}
	};

	/**
	 * Each call builds a fresh 100-slot queue and a new writer thread; a writer started earlier
	 * exits at its next loop check because it is no longer mWriteThread.
	 */
	public void start() {
		SdkLog.log(TAG+" start----------");
		mWaitSendQueue = new ArrayBlockingQueue<DataPacket>(100);
		mWriteThread = new Thread(mSendRunable);
		mWriteThread.start();
	}

	@Override
	public void release() {
		// Unregistering first keeps helper events from reaching this manager during and after the
		// non-forced disconnect.
		mBleHelper.unRegistListener(bleCallback);
		disconnect(false);
	}

	@Override
	public void onStateChanged(IDeviceManager master, CONNECTION_STATE state) {
		if(state == CONNECTION_STATE.CONNECTED) {
			// The writer thread reads the state once as it starts, so the state is set first.
			mConnectionState = state;
			start();
		}
		// Every state, CONNECTED included, is passed on to the SDK's state callback after the
		// writer has been started.
		callbackState(state);
	}

	/**
	 * 发送请求指令，并同步等待返回
	 * @param cmd
	 * @return
	 */
	public CallbackData requestDevice(byte cmd) {
		// The request overloads default to an empty BasePacket and 3000 ms and all reach
		// sendDevice with type 2; postDevice does the same with type 1, and ackDevice uses type 0.
		return requestDevice(cmd, 3*1000);
	}

	/**
	 * 发送请求指令，并同步等待返回
	 * @param cmd
	 * @param timeOut
	 * @return
	 */
	public CallbackData requestDevice(byte cmd, int timeOut) {
		return requestDevice(cmd, new DataPacket.BasePacket(), timeOut);
	}

	/**
	 * 发送请求指令，并同步等待返回
	 * @param cmd
	 * @param basePack
	 * @return
	 */
	public CallbackData requestDevice(byte cmd, DataPacket.BasePacket basePack) {
		return requestDevice(cmd, basePack, 3*1000);
	}

	/**
	 * 发送请求指令，并同步等待返回
	 * @param cmd
	 * @param basePack
	 * @param timeOut
	 * @return
	 */
	public CallbackData requestDevice(byte cmd, DataPacket.BasePacket basePack, int timeOut) {
		return sendDevice((byte) 2,cmd,basePack, timeOut);
	}

	/**
	 * 发送设置指令，并同步等待返回
	 * @param cmd
	 * @return
	 */
	public CallbackData postDevice(byte cmd) {
		return postDevice(cmd, new DataPacket.BasePacket());
	}

	/**
	 * 发送设置指令，并同步等待返回
	 * @param cmd
	 * @param basePack
	 * @return
	 */
	public CallbackData postDevice(byte cmd, DataPacket.BasePacket basePack) {
		return postDevice(cmd, basePack, 3*1000);
	}

	/**
	 * 发送设置指令，并同步等待返回
	 * @param cmd
	 * @param basePack
	 * @param timeOut
	 * @return
	 */
	public CallbackData postDevice(byte cmd, DataPacket.BasePacket basePack, int timeOut) {
		return sendDevice((byte) 1,cmd,basePack, timeOut);
	}

	/**
	 * 接收设备响应指令
	 * @param cmd
	 * @param response
	 * @param seq
	 * @param basePack
	 */
	public void ackDevice(byte cmd, byte response, short seq, DataPacket.BasePacket basePack) {
		// The ack carries the given response code and seq and is written at once, without queuing
		// or waiting for a reply.
		sendDevice((byte) 0,cmd,response, seq,basePack);
	}

	/**
	 * 异步发送设置指令，需要自己在sdk的callback中处理
	 * @param cmd
	 */
	public void postAsycDevice(final byte cmd) {
		postAsycDevice(cmd, new DataPacket.BasePacket());
	}

	/**
	 * 异步发送请求指令，需要自己在sdk的callback中处理
	 * @param cmd
	 */
	public void requestAsycDevice(final byte cmd) {
		requestAsycDevice(cmd, new DataPacket.BasePacket());
	}

	/**
	 * 异步发送请求指令，需要自己在sdk的callback中处理
	 * @param cmd
	 * @param basePack
	 */
	public void requestAsycDevice(final byte cmd, final DataPacket.BasePacket basePack) {
		// Runs the blocking send on sTheadExecutor and delivers the resulting CallbackData,
		// timeout and error statuses included, through dataCallback.
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData data = sendDevice((byte) 2,cmd,basePack);
				dataCallback(data);
			}
		});
	}

	/**
	 * 直接发送请求指令，无需设备应答
	 * @param cmd
	 */
	public void requestPureDevice(final byte cmd) {
		requestPureDevice(cmd, new DataPacket.BasePacket());
	}

	/**
	 * 直接发送请求指令，无需设备应答
	 * @param cmd
	 * @param basePack
	 */
	public void requestPureDevice(final byte cmd, final DataPacket.BasePacket basePack) {
		// Fire-and-forget: sendPureDevice drops the packet without any report when not connected.
		sendPureDevice((byte) 2, cmd, basePack);
	}

	/**
	 * 异步发送设置指令，需要自己在sdk的callback中处理
	 * @param cmd
	 * @param basePack
	 */
	public void postAsycDevice(final byte cmd, final DataPacket.BasePacket basePack) {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData data = sendDevice((byte) 1,cmd,basePack);
				dataCallback(data);
			}
		});
	}

	/**
	 * 发送并等待响应指令
	 * @param type
	 * @param cmd
	 * @param basePack
	 * @return
	 */
	protected CallbackData sendDevice(byte type,byte cmd, DataPacket.BasePacket basePack) {
		return sendDevice(type, cmd, basePack, 3*1000);
	}

	/**
	 * 发送并等待响应指令
	 * @param type
	 * @param cmd
	 * @param basePack
	 * @param timeOut
	 * @return
	 */
	protected CallbackData sendDevice(byte type,byte cmd, DataPacket.BasePacket basePack, int timeOut) {
		DataPacket pack = buildDataPacket(type,cmd,basePack);
		return sendPacket(pack, timeOut);
	}

	/**
	 * 接收设备ack响应
	 * @param type
	 * @param cmd
	 * @param response
	 * @param seq
	 * @param basePack
	 */
	protected void sendDevice(byte type,byte cmd, byte response, short seq, DataPacket.BasePacket basePack) {
		DataPacket pack = buildDataPacket(type,cmd,response, seq,basePack);
		// Written directly on the calling thread, not through the writer queue.
		sendPurePack(pack);
	}

	/**
	 * 不等待响应直接发送设备
	 * @param type
	 * @param cmd
	 * @param basePack
	 */
	protected void sendPureDevice(byte type,byte cmd, DataPacket.BasePacket basePack) {
		if(isConnected()) {
			DataPacket pack = buildDataPacket(type,cmd,basePack);
			sendPurePack(pack);
		}
	}

	@Override
	public boolean isConnected() {
		// Forces the state to DISCONNECT when the helper is not connected or is connected to an
		// address other than this manager's; the inherited check then gives the answer.
		if(!( mBleHelper.isConnected() && mBleHelper.getBtAddress().equals(getAddress())) ) {
			mConnectionState = CONNECTION_STATE.DISCONNECT;
		}
		return super.isConnected();
	}

	/**
	 * 发送DataPacket，并等待响应(到队尾)
	 * @param pack
	 */
	public CallbackData sendPacket(final DataPacket pack, int timeOut) {
		CallbackData data = new CallbackData();
		// Both the callback type and the message type come from the packet's message type.
		data.setCallbackType(pack.msg.type);
		data.setMsgType(pack.msg.type);
		if(!isConnected()) {
			data.setStatus((short) -1);
			return data;
		}

		// A timeout of 0 means the 3000 ms default.
		if(timeOut == 0) timeOut = 3*1000;

		// The sequence is registered before the packet is queued, so it is in place before the
		// writer can send the packet.
		mReceiveDataPack.addSendPack(pack.head.senquence);
		// offer does not block; with 100 packets already waiting it returns false, and this call
		// then ends with -2 once the timeout passes.
		mWaitSendQueue.offer(pack);
		long timeStart = System.currentTimeMillis();
		while(true) {
			DataPacket rsp = mReceiveDataPack.peek(pack.head.senquence);
			if(rsp != null) {
				data.setData(rsp.msg.getPacketBody());
				DataPacket.BaseRspPack baseRspPack = null;
				if(rsp.msg.content instanceof DataPacket.BaseRspPack) {
					baseRspPack = (DataPacket.BaseRspPack)rsp.msg.content;
				}

				// Status is 0 only when the reply content is a BaseRspPack with rspCode 0, and -3
				// otherwise; the raw body is always stored, and the result may be null.
				if(baseRspPack == null || baseRspPack.rspCode != 0) {
					data.setStatus((short) -3);
				} else {
					data.setStatus((short) 0);
				}
				data.setResult(baseRspPack);
				return data;
			}

			// The timeout is wall-clock milliseconds; with 10 ms sleeps, 3000 ms gives about 300
			// polls before -2.
			if(System.currentTimeMillis() - timeStart >= timeOut) {
				data.setStatus((short) -2);
				return data;
			}
			SystemClock.sleep(10);
		}
	}

	/**
	 * 发送DataPacket，不关心结果
	 * @param pack
	 */
	protected void sendPurePack(DataPacket pack) {
		if(pack != null && pack.buffer != null) {
			// Bytes from index 0 up to the buffer's limit are sent in writes of at most 20 bytes,
			// so a limit of 45 gives writes of 20, 20 and 5. A limit of 0 still sends one empty
			// write, because the loop body runs before its test.
			int lenToWrite = pack.buffer.limit();
			int packetIndex = 0;
			byte[] bufferSend = pack.buffer.array();
			// packetIndex is still 0, so lenToWrite keeps the full limit.
			lenToWrite = lenToWrite - packetIndex;
			int lenToSend = 0;
			do {
				if (lenToWrite < 20) {
					lenToSend = lenToWrite;
				} else {
					lenToSend = 20;
				}
				byte[] temp = new byte[lenToSend];

				System.arraycopy(bufferSend, packetIndex, temp, 0, lenToSend);
				mBleHelper.sendData(temp, this);

				packetIndex = packetIndex + lenToSend;
				lenToWrite = lenToWrite - lenToSend;
			} while (lenToWrite > 0);
		}
	}

	private Runnable mSendRunable = new Runnable() {

		@Override
		public void run() {
			// The connection state is read once at thread start and never again. The loop ends
			// once this thread is no longer mWriteThread, which disconnect() and the next start()
			// bring about.
			boolean isConnected = isConnected();
			while(isConnected && Thread.currentThread() == mWriteThread) {
				try {
					// The 10 ms poll lets an idle loop recheck mWriteThread often.
					DataPacket data = mWaitSendQueue.poll(10, TimeUnit.MILLISECONDS);
					if(data != null) {
						sendPurePack(data);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 获取设备版本
	 * @param timeout
	 */
	@Override
	public abstract void getDeviceVersion(int timeout);

	/**
	 * 构建请求数据包
	 * @param basePack
	 * @return
	 */
	public abstract DataPacket buildDataPacket(byte type, byte cmd, DataPacket.BasePacket basePack);

	/**
	 * 构建响应设备请求的数据包
	 * @return
	 */
	public abstract DataPacket buildDataPacket(byte type, byte cmd, byte respose, short seq, DataPacket.BasePacket basePack);

	/**
	 * 发送升级概要
	 * @param updateSummary
	 * @return
	 */
	public abstract boolean sendUpdateSummarySync(DataPacket.BaseUpdateSummary updateSummary, int timeout);

	/**
	 * 发送升级详情
	 * @param calMinUpdDetail
	 * @return
	 */
	public abstract boolean sendUpdateDetailSync(DataPacket.UpdateDetail calMinUpdDetail, int timeout);

	public abstract void sendUpdateDetail(DataPacket.UpdateDetail calMinUpdDetail, int timeout);

	public abstract void sendUpdateSummary(DataPacket.BaseUpdateSummary updateSummary, int timeout);

	public boolean isBluetoothOpen() {
		return mBleHelper.isBluetoothOpen();
	}

	public boolean isSupportBle() {
		return mBleHelper.isSupportBle();
	}

	@Override
	public final void connectDevice(String address, int timeOut) {
		// The address-only form connects with a null device type.
		connectDevice(address, null, timeOut);
	}

	@Override
	public void connectDevice(String address, DeviceType deviceType, int timeOut) {
		SdkLog.log(TAG+" connectDevice connS:"+getConnectionState()+",address:"+address);
		// Bluetooth off is reported as DISCONNECT before any field is changed.
		if(!isBluetoothOpen()) {
			callbackState(CONNECTION_STATE.DISCONNECT);
			return;
		}
		mConnectType = ConnectType.BLE;
		this.address = address;
		this.deviceType = deviceType;
		if(isConnected()) {
			// Already connected: CONNECTED is reported at once and no new connection is made.
			callbackState(CONNECTION_STATE.CONNECTED);
			return;
		}
		// 先断开其它连接
		disconnect(mBleHelper.getMaster(), false);

		boolean res = mBleHelper.connectDevice(address, timeOut, this);
		SdkLog.log(TAG+" connectDevice res:"+res);
		// Only a false result is reported here; a successful attempt reports its state later
		// through the listener callbacks.
		if(!res){
			callbackState(CONNECTION_STATE.DISCONNECT);
		}
	}

	@Override
	public void disconnect() {
		// The public disconnect is forced, while release() uses the non-forced form.
		disconnect(true);
	}

	public void disconnect(boolean force) {
		disconnect(this, force);
	}

	public void disconnect(DeviceManager deviceMgr, boolean force) {
		mBleHelper.disconnect(deviceMgr, force);
		mWriteThread = null;
		// Clearing drops packets not yet written, so their synchronous senders end with -2 when
		// their timeout passes.
		if(mWaitSendQueue != null) {
			mWaitSendQueue.clear();
		}
	}

	@Override
	public IDeviceManager getMaster() {
		return this;
	}

}
