/*
 * Serves as the audio-jack channel for devices plugged into the headset socket. init saves the
 * music volume, registers a receiver for headset plug broadcasts and asks music playback to pause.
 * A plug event posts a handler message and switches audio to communication mode, while an unplug
 * posts another message and restores normal mode and volume. search records the device number and
 * reports a headset that is already plugged in; uninit unregisters and restores. init must run
 * before search, because search uses the AudioManager set there.
 */
package com.sellarel.mcloud.background.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.DeviceSearcher;

public class HeadsetAudioController implements DeviceSearcher {

	public static final String LOG_TAG = null;

	private Context context;
	private Handler handler;
	private FocusChangeListener focusListener = new FocusChangeListener();
	private HeadsetPlugReceiver headsetReceiver;
	/**
	 * Zero until search sets it, so plug events before search report device 0.
	 */
	private int deviceNum;

	private AudioManager audioManager;
	/**
	 * Music volume saved in init and written back by restoreAudioState.
	 */
	private int originalVolume;

	public HeadsetAudioController(Handler handler) {
		this.handler = handler;
	}

	class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					notifyHeadsetUnplugged();
					intent.getStringExtra("name");
					restoreAudioState();
				} else if (intent.getIntExtra("state", 0) == 1) {
					notifyHeadsetPlugged();
					intent.getStringExtra("name");
					setCommunicationMode();
				}
			}
		}
	}

	private class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.i(LOG_TAG, "focusChange=" + focusChange);
		}
	}

	private void requestPauseMusic() {
		audioManager.requestAudioFocus(focusListener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);

		// Ask the music player to pause while the headset channel is in use
		Intent intent = new Intent();
		intent.setAction("com.android.music.musicservicecommand.pause");
		intent.putExtra("command", "pause");
		context.sendBroadcast(intent);
	}

	private void notifyHeadsetPlugged() {
		Message m = handler.obtainMessage();
		m.what = 12288;
		// The device number is packed into both 16-bit halves; device 3 gives (3 << 16) | 3 =
		// 196611.
		m.arg1 = (deviceNum << 16) | deviceNum;
		m.obj = null;
		handler.sendMessage(m);

		requestPauseMusic();
	}

	private void notifyHeadsetUnplugged() {
		Message m = handler.obtainMessage();
		m.what = 1014;

		m.arg1 = deviceNum;
		m.arg2 = 1;
		handler.sendMessage(m);
	}


	private void abandonAudioFocus() {
		audioManager.abandonAudioFocus(focusListener);
	}

	public void restoreAudioState() {
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(false);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_PLAY_SOUND);
	}

	public void setCommunicationMode() {
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.setSpeakerphoneOn(false);
	}

	@Override
	public int init(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Registering only once keeps repeated init calls from adding a second receiver. The
		// context is also kept only on this first pass, and requestPauseMusic needs it.
		if (headsetReceiver == null) {
			headsetReceiver = new HeadsetPlugReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			context.registerReceiver(headsetReceiver, filter);
			this.context = context;
			requestPauseMusic();
		}
		return 0;
	}

	@Override
	public int uninit(Context context) {
		if (headsetReceiver != null) {
			context.unregisterReceiver(headsetReceiver);
			headsetReceiver = null;

			abandonAudioFocus();
			// Normal mode is restored only when a plug event left communication mode on.
			if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
				restoreAudioState();
			}
		}
		return 0;
	}

	@Override
	public int search(DeviceType deviceType, String name) {
		this.deviceNum = BFactory.getDeviceNum(deviceType);
		// Reports a headset that is already connected right away, so that a plug already reported
		// before deviceNum was set is reported again with the right number.
		if (audioManager.isWiredHeadsetOn()) {
			notifyHeadsetPlugged();
		}
		return 0;
	}

	/**
	 * This method and cancel do nothing here and only return 0.
	 */
	@Override
	public int research(DeviceType deviceType, String name) {
		return 0;
	}

	@Override
	public int cancel() {
		return 0;
	}

	@Override
	public boolean isProbable(String name) {
		return false;
	}

}
