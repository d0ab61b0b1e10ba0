/*
 * Runs one command exchange with the attached device. start() or start(type) first stops any
 * earlier session, then prepare() builds a new AcceptDualThread for the configured measure type,
 * and init() starts handler threads that send the current command type through PostCMDThread. In
 * the default start, a post thread resends the command every 2000 ms while a manage thread takes
 * received packets from a bounded queue. For each packet the manage thread resets the resend
 * counter and may switch the command type using the packet's function and status bits. isRunning,
 * communicatetpye, count and lastStatus are plain fields shared by both handler threads and by the
 * caller of stop().
 */
package com.dalravik.communicate;

import android.os.Handler;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioDataPacketInfo;
import com.dalravik.common.AudioUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 用于发送测温或血糖指令，该类作为指令发送的总管理类，其还调用监听类和发送类。
 *
 */
public class CommunicateManager {
	private static final String TAG = "CommunicateManager";

	/**
	 * Set by the latest constructor call and cleared by release(), so getInstance() returns null
	 * before construction and after release.
	 */
	private static CommunicateManager mInstance;

	/**
	 * Recreated by prepare() on each start and released by stop(); both init methods call start()
	 * on it, so prepare() must run before init.
	 */
	private AcceptDualThread mAcceptDualThread;
	/**
	 * 用于发送指令的工作者执行线程
	 */
	private PostCMDThread postCMDThread;
	/**
	 * 用于解析指令时的子线程
	 */
	private NativeHandlerThread mNativeManageThread;
	/**
	 * 用于发送指令的子线程
	 */
	private NativeHandlerThread mNativePostThread;
	/**
	 * 用于暂存监听到的数据包的阻塞队列，运用在双端模型（母机—血糖）
	 */
	private BlockingQueue<AudioDataPacketInfo> mPackageQueue = new ArrayBlockingQueue<AudioDataPacketInfo>(100);

	/**
	 * 主线程Handler
	 */
	private Handler mHandler;
	/**
	 * 控制线程的启停标志
	 */
	private boolean isRunning;
	/**
	 * 通讯类型：
	 * 血糖：	1（获取id）+ 2（开始测量）+ 5（重复测量）
	 * 测温：	1（获取id）+ 2（开始测量）+ 4（黑体测量）
	 *          6（调姿态） + 7（调环温）+ 8（调25度）+ 9（调37度）
	 */
	private int communicatetpye;
	/**
	 * 用于暂存状态位的变量
	 */
	private short lastStatus;
	
	private DataAnalyzeCallback mDataAnalyzeCallback;

	public interface DataAnalyzeCallback {
		void dataAnalyze(AudioDataPacketInfo packetInfo);
	}

	public CommunicateManager(Handler mHandler, DataAnalyzeCallback mDataAnalyzeCallback) {
		this.mHandler = mHandler;
		this.mDataAnalyzeCallback = mDataAnalyzeCallback;
		mInstance = this;
	}

	public static CommunicateManager getInstance() {
		return mInstance;
	}

