/*
 * Plays one command as audio through an AudioTrack. It gets the command's sample array from the
 * OutputBufferMaker singleton (creating a maker when there is none), converts it to little-endian
 * 16-bit PCM, streams it and blocks for the signal's duration. play is synchronized, so calls on
 * one instance run one after another.
 */
package com.dalravik.communicate;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioUtils;

/**
 * 指令发送：把指令对应的输出信号（OutputBufferMaker）从耳机口放出。
 */
public class PostCMDThread {
	private static final String TAG = "PostCMDThread";

	private Handler mHandler;

	public PostCMDThread(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * Plays the signal of a command (see CommunicateManager for the types) and returns when it has
	 * been played.
	 */
	public synchronized void play(int cmdType) {
		int minBufferSize = AudioTrack.getMinBufferSize(AudioConstants.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		OutputBufferMaker maker = OutputBufferMaker.getInstance();
		if (maker == null) {
			// The minimum buffer size is in bytes; halving it gives a count of 16-bit samples for
			// the maker.
			maker = new OutputBufferMaker(AudioConstants.SAMPLES_PER_BIT, minBufferSize / 2);
		}
		short[] signal = maker.getOutputBuf(cmdType);
		if (signal == null) {
			AudioUtils.printLogErr(TAG, "no signal for command " + cmdType);
			return;
		}
		// Each sample becomes two bytes, low byte first, as ENCODING_PCM_16BIT expects; for
		// example, 0x1234 gives 0x34 then 0x12.
		byte[] pcm = new byte[signal.length * 2];
		for (int i = 0; i < signal.length; i++) {
			pcm[2 * i] = (byte) signal[i];
			pcm[2 * i + 1] = (byte) (signal[i] >> 8);
		}
		// The buffer holds at least the whole signal, so the single write can hand over every byte
		// at once.
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, AudioConstants.SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, pcm.length),
				AudioTrack.MODE_STREAM);
		try {
			track.play();
			track.write(pcm, 0, pcm.length);
			// Sleeps for the signal's length in milliseconds (44100 samples gives 1000 ms), so
			// play returns only after about the time the signal takes to sound.
			AudioUtils.sleepThread(signal.length * 1000L / AudioConstants.SAMPLE_RATE);
			track.stop();
		} catch (IllegalStateException e) {
			AudioUtils.printLogErr(TAG, "play failed: " + e);
		} finally {
			// release runs even when play or write throws, so every call frees its track.
			track.release();
		}
		AudioUtils.printLogInfo(TAG, "command " + cmdType + " played");
	}

	public void resume(Handler mHandler) {
		this.mHandler = mHandler;
	}
}
