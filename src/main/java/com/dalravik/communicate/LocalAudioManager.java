/*
 * Receives headset plug broadcasts, records the plug state in a static flag and posts message 70
 * to the handler, with 1 for plugged and 0 for unplugged. On plug-in it also raises the music
 * stream volume. It offers helpers that zero the volume, unmute the microphone with speakerphone
 * off, or turn speakerphone on, all through the system AudioManager obtained in the constructor.
 */
package com.dalravik.communicate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;

import com.dalravik.common.AudioUtils;

/**
 * 用于管理本机音频的相关信息包括插拔状态、音量、麦克风开关、扬声器开关等
 *
 */
public class LocalAudioManager extends BroadcastReceiver {
	private final static String TAG = "LocalAudioManager";

	private static LocalAudioManager mInstance;

	/**
	 * Static, so it is shared by all instances and readable through getHeadsetPlugState(); it is
	 * false until the first broadcast arrives.
	 */
	private static boolean isHeadsetPlugged;

	private AudioManager audioManager = null;
	private Context mContext;
	private Handler mHandler;

	public LocalAudioManager(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;

		audioManager = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);

		mInstance = this;
	}

	public static LocalAudioManager getInstance() {
		return mInstance;
	}

	/**
	 * 当接收到音频设备插拔的广播时，该方法被调用
	 */
	@Override
	public void onReceive(Context mContext, Intent mIntent) {
		// Intents without a "state" extra are ignored, and state values other than 0 and 1 change
		// nothing.
		if (mIntent.hasExtra("state")) {
			if (mIntent.getIntExtra("state", 0) == 0) {// 耳机拔
				setHeadsetPlugState(false);
				AudioUtils.sendMessage(TAG, mHandler, 70, 0, 0, "请插入设备");
			} else if (mIntent.getIntExtra("state", 0) == 1) {// 耳机插
				setHeadsetPlugState(true);
				AudioUtils.sendMessage(TAG, mHandler, 70, 1, 0, "设备已插入");
				setAudioVolume();
			}
		}
	}

	/**
	 * 获取音频设备当前的插拔状态
	 * @return
	 */
	public static boolean getHeadsetPlugState() {
		return isHeadsetPlugged;
	}
	
	/**
	 * 音量设为零
	 */
	public synchronized void restoreAudioVolume() {
		if (audioManager != null) {
			// FLAG_REMOVE_SOUND_AND_VIBRATE drops any pending volume-change sound or vibration.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
	}

	/**
	 * 调节音量
	 */
	private synchronized void setAudioVolume() {
		if (audioManager != null) {
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Only raises the volume, to one step below maximum: with max 15 and current 10 it
			// sets 14, and a current 14 or 15 is left as is.
			if (current < max - 1) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		}
	}
	/**
	 * 设置音频设备插拔状态
	 * @param isPlugged
	 */
	private void setHeadsetPlugState(boolean isPlugged) {
		isHeadsetPlugged = isPlugged;
	}

	/**
	 * 麦克风设为开启
	 */
	public void setMicrophoneOn() {
		if (audioManager != null) {
			// Besides unmuting, it turns the speakerphone off if it was on.
			if (audioManager.isMicrophoneMute()) {
				audioManager.setMicrophoneMute(false);
			}
			if (audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(false);
			}
		} else {
			AudioUtils.printLogErr(TAG, "setMicrophoneOn() failed: audioManager==null");
		}
	}

	public void setSpeakerphoneOn() {
		if (audioManager != null) {
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(true);
			}
		} else {
			AudioUtils.printLogErr(TAG, "setSpeakerphoneOn() failed: audioManager==null");
		}
	}
}
