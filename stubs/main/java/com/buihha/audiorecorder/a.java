package com.buihha.audiorecorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the mp3 recorder library's encoding thread: it encodes what the ring buffer holds
 * into the file on each record position notification of the AudioRecord, and on message 1 to its
 * handler encodes the rest, flushes the encoder and ends.
 */
public class a extends Thread implements AudioRecord.OnRecordPositionUpdateListener {

	private final b buffer;
	private final FileOutputStream out;
	private final short[] samples;
	private final byte[] mp3;
	private final CountDownLatch started = new CountDownLatch(1);
	private Handler handler;

	public a(b buffer, FileOutputStream out, int bufferSize) {
		this.buffer = buffer;
		this.out = out;
		this.samples = new short[bufferSize];
		this.mp3 = new byte[(int) (7200 + bufferSize * 2 * 1.25)];
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					while (encodeOnce() > 0) {
					}
					write(SimpleLame.flush(mp3));
					SimpleLame.close();
					Looper.myLooper().quit();
				}
			}
		};
		started.countDown();
		Looper.loop();
	}

	/** The handler of this thread (message 1 ends the encoding). */
	public Handler a() {
		try {
			started.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return handler;
	}

	private int encodeOnce() {
		int n = buffer.read(samples, samples.length);
		if (n > 0) {
			write(SimpleLame.encode(samples, n, mp3));
		}
		return n;
	}

	private void write(int length) {
		if (out == null || length <= 0) {
			return;
		}
		try {
			out.write(mp3, 0, length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMarkerReached(AudioRecord recorder) {
	}

	@Override
	public void onPeriodicNotification(AudioRecord recorder) {
		encodeOnce();
	}
}
