/*
 * Captures mono 16-bit microphone audio at 44100 Hz and turns it into fetal heart rate readings
 * and a waveform trace, and optionally feeds raw reads to an encoder thread that writes a file.
 * startRecording runs recordLoop on the calling thread, which cuts the stream into 0.5 s segments.
 * Each full segment is decimated for waveLoop, copied into a ring slot and queued for rateLoop.
 * rateLoop and waveLoop block on rateLock and waveLock until recordLoop signals, so each needs its
 * own thread, and both report through sendStatus to the Handler. startSaving needs audioRecord to
 * exist already, because startEncoder attaches the encoder thread to it; closeOutput ends saving.
 */
package com.sellarel.mcloud.background.fetalheart;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.buihha.audiorecorder.SimpleLame;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class FetalHeartRecorder {

	private static String LOG_TAG = "MedAudio";

	/**
	 * Kind codes that sendStatus places in arg2: 2 for a heart-rate reading, 4 for a wave trace.
	 */
	public static int MSG_RATE = 2;

	public static int MSG_WAVE = 4;

	/**
	 * Static, so every instance shares one flag; recordLoop runs while it is true and
	 * stopRecording clears it from another thread.
	 */
	private static volatile boolean recording;// 控制录音

	private static int SAMPLE_RATE = 44100;// 采样频率

	private static int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;

	private static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;// 采样音频格式

	private String filePath; // 保存的文件

	private DataInputStream inputStream = null;

	private int unusedCount = 0;

	private HeartRateCalculator calculator;

	private Handler handler;

	private AudioSession session = new AudioSession();

	/**
	 * Sizes audioBuffer at twenty times bufferSize and starts encodeThread with pcmStream as its
	 * output. It then registers that thread as audioRecord's position listener with a period of
	 * 160 frames, so audioRecord must already be non-null here.
	 */
	private void startEncoder(int sampleRate, int bufferSize) {
		audioBuffer = new com.buihha.audiorecorder.b(bufferSize * 20);

		SimpleLame.a(sampleRate, 1, sampleRate, 32);

		encodeThread = new com.buihha.audiorecorder.a(audioBuffer, pcmStream, bufferSize);
		encodeThread.start();

		audioRecord.setRecordPositionUpdateListener(encodeThread,
				encodeThread.a());
		audioRecord.setPositionNotificationPeriod(160);

		saving = true;
	}

	/**
	 * Every message carries what 200, and the caller's kind goes in arg2. The FETAL_HEART device
	 * number is packed into both halves of arg1; for example, device 3 gives (3 << 16) | 3 =
	 * 196611. The map carries the status and the detail text (a rate or a wave list).
	 */
	private void sendStatus(int what, int status, String detail) {
		Message stephr = handler.obtainMessage();
		stephr.what = 200;
		stephr.arg1 = (BFactory.getDeviceNum(DeviceType.FETAL_HEART) << 16)
				| BFactory.getDeviceNum(DeviceType.FETAL_HEART);
		stephr.arg2 = what;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", status);
		map.put("detail", detail);

		stephr.obj = map;

		handler.sendMessage(stephr);
	}

	/**
	 * Keeps every 401st sample in the shared downsample field and returns that same array. A
	 * 22050-sample segment gives 22050 / 401 = 54 points (indices 0, 401, …, 21253), which exactly
	 * fills the array sized in recordLoop.
	 */
	private short[] downSample(short samples[]) {
		for (int i = 0; i < samples.length / DECIMATE_FACTOR; i++) {
			downsample[i] = samples[i * DECIMATE_FACTOR];
		}
		return downsample;
	}

	/**
	 * Each output point is the mean of |x| over x[i..i+9], up to integer rounding, because t/10 +
	 * |x[i]| reduces to (|x[i]| + the nine following magnitudes) / 10. The output is 10 shorter
	 * than the input, so 54 wave points become 44, and x must hold at least 10 values.
	 */
	private short[] handle(short[] x) {
		int i, j;
		short[] tmp = new short[x.length - 10];
		for (i = 0; i < tmp.length; i++) {
			int t = 0;
			for (j = 1; j < 10; j++) {
				t += Math.abs(x[i + j]) - Math.abs(x[i]);
			}
			tmp[i] = (short) (t / 10 + Math.abs(x[i]));
		}
		return tmp;
	}

	/**
	 * At 44100 Hz this keeps one wave point per 401 samples, about 110 points per second.
	 */
	private static int DECIMATE_FACTOR = 401;

	/**
	 * All recorders share the HeartRateCalculator singleton, and with it its analyzer buffers and
	 * its last-rate state.
	 */
	public FetalHeartRecorder(Handler handler) {
		this.handler = handler;
		calculator = HeartRateCalculator.getInstance();
	}

	/**
	 * Blocks until recording becomes false, reassembling reads of varying size into fixed
	 * 22050-sample segments (bufferSeconds × SAMPLE_RATE). A read that overshoots a segment leaves
	 * its tail in subtemp, and that tail seeds the next segment. The cost and s variables only
	 * time each stage for the log.
	 */
	private void recordLoop() {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				CHANNEL_CONFIG, AUDIO_FORMAT);

		short[] tempBuffer = new short[bufferSize];

		// One segment; its length matches every ring slot, so the whole segment can be copied into
		// a slot.
		short[] tempArrayShort = new short[(int) (bufferSeconds * SAMPLE_RATE)];

		downsample = new short[(int) (bufferSeconds * SAMPLE_RATE / DECIMATE_FACTOR)];

		// Holds the overflow of the read that completed a segment; savedCount never exceeds one
		// read, so bufferSize is enough.
		short[] subtemp = new short[bufferSize];

		long start = System.currentTimeMillis();

		long last = System.currentTimeMillis();

		// Ring slots are allocated on each run; ringBuffers has 20 entries, matching
		// queueCapacity.
		for (int i = 0; i < queueCapacity; i++) {
			ringBuffers[i] = new short[(int) (bufferSeconds * SAMPLE_RATE)];
		}

		long totalTime = 0;
		long frequentTime = 0, cost = 0, cost1 = 0, cost2 = 0, cost4 = 0, cost5 = 0;
		int copyLocalIndex = 0;

		int savedCount = 0;
		int currSize = 0;// 当前存储数据大小

		int chunkCount = 0;// 已写入环形缓冲的片段数

		while (recording) {

			// An uninitialised recorder spins here without reading.
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {

				int recordState = audioRecord.getRecordingState();

				// A stopped recorder is restarted in the else branch instead of being read.
				if (recordState != AudioRecord.RECORDSTATE_STOPPED) {

					// Reading under the object lock and rechecking recording keeps a read from
					// overlapping the stop and release in stopRecording, which takes the same
					// lock.
					synchronized (this) {
						if (!recording) {
							break;
						}
						bytesRead = audioRecord.read(tempBuffer, 0,
								tempBuffer.length);
					}

					// A negative result is an error code (e.g. -3, ERROR_INVALID_OPERATION); that
					// read is dropped and the timing stats are left untouched.
					if (bytesRead < 0) {
						continue;
					}

					frequentTime = System.currentTimeMillis() - last;

					last = System.currentTimeMillis();

					// Timing is accumulated and logged only while saving, and only when some stage
					// took more than 10 ms.
					if (saving) {

						totalTime = totalTime + frequentTime;
						copyLocalIndex++;

						if (cost5 > 10 || cost > 10 || cost1 > 10
								|| cost2 > 10 || cost4 > 10) {
							Log.i(LOG_TAG, "record buffer = " + bytesRead
									+ " bytes, gap =" + frequentTime
									+ "ms , avg=" + totalTime * 1.f
									/ copyLocalIndex + "mslock cost=" + cost5
									+ ",save=" + cost + "," + cost1 + ","
									+ cost2 + "," + cost4);
						}
					}

					long s = -1;
					long s1 = -1;
					long s2 = -1;

					// At the start of a segment the buffer is zeroed and the previous overflow is
					// placed first, so no samples are lost at segment boundaries.
					if (currSize == 0) {

						s = System.currentTimeMillis() - last;

						Arrays.fill(tempArrayShort, (short) 0);

						if (savedCount > 0) {

							s1 = System.currentTimeMillis() - last;

							System.arraycopy(subtemp, 0, tempArrayShort, 0,
									savedCount);

							s2 = System.currentTimeMillis() - last;

							currSize += savedCount;
						}
					}

					long s3;
					long s4;
					long s5 = -1;
					long s6 = -1;

					// For example, with currSize 21000 and 2048 shorts read, savedCount = 21000 +
					// 2048 − 22050 = 998. The first 1050 shorts finish the segment and the last
					// 998 go to subtemp.
					if (bytesRead + currSize >= bufferSeconds * SAMPLE_RATE) {
						savedCount = (int) (bytesRead + currSize - bufferSeconds
								* SAMPLE_RATE);

						s3 = System.currentTimeMillis() - last;
						System.arraycopy(tempBuffer, 0, tempArrayShort,
								currSize, bytesRead - savedCount);

						s4 = System.currentTimeMillis() - last;

						currSize += bytesRead - savedCount;

						s5 = System.currentTimeMillis() - last;

						System.arraycopy(tempBuffer, bytesRead
								- savedCount, subtemp, 0, savedCount);

						s6 = System.currentTimeMillis() - last;

					} else {

						s3 = System.currentTimeMillis() - last;

						System.arraycopy(tempBuffer, 0, tempArrayShort,
								currSize, bytesRead);

						s4 = System.currentTimeMillis() - last;

						currSize += bytesRead;

						// Nothing overflowed, so the next segment starts without a carried tail.
						savedCount = 0;

					}

					cost5 = System.currentTimeMillis() - last;

					if (cost5 > 10) {
						Log.d(LOG_TAG, "recorded returned = " + bytesRead
								+ ",r =" + cost5 + ", System.arraycopycopy"
								+ " gap cost= " + s + ",new" + s1 + "," +

								s2 + "," + s3 + "," + s4 + ",new " + s5
								+ "," + s6);
					}

					// While saving, every successful read is also passed to audioBuffer in full,
					// regardless of segment boundaries.
					if (saving) {
						audioBuffer.a(tempBuffer, bytesRead);
					}

					// Segment complete: it is published to the wave loop first, then to the ring
					// and the queues.
					if (currSize >= bufferSeconds * SAMPLE_RATE) {

						long dct = System.currentTimeMillis();
						// downSample writes the downsample field, which waveLoop reads after the
						// waveLock notify.
						downsample = downSample(tempArrayShort);

						synchronized (waveLock) {
							waveReady = true;
							waveLock.notifyAll();
						}

						cost = System.currentTimeMillis() - last;

						// Copy the short integer to the array
						currentBuffer = ringBuffers[chunkCount
								% queueCapacity];

						// Slots are reused every 20 segments (chunkCount % 20), so a slot is
						// overwritten 10 s after it was filled.
						System.arraycopy(tempArrayShort, 0,
								currentBuffer, 0,
								tempArrayShort.length);

						long tmpStart = System.currentTimeMillis();

						if (saving) {
							tmpStart = System.currentTimeMillis();

							synchronized (pendingLock) {
								pendingWaves.add(currentBuffer);
								pendingLock.notifyAll();
							}

							tmpStart = System.currentTimeMillis();
						}

						cost1 = System.currentTimeMillis() - last;

						// 将新来的数据片段数据存入队列
						boolean notifyRate = false;
						// Once the queue holds queueCapacity (20) entries, new segments are not
						// queued, so a slow rate loop causes newer segments to be dropped instead
						// of the queue growing.
						synchronized (bufferQueue) {
							try {

								if (bufferQueue.size() < queueCapacity) {
									bufferQueue.add(currentBuffer);
								}

							} catch (Exception e) {

								bufferQueue.clear();
								e.printStackTrace();
								break;
							}

							cost2 = System.currentTimeMillis() - dct;

							// The rate loop is woken only once at least minQueued (8) segments, 4
							// s of audio, are waiting.
							notifyRate = bufferQueue.size() >= minQueued;

							cost4 = System.currentTimeMillis() - dct;
						}

						if (notifyRate) {
							synchronized (rateLock) {
								rateReady = true;
								rateLock.notifyAll();
							}
						}

						chunkCount++;

						// Resetting currSize makes the next read begin a new segment, headed by
						// the saved tail.
						currSize = 0;
					} else {
						// -1 marks that no segment finished on this read, which keeps these values
						// under the 10 ms log threshold.
						cost = -1;
						cost1 = -1;
						cost2 = -1;
						cost4 = -1;
					}

				} else {

					// A stopped recorder is started again under the same lock as the reads, unless
					// stopRecording has already cleared recording.
					synchronized (this) {
						if (!recording) {
							break;
						} else {
							audioRecord.startRecording();
						}
					}

				}
			}

		}

		long end = System.currentTimeMillis();
		Log.i(LOG_TAG, "record total len" + (end - start) + "ms,times ="
				+ copyLocalIndex + ",writing =" + writing);

	}

	private int writing = 0;

	/**
	 * 创建录音对象
	 */
	private void createAudioRecord() {

		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				CHANNEL_CONFIG, AUDIO_FORMAT);

		// On ERROR_BAD_VALUE only a warning is logged and audioRecord stays null.
		if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
			Log.i(LOG_TAG, "bufferSize:" + bufferSize);

			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);
		} else {
			Log.w(LOG_TAG,
					"Incorrect buffer size. Continue sweeping Sampling Rate...");
		}
	}

	/**
	 * Concatenates the eight oldest queued segments into 8 × 22050 = 176400 samples, which equals
	 * SpectrumAnalyzer's BUFFER_LEN. It then removes only the four oldest, so consecutive 4 s
	 * windows overlap by 2 s and a new rate comes every 2 s of audio. It returns null when fewer
	 * than minQueued segments are waiting.
	 */
	private short[] getQueuedFreq() {
		synchronized (bufferQueue) {

			int size = bufferQueue.size();

			if (size >= minQueued) {

				short[] samples = null;

				short[] shortsInputBuffer = null;

				byte index = 0;

				for (; index < minQueued; index++) {

					try {

						shortsInputBuffer = bufferQueue.get(index);

						if (index == 0) {
							samples = new short[shortsInputBuffer.length
									* minQueued];
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					Log.e(LOG_TAG, "出列" + shortsInputBuffer[0] + "/"
							+ shortsInputBuffer[1]);

					System.arraycopy(shortsInputBuffer, 0, samples,
							index * shortsInputBuffer.length,
							shortsInputBuffer.length);
				}

				bufferQueue.remove(0);
				bufferQueue.remove(0);
				bufferQueue.remove(0);
				bufferQueue.remove(0);

				return samples;

			}
		}
		return null;
	}

	/**
	 * Blocks the calling thread for the whole recording because recordLoop runs inline. It returns
	 * false at once if a recording is already under way, and true after the loop ends and the
	 * smoothing state has been reset.
	 */
	public boolean startRecording() {

		if (recording) {
			return false;
		}

		if (audioRecord == null) {
			createAudioRecord();
		}

		// Clearing drops segments left from an earlier run, which would otherwise enter the first
		// rate window.
		bufferQueue.clear();

		recording = true;

		recordLoop();

		resetState();

		return true;

	}

	/**
	 * Clears the flag and gives recordLoop 50 ms to notice it. It then releases and nulls the
	 * recorder under the object lock so that no read runs at the same time; the next
	 * startRecording creates a new recorder. Pending MSG_WAVE and MSG_RATE messages are removed
	 * from the handler.
	 */
	public void stopRecording() {

		if (audioRecord != null) {

			recording = false;

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}

			synchronized (this) {
				if (audioRecord.getState() == AudioRecord.RECORDSTATE_RECORDING) {
					audioRecord.stop();
				}
				audioRecord.release();

				audioRecord = null;
			}

		}

		if (handler != null) {
			handler.removeMessages(MSG_WAVE);
			handler.removeMessages(MSG_RATE);
		}

	}

	private byte queueCapacity = 20;// 缓冲队列长度，为4的倍数

	/**
	 * Holds references to ring slots waiting for the rate loop; access is guarded by the list's
	 * own monitor.
	 */
	private ArrayList<short[]> bufferQueue = new ArrayList<short[]>(
			queueCapacity);

	/**
	 * Segment length in seconds: 0.5 × 44100 = 22050 samples per segment.
	 */
	private double bufferSeconds = 0.5;

	/**
	 * Count of shorts returned by the last read, or a negative error code.
	 */
	private int bytesRead = 0;

	private short[][] ringBuffers = new short[20][];

	private AudioRecord audioRecord;

	private com.buihha.audiorecorder.b audioBuffer;

	private com.buihha.audiorecorder.a encodeThread;

	private short[] downsample;

	/**
	 * Segments per rate window: 8 × 0.5 s = 4 s.
	 */
	private byte minQueued = 8;

	private byte groupSize = 4;

	private FileOutputStream pcmStream;

	private DataOutputStream dataStream;

	private String outputPath;

	private short[] currentBuffer;

	/**
	 * Appends /sellarel/media to the string from c.a(), creating the folders if absent. The file
	 * name is a fixed prefix, the current local time in the pattern yyyy年MM月dd日HH-mm-ss, and .mp3.
	 * The result is also stored in outputPath.
	 */
	public String createOutputPath() {

		String folder = com.buihha.audiorecorder.c.a() + "/sellarel/media";

		File audioFolder = new File(folder);

		if (!audioFolder.exists()) {
			audioFolder.mkdirs();
		}

		outputPath = folder + "/心云胎心";

		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日HH-mm-ss");
		outputPath = outputPath + df.format(new Date());

		outputPath += ".mp3";

		return outputPath;
	}

	/**
	 * Clears saving first so recordLoop stops handing reads to audioBuffer. It then sends message
	 * 1 to encodeThread.a(), waits for the encoder thread to end, and closes pcmStream and then
	 * dataStream. If no encoder was started, it returns before closing anything.
	 */
	public void closeOutput() {

		saving = false;

		if (encodeThread == null) {
			return;
		}

		try {

			Message.obtain(encodeThread.a(), 1).sendToTarget();

			try {

				Log.d(LOG_TAG, "waiting for encoding thread");

				encodeThread.join();

				Log.d(LOG_TAG, "done encoding thread");

			} catch (InterruptedException inter) {
				Log.d(LOG_TAG, "Faile to join encode thread");
			}

		} finally {

			if (pcmStream != null) {
				try {
					pcmStream.close();
					pcmStream = null;
				} catch (IOException e) {

					e.printStackTrace();
				}

			}

		}

		try {
			if (dataStream != null) {
				dataStream.close();
				dataStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Volatile because recordLoop reads it while startSaving and closeOutput change it from other
	 * threads.
	 */
	private volatile boolean saving = false;

	/**
	 * An existing file at the path is deleted and recreated. Open errors are printed, and the
	 * encoder is then not started.
	 */
	public void startSaving(String path) {

		// startEncoder registers a listener on audioRecord, so this must run after startRecording
		// has created the recorder.
		filePath = path;

		outputPath = path;

		try {

			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}

			pcmStream = new FileOutputStream(file);

			dataStream = new DataOutputStream(new BufferedOutputStream(
					pcmStream));

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The encoder gets four times the minimum buffer size, and its audioBuffer holds twenty
		// times that.
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				CHANNEL_CONFIG, AUDIO_FORMAT)
				* 4;

		startEncoder(SAMPLE_RATE, bufferSize);

		saving = true;

	}

	/**
	 * 心率计算
	 */

	private volatile boolean rateRunning = false;
	/**
	 * Set by recordLoop under rateLock and cleared by rateLoop after each reading.
	 */
	private boolean rateReady = false;

	private Object rateLock = new Object(); // 等待有数据进行计算的锁

	/**
	 * Blocks the calling thread. Each time recordLoop signals rateLock, it takes one 4 s window,
	 * computes and smooths the rate, and sends it as MSG_RATE with status 0. Interrupts are logged
	 * and waiting resumes. stopRateLoop only clears the flag, so a waiting loop exits only after
	 * it is woken again and finishes that pass.
	 */
	public void rateLoop() {

		rateRunning = true;

		while (rateRunning) {

			short[] shortBuffer = null;

			synchronized (rateLock) {

				while (!rateReady) {
					try {
						rateLock.wait();

					} catch (InterruptedException e) {

						Log.d(LOG_TAG, "stopAudioProcessingToGetFreq");

					}
				}

				shortBuffer = getQueuedFreq();

			}

			// Null means fewer than eight segments were queued; rateReady stays true, so the loop
			// tries again at once.
			if (shortBuffer == null) {
				continue;
			}

			double freq = calculator.computeRate(shortBuffer);

			freq = smoothRate(freq);

			Log.d(LOG_TAG, "recorded returned = after getFreq");

			sendStatus(MSG_RATE, 0, Double.toString(freq));

			rateReady = false;

			Log.d(LOG_TAG, "getFreq");

			Log.d(LOG_TAG, "recorded returned =  after sendMessage");

		}
	}

	/**
	 * Zeroes the history used by smoothRate, so a new recording does not inherit the last stable
	 * rate.
	 */
	public void resetState() {

		tolerance = 0;
		stableCount = 0;
		lastStable = 0;
		result = 0;
		lastValue = 0;
		difference = 0;
		zeroCount = 0;

	}

	public void stopRateLoop() {
		rateRunning = false;
	}

	/**
	 * wave
	 */

	private volatile boolean waveRunning = false;
	private boolean waveReady = false;

	private Object waveLock = new Object();

	/**
	 * Blocks the calling thread. On each waveLock signal it smooths the latest downsample array
	 * with handle and sends it as text via MSG_WAVE, holding waveLock throughout. Like rateLoop,
	 * it checks waveRunning only after being woken.
	 */
	public void waveLoop() {

		waveRunning = true;

		while (waveRunning) {

			synchronized (waveLock) {

				while (!waveReady) {
					try {
						waveLock.wait();

					} catch (InterruptedException e) {

						Log.d(LOG_TAG, "stopAudioWaveDataGetting");

					}
				}

				short[] copyFreq = handle(downsample);

				sendStatus(MSG_WAVE, 0, Arrays.toString(copyFreq));

				waveReady = false;

			}

		}

	}

	public void stopWaveLoop() {
		waveRunning = false;
	}

	private Object pendingLock = new Object();

	private ArrayList<short[]> pendingWaves = new ArrayList<short[]>(10);// 缓存

	/**
	 * State for smoothRate: lastStable is the value reported while readings are rejected, and
	 * lastValue is the previous raw input. stableCount and zeroCount count runs of agreeing
	 * readings and of zeros.
	 */
	public double tolerance = 0.0;

	public int stableCount = 0;

	public double lastStable = 0.0;

	public double result = 0.0;

	public double lastValue = 0.0;

	public double difference = 0.0;

	public int zeroCount = 0;

	/**
	 * Readings from 110 to 160 are accepted at once. A zero is masked by lastStable for the first
	 * two in a row and passed through from the third. Any other value is accepted only on the
	 * third consecutive reading within 10% of the previous raw value. For example, after an
	 * accepted 150: 170 (over 15 away) returns 150, then 172 and 175 return 150, and 178 is
	 * returned and becomes lastStable. After a zero the tolerance is 0, so the next out-of-range
	 * reading is always rejected.
	 */
	public double smoothRate(double rate) {

		double resultRate;

		if (rate >= 110 && rate <= 160) {
			lastStable = rate;
			resultRate = rate;
			lastValue = rate;
			result = rate;
			stableCount = 0;
			zeroCount = 0;

		} else {

			if (rate == 0) {
				zeroCount++;

				if (zeroCount <= 2) {
					resultRate = lastStable;
					result = lastStable;
				} else {
					resultRate = rate;
					result = rate;
				}
				lastValue = rate;
				stableCount = 0;

			} else {
				difference = Math.abs(rate - lastValue);
				tolerance = lastValue * 0.1;

				if (difference > tolerance) {
					resultRate = lastStable;
					result = lastStable;
					stableCount = 0;

				} else {
					stableCount++;

					if (stableCount <= 2) {
						resultRate = lastStable;
						result = lastStable;
					} else {
						resultRate = rate;
						lastStable = rate;
						result = rate;
					}
				}

				lastValue = rate;
				zeroCount = 0;
			}
		}

		System.out.print("fetal heart= " + rate + "\t=>" + resultRate + "\n");

		return resultRate;
	}

	@Override
	protected void finalize() throws Throwable {
		calculator = null;
		super.finalize();
	}

}
