/*
 * Runs a command/reply exchange with a device over a DeviceConnection using three threads. init
 * starts a connect thread that opens the link and then starts a send thread and a receive thread,
 * which share the two command queues; an optional timer closes the link if the streams are not
 * obtained in time. The send thread packs each queued command through the subclass, writes it, and
 * waits for a reply for up to getExpiration ms. The receive thread polls the stream, unpacks
 * replies and passes each through dispatchReply, which may queue a follow-up command and wakes the
 * sender. uninit stops the threads, then closes the link.
 */
package com.sellarel.mcloud.background.abHelper;

import android.os.Handler;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.bt.BluetoothCompat;
import com.sellarel.mcloud.background.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply the protocol: framing via pack and unpack, reply checks via isValid, wait
 * lengths via getExpiration and follow-up commands via onNextOperation.
 */
public abstract class ClientWorker implements RelayClient {

	// 构造方法
	public ClientWorker(Handler handler, DeviceConnection connection) {
		mConnection = connection;
	}

	/**
	 * Called by the receive thread with the command last sent and the bytes of one read; returning
	 * null skips dispatch and leaves lastReceiveTime unchanged.
	 */
	public abstract Reply[] unpack(int command, byte[] buffer);

	/**
	 * Called for every dispatched reply, including progress replies with command -1; a non-null
	 * result is queued for sending.
	 */
	public abstract Command2 onNextOperation(Reply reply);

	/**
	 * Called after sendTo or sendRelayTo queues a command, with the caller's args (possibly null),
	 * and by cancelRelay with a map keyed cancelRelay.
	 */
	public abstract void onPrevOperatrion(HashMap<String, Object> map);

	/**
	 * Returning null makes the send thread drop the command without writing anything.
	 */
	public abstract byte[] pack(Command2 command);

	// ////////////////////////////////////////////////////////////////////////////
	// mConnectThread
	private class ConnectThread extends Thread {

		private String address;

		ConnectThread(String address) {
			this.address = address;
		}

		/**
		 * A non-zero result from open ends the thread; if uninit has cleared mStarted meanwhile,
		 * the streams are never taken and no I/O threads start.
		 */
		public void run() {
			Log.i("ClientWoker", "connect thread +");

			if (mConnection.open(getDeviceType(), address) != 0)

				return;
			if (!mStarted)
				return;
			if (mTimer != null) {// mTimer 取消
				mTimer.cancel();
			}
			inputStream = mConnection.getInputStream();
			outputStream = mConnection.getOutputStream();
			startIo();
			Log.i("ClientWoker", "connect thread -");
		}
	}

	/**
	 * mConnected must be set before the threads start, because both loops run only while it is
	 * true; a missing stream returns -1 and leaves the worker unconnected.
	 */
	private int startIo() {
		if (inputStream == null || outputStream == null)
			return -1;
		mConnected = true;
		mSendThread = new SendThread();
		mRecvThread = new ReceiveThread();
		mSendThread.start();
		mRecvThread.start();
		return 0;
	}

	/**
	 * Only case 1 acts: it builds a failure reply (status -1) for currentCommand and routes it
	 * through dispatchReply, so the subclass sees the timeout like any other reply.
	 */
	private int handleTimeout(int command) {
		switch (command) {
		case 1:
			Reply reply = new Reply();
			reply.command = currentCommand;
			reply.status = -1;
			reply.detail = new String("err time out").getBytes();
			dispatchReply(reply);
			break;
		default:
			break;
		}
		return 0;
	}

	/**
	 * Runs on the timer thread; if the streams are still missing, it closes the connection and
	 * then blocks until the connect thread ends.
	 */
	class ConnectTimeoutTask extends TimerTask {

