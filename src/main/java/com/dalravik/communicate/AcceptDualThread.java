/*
 * Records 16-bit mono PCM from the microphone on its own thread, decodes each block it reads, and
 * passes every analyzed packet to the callback and, when one is given, the packet queue. prepare()
 * must run before start(): it creates the recorder and the savers, and it sets the running flag
 * that run() loops on. Raw samples and packet lines are written to files only when the savers
 * report a created file. release() clears the flag from another thread and waits briefly while
 * run() stops the recorder, frees it and closes the files.
 */
package com.dalravik.communicate;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioDataPacketInfo;
import com.dalravik.common.AudioUtils;
import com.dalravik.decode.AudioDecodeResult;
import com.dalravik.decode.AudioDecoder;
import com.dalravik.decode.AudioResultAnalyzer;
import com.dalravik.savedata.AudioDataSaver;
import com.dalravik.savedata.RecordsSaver;
import com.dalravik.savedata.SaveFileInterface;

import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * 监听线程：从麦克风录音，解码出数据包交给回调（血糖时同时放入数据包队列），
 * 按配置把波形和结果保存到文件。
 */
public class AcceptDualThread extends Thread {
	private static final String TAG = "AcceptDualThread";

	private Handler mHandler;
	private CommunicateManager.DataAnalyzeCallback mDataAnalyzeCallback;
	/**
	 * May be null; deliver() then skips the queueing step.
	 */
	private final BlockingQueue<AudioDataPacketInfo> mPackageQueue;

	private AudioRecord mAudioRecord;
	private int mBufferSize;
	/**
	 * Volatile so the loop in run() sees a release() made from another thread.
	 */
	private volatile boolean isRunning;

	private final AudioDecoder mAudioDecoder = new AudioDecoder(null);
	private final AudioResultAnalyzer mAudioResultAnalyzer = new AudioResultAnalyzer();
	private SaveFileInterface mWaveSaver;
	private SaveFileInterface mRecordSaver;

	public AcceptDualThread(Handler mHandler, CommunicateManager.DataAnalyzeCallback mDataAnalyzeCallback,
			BlockingQueue<AudioDataPacketInfo> mPackageQueue) {
		super(TAG);
		this.mHandler = mHandler;
		this.mDataAnalyzeCallback = mDataAnalyzeCallback;
		this.mPackageQueue = mPackageQueue;
	}

	/**
	 * 创建录音对象和保存文件
	 */
	public void prepare() {
		// The minimum size is in bytes. The recorder's internal buffer is set to four times that
		// minimum.
		mBufferSize = AudioRecord.getMinBufferSize(AudioConstants.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioConstants.SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize * 4);
		mWaveSaver = new AudioDataSaver();
		mRecordSaver = new RecordsSaver();
		isRunning = true;
	}

	@Override
	public void run() {
		if (AudioConfigurations.isSetThreadPriority()) {
			Process.setThreadPriority(AudioConfigurations.getAudioRecordThreadPriority());
		}
		// Converts bytes to shorts: each 16-bit sample takes two bytes, so one read returns at
		// most one minimum buffer of audio.
		short[] buffer = new short[mBufferSize / 2];
		try {
			mAudioRecord.startRecording();
		} catch (IllegalStateException e) {
			AudioUtils.printLogErr(TAG, "startRecording failed: " + e);
			// Clearing the flag skips the loop, but run() still reaches the stop, release and
			// close steps below.
			isRunning = false;
		}
		while (isRunning) {
			int read = mAudioRecord.read(buffer, 0, buffer.length);
			// Negative values are AudioRecord error codes, so the loop ends and cleanup runs.
			if (read < 0) {
				AudioUtils.printLogErr(TAG, "read failed: " + read);
				break;
			}
			if (read == 0) {
				continue;
			}
			if (mWaveSaver.isFileCreated()) {
				StringBuilder sb = new StringBuilder();
				// Writes one sample per line, so the count added below is a number of samples, not
				// characters.
				for (int i = 0; i < read; i++) {
					sb.append(buffer[i]).append("\r\n");
				}
				mWaveSaver.write(sb.toString());
				mWaveSaver.setWritedNumbers(mWaveSaver.getWritedNumbers() + read);
			}
			// Copies exactly the samples just read, so the decoder never sees stale values left at
			// the end of the buffer by earlier, longer reads.
			short[] samples = new short[read];
			System.arraycopy(buffer, 0, samples, 0, read);
			List<AudioDecodeResult> results = mAudioDecoder.doDecode(samples, false);
			for (AudioDecodeResult result : results) {
				deliver(mAudioResultAnalyzer.analyze(result));
			}
		}
		try {
			mAudioRecord.stop();
		} catch (IllegalStateException e) {
			AudioUtils.printLogErr(TAG, "stop failed: " + e);
		}
		mAudioRecord.release();
		mWaveSaver.close();
		mRecordSaver.close();
	}

	/**
	 * Every packet is logged. Packets whose packetInfo is 0 stop here and are not saved, called
	 * back or queued.
	 */
	private void deliver(AudioDataPacketInfo packet) {
		AudioUtils.printLogInfo(TAG, packet.info);
		if (packet.packetInfo == 0) {
			return;
		}
		if (mRecordSaver.isFileCreated()) {
			mRecordSaver.write(AudioUtils.getCurrentDate() + " " + AudioUtils.getCurrentTime() + "\t" + packet.info + "\r\n");
			mRecordSaver.setWritedNumbers(mRecordSaver.getWritedNumbers() + 1);
		}
		// Reads the callback once into a local, so a resume() on another thread cannot swap it
		// between the null check and the call.
		CommunicateManager.DataAnalyzeCallback callback = mDataAnalyzeCallback;
		if (callback != null) {
			callback.dataAnalyze(packet);
		}
		if (mPackageQueue != null) {
			// offer does not block. When a bounded queue is full, the packet is dropped and audio
			// capture does not stall.
			mPackageQueue.offer(packet);
		}
	}

	/**
	 * 停止录音并等待线程结束
	 */
	public void release() {
		isRunning = false;
		if (getState() == State.NEW) {
			// never started: only the recorder is to be freed
			if (mAudioRecord != null) {
				mAudioRecord.release();
			}
			return;
		}
		// Skips the join when release() is called from run() itself, which would otherwise wait on
		// its own end. The wait is capped at one second, after which release() returns even if a
		// read is still blocked.
		if (Thread.currentThread() != this) {
			try {
				join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Swaps the listeners without restarting the recording; packets decoded afterwards go to the
	 * new callback.
	 */
	public void resume(Handler mHandler, CommunicateManager.DataAnalyzeCallback mDataAnalyzeCallback) {
		this.mHandler = mHandler;
		this.mDataAnalyzeCallback = mDataAnalyzeCallback;
	}
}
