/*
 * Drives a blood sugar meter over the headset audio channel. loadclass registers the class with
 * BFactory as an audio device. The constructor stores the handler in a static field, configures
 * the audio library and publishes itself as the static instance. init and uninit call start and
 * stop, which raise the music stream volume before capture and put the saved volume back
 * afterwards. Packets come back through the shared BloodSugarDataAnalyzer, which reads the static
 * instance and handler, so release clears the instance.
 */
package com.sellarel.mcloud.background.bloodsugar;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioUtils;
import com.dalravik.communicate.AudioCommunicater;
import com.dalravik.communicate.CommunicateManager;
import com.sellarel.mcloud.background.DeviceConfig;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.RelayClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Audio channel communicator for the blood sugar meter.
 */
public class BloodSugarCommunicater extends AudioCommunicater implements RelayClient {

	@Override
	public void configure() {
		// Settings reach AudioConfigurations as one map, with the booleans stored as the strings
		// "true" or "false".
		configMap.put("测量类型", "BloodSugarMachine");
		configMap.put("录音线程优先级",
				String.valueOf(Process.THREAD_PRIORITY_URGENT_AUDIO));
		configMap.put("显示所有结果", String.valueOf(true));
		configMap.put("调试", String.valueOf(true));
		configMap.put("保存波形到文件", String.valueOf(false));
		configMap.put("保存结果到数据库", String.valueOf(false));
		configMap.put("保存结果到文件", String.valueOf(false));
		// restoreAudio puts this volume back on stop, so it must be read before enableAudio raises
		// it. Reading it needs audioManager, which the constructor assigns before calling
		// configure.
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		AudioConfigurations.configure(configMap);
		AudioUtils.printInfo("BloodSugarCommunicater", "configure() execute");
	}

	/**
	 * One analyzer is shared by every instance; it finds the current communicator and handler
	 * through the static fields below.
	 */
	private static final CommunicateManager.DataAnalyzeCallback dataCallback = new BloodSugarDataAnalyzer();

	private Map configMap = new HashMap();
	// handler that receives the analyzed results; replaced on resume
	static Handler handler;

	static BloodSugarCommunicater instance;

	private int savedVolume;
	public boolean headsetPlugged = false;
	private AudioManager audioManager = null;

	public BloodSugarCommunicater(Context context, Handler handler) {
		super(context, handler, dataCallback, "BloodSugarCommunicater");

		// This writes the static field, so the last constructed or resumed communicator decides
		// where every analyzed result goes.
		this.handler = handler;
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		configure();
		// Set last, after configuration; while it is null the analyzer discards every packet.
		instance = this;
		
	}

	public static void loadclass() {
		DeviceConfig device = new DeviceConfig();
		device.deviceType = DeviceType.BLOOD_SUGURE;
		device.childType = 4;
		device.childTypes = new int[] { 4 };
		device.channelType = BFactory.ChannelType.AUDIO;
		device.autoOpen = true;
		device.workerClass = BloodSugarCommunicater.class;
		BFactory.registerMeasureDevice(device);

	}

	// modify current volume before open audiorecord
	private void enableAudio() {
		Log.v("BloodSugarCommunicater", "enableAudio mode = 2");
		audioManager.setMode(AudioManager.MODE_NORMAL);

		audioManager.setSpeakerphoneOn(false);
		// The volume goes one step below the maximum, so a stream maximum of 15 gives 14; the 400
		// ms sleep then blocks the calling thread before capture begins.
		int volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void restoreAudio() {
		audioManager.setMode(AudioManager.MODE_NORMAL);

		audioManager.setSpeakerphoneOn(true); // turn on speaker again
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,
				AudioManager.FLAG_PLAY_SOUND);
	}

	@Override
	public void start() {
		// route audio and raise the volume before capturing
		enableAudio();

		super.start();
	}

	@Override
	public void stop() {
		restoreAudio();

		super.stop();
	}

	@Override
	public int init(String addr, int type) {
		// The address and type are ignored; every init starts capture and reports 0.
		start();
		return 0;
	}

	@Override
	public int uninit() {
		stop();
		return 0;
	}

	@Override
	public int cancelRelay(int serviceId) {
		// The relay and send calls do nothing here and always report 0.
		return 0;
	}

	@Override
	public int sendRelayTo(int dstId, HashMap map) {
		return 0;
	}

	@Override
	public int sendTo(int dstId, HashMap map) {
		return 0;
	}

	// replaces the handler and context used by this communicator
	@Override
	public void resume(Context context, Handler handler) {
		this.handler = handler;

		super.resume(context, handler);
	}

	@Override
	public boolean getHeadsetPlugState() {

		return this.headsetPlugged;
	}

	@Override
	public void release() {
		super.release();
		// Clearing the instance after the superclass release makes later packets return early in
		// the analyzer.
		instance = null;
	}

	public static BloodSugarCommunicater getInstance() {

		return instance;
	}



}