		@Override
		public void run() {
			if (mConnection == null){
				return;
			}
			Log.i("ClientWoker", "connect time out task +");
			if (inputStream == null || outputStream == null) {
				// 连接尚未建立，关闭连接并等待连接线程结束
				mConnection.close();
				try {
					Log.i("ClientWoker", "connect thread close before");
					mConnectThread.join();// 等待线程销毁
					Log.i("ClientWoker", "connect thread close after");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.i("ClientWoker", "connect time out task -");
		}

	}

	/**
	 * Clears both flags first so every loop exits at its next check, then wakes the send thread
	 * from its queue wait and from its reply wait, and joins each thread with a bounded wait. 0 is
	 * returned even when interrupted.
	 */
	private int stopThreads() {
		Log.v("ClientWoker", "cease +");
		try {
			mStarted = false;
			mConnected = false;

			Log.v("ClientWoker", "cease mRecvThread");
			Log.v("ClientWoker", "cease mSendThread");
			if (mSendThread != null && mSendThread.isAlive() && mRecvThread != null) {
				synchronized (mSendThread) {
					mSendThread.notify();
				}
				synchronized (mRecvThread) {
					Log.v("ClientWoker", "cease mRecvThread\ufffd\ufffdsend command");
					mRecvThread.notify();
				}
				mSendThread.join(1000);
				mSendThread = null;
			}
			if (mRecvThread != null && mRecvThread.isAlive()) {
				mRecvThread.join(1000);
				mRecvThread = null;
			}
			Log.v("ClientWoker", "cease mConnectThread");
			if (mConnectThread != null && mConnectThread.isAlive()) {
				mConnectThread.interrupt();
				mConnectThread.join(100);
				mConnectThread = null;
			}
		} catch (InterruptedException e) {

			e.printStackTrace();

		}
		Log.v("ClientWoker", "cease -");
		return 0;
	}

	/**
	 * Returns -1 when no send thread exists (before startIo or after stopThreads) and -2 for a
	 * null reply; mSendThread is checked again before each use because stopThreads may clear it
	 * meanwhile.
	 */
	protected int dispatchReply(Reply reply) {
		if (mSendThread == null)
			return -1;
		if (reply == null)
			return -2;
		Log.v("ClientWoker", "on Recv +" + reply);
		Command2 command2 = onNextOperation(reply);
		Log.v("ClientWoker", "on Recv " + command2);
		if (command2 != null) {
			synchronized (commandQueue) {
				// An urgent command replaces earlier urgent ones, yet the send thread still serves
				// the normal queue first.
				if (command2.urgent) {
					priorityQueue.clear();
					priorityQueue.add(command2);
				} else {
					commandQueue.add(command2);
				}
			}

			if (mSendThread == null)
				return -1;
			synchronized (mSendThread) {
				mSendThread.notify();
			}
		}

		if (mSendThread == null)
			return -1;
		// Progress replies (command -1) reach the subclass but do not end the sender's reply wait.
		if (reply.command != -1)
			mSendThread.notifyReceived(reply.command);

		Log.v("ClientWoker", "on Recv -" + commandQueue.size());
		return 0;
	}

	private class ReceiveThread extends Thread {

		@Override
		public void run() {
			// One read takes at most 2560 bytes; longer data arrives over several reads, each
			// unpacked on its own.
			byte[] buffer = new byte[2560];
			while (mConnected) {

				try {
					int size = 0;
					// Polls available() every 20 ms instead of blocking in read, so a cleared
					// mConnected is noticed within one poll.
					while (size == 0) {
						size = inputStream.available();
						sleep(20);
						if (!mConnected)
							return;

					}
					size = inputStream.read(buffer);
					byte[] temp = new byte[size];
					System.arraycopy(buffer, 0, temp, 0, size);
					// Counts bytes since the send thread last took a command; for example, reads
					// of 10 and 6 bytes report progress statuses 10 then 16.
					receivedBytes += size;
					Reply reply = new Reply();
					reply.command = -1;
					reply.status = receivedBytes;
					reply.detail = IOUtils.bytesToHexString(temp).getBytes();
					dispatchReply(reply);

					Reply[] replys = unpack(currentCommand, temp);
					if (replys == null)
						continue;
					lastReceiveTime = System.currentTimeMillis();
					for (Reply element : replys) {
						dispatchReply(element);
					}

				} catch (IOException e) {
					e.printStackTrace();
					// A read failure stops both loops; other exceptions, such as one thrown by
					// unpack, are logged and reading continues.
					mConnected = false;
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class SendThread extends Thread {

		/**
		 * Command code of the latest reply from notifyReceived, reset to -1 for each new command;
		 * isIgnore and isValid judge it.
		 */
		private int lastResult;
		private short repeats = 0;
		private long lastSendTime = 0;

		/**
		 * Called from the receive thread through dispatchReply; it notifies the monitor the send
		 * thread waits on after writing.
		 */
		public void notifyReceived(int command) {
			lastResult = command;
			synchronized (mRecvThread) {
				Log.v("ClientWoker", "onReceived send command " + command);
				mRecvThread.notify();
			}
		}

		@Override
		public void run() {
			Log.i("ClientWoker", "send thread +");
			outLoop: while (mConnected) {
				boolean waitReply = false;
				// The lock is held from the check to the wait, so a command queued in between
				// still wakes this thread.
				synchronized (mSendThread) {
					synchronized (commandQueue) {
						waitReply = commandQueue.isEmpty() && priorityQueue.isEmpty();
					}
					Log.d("ClientWoker", "wait mCommandList begin" + waitReply);
					if (waitReply) {
						try {
							mSendThread.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				Log.d("ClientWoker", "wait mCommandList end");
				if (!mConnected)
					break;
				// 从命令里读取命令
				receivedBytes = 0;
				Command2 command;
				synchronized (commandQueue) {
					// The normal queue is served first; the priority queue is used only when the
					// normal queue is empty.
					command = (Command2) (commandQueue.isEmpty() ? priorityQueue.remove() : commandQueue.remove());
				}
				// Resetting here means that only replies reported after this point count for the
				// new command.
				lastResult = -1;
				repeats = 0;
				currentCommand = command.command;
				Log.d("ClientWoker", "send command =  " + command.command + ",from command list");
				byte[] bytes = pack(command);
				if (bytes == null)
					continue;
				boolean doWrite = true;
				int expiration = 0;
				// 最多发送3次，回复无效则重发，回复有效或超时后处理下一条命令
				do {
					// Three passes at most: each writes (skipped after isIgnore) and then waits;
					// an ignored result waits again, an invalid one rewrites, and a valid one
					// moves to the next command. After three invalid replies, the fourth pass
					// finds repeats at 3 and reports a timeout through handleTimeout. Write
					// failures and ignored results also use up passes.
					if (repeats++ < 3) {
						long interval = System.currentTimeMillis() - lastSendTime;
						long receiveInterval = lastReceiveTime - lastSendTime;
						if (doWrite) {
							try {
								Log.i("ClientWoker", "send command =  " + command.command + ",[" + receiveInterval + "," + interval + "], left=" + (commandQueue.size() + priorityQueue.size()) + ", content ="
										+ IOUtils.bytesToHexString(bytes));
								outputStream.write(bytes);
								timedOut = false;
								lastSendTime = System.currentTimeMillis();
							} catch (IOException e) {
								e.printStackTrace();
								Log.d("ClientWoker", "send command content IOException ");
								continue;
							}
						}
						Log.d("ClientWoker", "send command =  OK" + this);
						expiration = getExpiration(command.command);

						// notifyReceived notifies this same monitor, so a reply ends the wait
						// early; an expiration of 0 waits until notified.
						synchronized (mRecvThread) {
							try {
								Log.d("ClientWoker", "send command = wait before" + expiration);
								mRecvThread.wait(expiration);
								Log.d("ClientWoker", "send command = wait OK");
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						Log.d("ClientWoker", "send command wait expiration end for " + command.command);
						if (!mConnected)
							break outLoop;
						if (isIgnore(command.command, lastResult)) {
							doWrite = false;
							continue;
						}
						if (!isValid(command.command, lastResult)) {
							Log.d("ClientWoker", "send command = mProtocal isValid");
							doWrite = true;
							continue;
						}
					}
					if (repeats >= 3) {
						if (!isValid(command.command, lastResult)) {
							Log.v("ClientWoker", "send over time command");
							handleTimeout(1);
							timedOut = true;
						}
					}
					continue outLoop;
				} while (true);

			}
			Log.i("ClientWoker", "send thread -");
		}

	}

	/**
	 * By default no reply is ignored; returning true makes the sender wait again without
	 * resending, which still costs one of the three passes.
	 */
	public boolean isIgnore(int expected, int executed) {
		return false;
	}

	/**
	 * Gets the expected command and the reply's command code, or -1 when no reply came; false
	 * triggers a resend or, once passes run out, a timeout reply.
	 */
	public abstract boolean isValid(int expected, int executed);

	/**
	 * Milliseconds the send thread waits for a reply after each write.
	 */
	public abstract int getExpiration(int command);

	// //////////////////////////////////////////////////////////////////////////////////
	// private variables
	private ConnectThread mConnectThread;
	private SendThread mSendThread;
	private ReceiveThread mRecvThread;
	private DeviceConnection mConnection;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Written by the send thread; read by the receive thread for unpack and by handleTimeout.
	 */
	private int currentCommand;
	/**
	 * Both queues are guarded by commandQueue's monitor.
	 */
	private Queue commandQueue = new LinkedList();
	private Queue priorityQueue = new LinkedList();
	/**
	 * mStarted is set by init and cleared by stopThreads; mConnected is set only by startIo.
	 */
	private volatile boolean mStarted = false;
	private volatile boolean mConnected = false;
	private Timer mTimer;
	/**
	 * Set when unpack yields replies; the send thread only logs it.
	 */
	private long lastReceiveTime = 0;
	TimerTask mTimeoutTask;
	private int receivedBytes = 0;
	private byte[] tempbuffer = null;
	private int tempOffset = 0;
	private boolean timedOut = false;

	// /////////////////////////////////////////////////////////////////////////////////
	// public methods
	public abstract DeviceType getDeviceType();

	// ////////////////////////////////////////////////////////////////////////////////////
	// interface public
	public int init(String address, int timeout) {
		// Returns -1 once uninit has dropped the connection; because open runs on the connect
		// thread, 0 means only that the attempt has begun.
		Log.v("ClientWoker", "init +" + address);

		if (mConnection == null)
			return -1;
		this.mStarted = true;
		mConnectThread = new ConnectThread(address);

		// A timeout of 0 or less means no connect timeout; the delay added is from
		// BluetoothCompat.getDelay().
		if (timeout > 0) {
			if (mTimeoutTask != null)
				mTimeoutTask.cancel();
			// A daemon timer, so a pending timeout does not keep the process alive.
			mTimer = new Timer(true);
			mTimeoutTask = new ConnectTimeoutTask();
			mTimer.schedule(mTimeoutTask, timeout + BluetoothCompat.getDelay());
		}

		mConnectThread.start();
		Log.v("ClientWoker", "init -");
		return 0;
	}

	/**
	 * Sends nothing itself: it only hands the subclass a map holding the command under
	 * cancelRelay, and always returns 0.
	 */
	public int cancelRelay(int command) {
		HashMap map = new HashMap();
		map.put("cancelRelay", (Integer) command);
		onPrevOperatrion(map);
		return 0;
	}

	/**
	 * Returns -1 unless the worker is started; a command given while the connection is being set up
	 * (the link reports 1012 before the connect thread starts the I/O threads) waits in the queue for
	 * the send thread. The byte array under key "data" in args becomes the command payload.
	 */
	public int sendTo(int command, HashMap args) {
		if (!mConnected && !mStarted)
			return -1;

		byte[] data = args == null ? null : (byte[]) args.get("data");

		Command2 cmd = new Command2(command, data);
		synchronized (commandQueue) {
			commandQueue.add(cmd);
		}
		Log.i("ClientWoker", "send command  add" + cmd.command);
		// Copied to a local so that stopThreads clearing the field cannot null it between the
		// check and the notify.
		SendThread sendThread = mSendThread;
		if (sendThread != null) {
			synchronized (sendThread) {
				sendThread.notify();
			}
		}

		onPrevOperatrion(args);
		return 0;
	}

	/**
	 * Unlike sendTo, rejects commands until startIo has run, so nothing is queued while the
	 * connection is still opening.
	 */
	public int sendRelayTo(int command, HashMap args) {
		if (!mConnected)
			return -1;

		byte[] data = args == null ? null : (byte[]) args.get("data");

		Command2 cmd = new Command2(command, data);

		synchronized (commandQueue) {
			commandQueue.add(cmd);
		}
		synchronized (mSendThread) {
			mSendThread.notify();
		}

		onPrevOperatrion(args);
		return 0;
	}

	/**
	 * Threads stop before the connection closes; the connection and queue are then nulled, so
	 * later init and send calls return -1.
	 */
	public int uninit() {
		Log.v("ClientWoker", "uninit +");
		int ret = stopThreads();

		if (mConnection != null) {
			mConnection.close();
			mConnection = null;
		}
		if (commandQueue != null) {
			commandQueue.clear();
			commandQueue = null;
		}

		Log.v("ClientWoker", "uninit -");
		return ret;

	}
}
