/*
 * Chains Bluetooth scanners into a doubly linked queue in which each scanner runs for a short
 * slice and then hands control to the next. Stop and reset flags are always applied from the root
 * down through every link. init must run on each scanner before scanning. Passing a next scanner
 * sets that scanner's prevScanner, so the head has to be initialised first. Every discovered
 * device goes to the listener, and the first one the filter accepts is stored in
 * BTCanUseDeviceStore and stops the whole chain.
 */
package com.cyrevo.sdk.bt.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cyrevo.sdk.bt.BluetoothAdapterGetter;
import com.cyrevo.sdk.bt.IDeviceFilter;
import com.cyrevo.sdk.bt.InnerScanListener;

/**
 * 蓝牙扫描设备基类
 * 
 */
public abstract class ABTScanner {
	
	/** 默认扫描时间 */
	protected static final int SCAN_DURATION_DEFAULT = 10 * 1000;
	/** 扫描一种方式的最大时间 */
	protected static final int SCAN_DURATION_ONE_TIME = 2000;
	
	private static final String TAG = "ABTScanner";
	
	protected Context context;
	protected BluetoothAdapter adapter;
	protected Handler handler;
	protected InnerScanListener listener;

	private IDeviceFilter filter;
	private int scan_duration;
	protected int scan_duration_once;
	/**
	 * Absolute deadline in milliseconds, set by resetScanState as now plus scan_duration;
	 * isCanEndScan reports true once it has passed.
	 */
	private long endScanTime;

	/** 是否在扫描中 */
	protected boolean isScanning;
	/** 是否停止当前扫描任务 */
	protected boolean isStopScanTask;

	protected ABTScanner nextScanner;
	protected ABTScanner prevScanner;

	public ABTScanner() {
		// Bound to the looper of the thread that constructs the scanner, so posted start and stop
		// runnables run on that thread.
		handler = new Handler();
		isStopScanTask = false;
	}

	/**
	 * 获取蓝牙扫描队列的“头”
	 * 
	 * @return
	 */
	private ABTScanner getRootScanner() {
		return prevScanner != null ? prevScanner.getRootScanner() : this;
	}

	/**
	 * 重置扫描标志
	 */
	private void resetScanState() {
		endScanTime = System.currentTimeMillis() + scan_duration;
		isStopScanTask = false;
		if (nextScanner != null) {
			nextScanner.resetScanState();
		}
	}

	/**
	 * 设置结束扫描任务标志
	 */
	private void setStopScanTaskFlag() {
		this.isStopScanTask = true;
		if (nextScanner != null) {
			nextScanner.setStopScanTaskFlag();
		}
	}

	/**
	 * 判断设备是否符合连接条件
	 * 
	 * @param dev
	 */
	protected void filterDevice(BluetoothDevice dev, String type) {
		final BluetoothDevice bluetoothDevice = dev;
		Log.i(TAG, String.format("扫描到设备[%s]:[%s][%s]", type, dev.getName(), dev.getAddress()));
		listener.scanDevice(dev);
		
		if (filter != null && filter.filter(bluetoothDevice)) {
			BTCanUseDeviceStore.getInstance().setDevice(
					bluetoothDevice);
			// Flags every scanner from the root, so later startScan calls skip ahead or stop
			// quickly instead of scanning again.
			setAllStopScanTaskFlag();
			stopScan();
		}
	}

	/**
	 * 初始化
	 * 
	 * @param scanTime
	 *            扫描总时长
	 * @param context
	 * @param nextScanner
	 *            下一个扫描工具
	 * @param filter
	 *            设备过滤
	 * @param listener
	 *            监听
	 */
	protected void init(int scanTime, Context context, ABTScanner nextScanner, IDeviceFilter filter,
			InnerScanListener listener) {
		this.nextScanner = nextScanner;
		if (nextScanner != null) {
			nextScanner.prevScanner = this;
		}

		this.scan_duration = scanTime <= 0 ? SCAN_DURATION_DEFAULT : scanTime;
		// A scanner in a chain gets 2000 ms per turn and a lone scanner gets the whole duration.
		// For example, scanTime 0 gives scan_duration 10000, so BLE and SPP alternate 2000 ms
		// slices until 10 s have passed.
		this.scan_duration_once = nextScanner == null && prevScanner == null ? scan_duration
				: SCAN_DURATION_ONE_TIME;
		Log.i(TAG, String.format("[%s]scan_duration:%s,scan_duration_one:%s", this.getClass()
				.getSimpleName(), scan_duration, scan_duration_once));
		this.context = context.getApplicationContext();
		this.filter = filter;
		this.listener = listener;
		this.adapter = BluetoothAdapterGetter.getAdapter(context);
	}

	/**
	 * 是否可以结束扫描
	 * 
	 * @return
	 */
	protected boolean isCanEndScan() {
		return endScanTime < System.currentTimeMillis();
	}

	/**
	 * 是否在扫描中
	 * 
	 * @return
	 */
	protected boolean isInScanning() {
		// True if this scanner or any scanner after it is active, so calling it on the head covers
		// the whole chain.
		return isScanning || (nextScanner != null && nextScanner.isInScanning());
	}

	/**
	 * 进入下一个扫描
	 */
	protected void nextScan() {
		if (nextScanner != null) {
			nextScanner.startScan();
		}
	}

	/**
	 * 重置所有扫描标志
	 */
	protected void resetAllScanState() {
		getRootScanner().resetScanState();
	}

	/**
	 * 设置结束扫描任务标志
	 */
	protected void setAllStopScanTaskFlag() {
		getRootScanner().setStopScanTaskFlag();
	}

	/**
	 * 开始扫描
	 */
	protected abstract void startScan();

	/**
	 * 停止扫描
	 */
	protected abstract void stopScan();
	
	/**
	 * 从队列头部重新开始扫描
	 */
	protected void startRootScan() {
		// 从队列头部开始执行扫描
		if (prevScanner != null) {
			prevScanner.startRootScan();
			return;
		}
		
		startScan();
	}

}