	/**
	 * 此次post的指令是失败时，对该指令的重发计数器
	 */
	private int count = 0;
	/**
	 * 子线程——添加新任务
	 */
	Runnable postcmdRunnable = new Runnable() {

		@SuppressWarnings("static-access")
		@Override
		public void run() {
			// Once stop() clears the flag, a run that is already queued returns without sending.
			if (!isRunning) {
				return;
			}
			
			// Sends while count is below 8, 2000 ms apart; each packet handled by manageRunnable
			// sets count back to 0, which restarts the budget. When the limit is reached it posts
			// message 73 and does not reschedule, so the chain ends.
			if (count < 8) {
				transmit();
				// Re-posting itself is what keeps the resend loop alive on the post thread.
				mNativePostThread.postDelayed(postcmdRunnable, 2000);
				count++;
			} else {
				AudioUtils.sendMessage(TAG, mHandler, 73, 0xff, 0xff, "终端无响应，结束本次检测");
			}
		}
	};
	/**
	 * 子线程——从PackageQueue队列中依次获取数据包进行处理
	 */
	Runnable manageRunnable = new Runnable() {

		@Override
		public void run() {
			while (isRunning) {
				try {//当队列不为空时，取出第一个元素，不然就等待
					// Blocks until AcceptDualThread puts a packet in the queue. When stop()
					// interrupts this thread, take() throws, the exception is caught, and the loop
					// then sees isRunning false and exits.
					AudioDataPacketInfo mPacketInfo = mPackageQueue.take();
					
					// 处理
					int packetInfo = mPacketInfo.packetInfo;
					short function = mPacketInfo.function;
					short status = mPacketInfo.status;
					AudioUtils.printLogInfo(TAG + "::", packetInfo + "," + function + ","
							+ status);/**测试指令解析是否正确*/

					//为重发计数器清零
					count = 0;
					// A function byte whose low four bits are 1 (e.g. 0x21) switches later sends
					// to command type 2.
					if ((function & 0x0f) == 0x01) {
						communicatetpye = 2;
					}
					// Status 0x20 followed by 0x10 switches to type 5; this check runs after the
					// one above, so it wins when both match. lastStatus is updated only after the
					// comparison.
					if (lastStatus == 0x20 && status == 0x10) {
						communicatetpye = 5;
					}
					//将上一个指令的status暂存，为判断下一条指令是否一致作准备
					lastStatus = status;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 首次启动时的初始化
	 */
	private void init() {
		//新建指令的发送类对象
		postCMDThread = new PostCMDThread(mHandler);
		//新建两个线程用于处理不同的任务
		mNativeManageThread = new NativeHandlerThread("CommunicateManageThread");
		mNativePostThread = new NativeHandlerThread("CommunicatePostThread");

		// The flag must be true before the runnables are posted, or both would return at once.
		isRunning = true;
		// A default session always begins with command type 1.
		communicatetpye = 1;
		mNativeManageThread.post(manageRunnable);//向manage线程发送任务
		mNativePostThread.post(postcmdRunnable);//向post线程发送任务

		mAcceptDualThread.start();
	}

	/**
	 * 调姿态/温度时的初始化
	 * @param type
	 */
	private void init(final int type) {
		// This path creates no manage thread and sends the command once, with no resend loop.
		postCMDThread = new PostCMDThread(mHandler);
		mNativePostThread = new NativeHandlerThread("CommunicatePostThread");

		isRunning = true;
		communicatetpye = type;
		mNativePostThread.post(new Runnable() {

			@Override
			public void run() {
				if (!isRunning) {
					return;
				}
				transmit();
			}
		});

		mAcceptDualThread.start();
	}

	/**
	 * 作用：
	 * 预先实例化AcceptDualThread对象
	 */
	private void prepare() {
		// Releases the previous listener and waits 100 ms before building the next one.
		if (mAcceptDualThread != null) {
			mAcceptDualThread.release();
			mAcceptDualThread = null;

			AudioUtils.sleepThread(100);
		}
		// The packet queue goes to the listener only for BloodSugarMachine, so only that type
		// feeds manageRunnable.
		if (AudioConfigurations.getMeasureType().equals("EarTemperatureMachine")) {// 测温
			mAcceptDualThread = new AcceptDualThread(mHandler, mDataAnalyzeCallback, null);
		} else if (AudioConfigurations.getMeasureType().equals("BloodSugarMachine")) {// 血糖
			mAcceptDualThread = new AcceptDualThread(mHandler, mDataAnalyzeCallback, mPackageQueue);
		}
		mAcceptDualThread.prepare();

		AudioUtils.sleepThread(100);
	}

	/**
	 * 向发送指令的对象发送命令
	 */
	private void transmit() {
		// Called on the post thread; the type is read when the call runs, so a switch made by the
		// manage thread applies to the next send.
		postCMDThread.play(communicatetpye);
	}

	/**
	 * 释放所有资源
	 */
	public void release() {
		stop();
		mInstance = null;
	}

	/**
	 * 首次启动指令发送
	 */
	public void start() {
		// Stopping first releases the earlier threads and listener before new ones replace the
		// fields.
		stop();
		prepare();
		init();
	}

	/**
	 * 用于调姿态/温度
	 * @param type
	 */
	public void start(int type) {
		stop();
		prepare();
		init(type);
	}

	/**
	 * 在需要停止指令发送前调用
	 */
	public void stop() {
		// Clearing the flag first lets queued or running runnables exit; postCMDThread is left in
		// place and replaced on the next init.
		isRunning = false;

		if (mNativePostThread != null) {
			mNativePostThread.stop();
			mNativePostThread = null;
		}
		if (mAcceptDualThread != null) {
			mAcceptDualThread.release();
			mAcceptDualThread = null;
		}
		if (mNativeManageThread != null) {
			mNativeManageThread.stop();
			mNativeManageThread = null;
		}
	}

	/**
	 * 在activity重新开始时，重置相关参数，保证正常的交互
	 * @param mHandler
	 * @param mDataAnalyzeCallback
	 */
	public void resume(Handler mHandler, DataAnalyzeCallback mDataAnalyzeCallback) {
		// Swaps only the handler and callback, including those inside the live listener and
		// sender; threads are not restarted.
		this.mHandler = mHandler;
		this.mDataAnalyzeCallback = mDataAnalyzeCallback;

		if (mAcceptDualThread != null) {
			mAcceptDualThread.resume(mHandler, mDataAnalyzeCallback);
		}
		
		if (postCMDThread != null) {
			postCMDThread.resume(mHandler);
		}
	}
}
