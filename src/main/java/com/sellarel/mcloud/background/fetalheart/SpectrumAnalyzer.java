/*
 * Converts a raw 44100 Hz window into normalized correlation values over lags 900 to 8819 of a
 * 4410 Hz signal. setInput removes a mid-level offset and keeps the middle values of each sorted
 * 10-sample block. It then replaces each point with an 80-point mean of magnitudes and correlates
 * the first 16384 points. computeSpectrum scales the stored result using a gain derived from the
 * previous rate. setInput must come first, since computeSpectrum reads spectrum and the fftSize
 * set by autocorrelate; the reused working arrays are overwritten on each call.
 */
package com.sellarel.mcloud.background.fetalheart;

import com.sellarel.mcloud.background.abHelper.Decode;

import java.util.Arrays;

public class SpectrumAnalyzer {

	private int fftSize;

	static String LOG_TAG = "MedAudioRecord";

	public static int SAMPLE_RATE = 44100;// 采样频率

	/**
	 * Four seconds at 44100 Hz, 176400 samples; inputs of exactly this length reuse the
	 * preallocated arrays.
	 */
	private static final int BUFFER_LEN = SpectrumAnalyzer.SAMPLE_RATE * 4;

	// 胎心率主频范围
	public static int LOW_BIN = 900;

	/**
	 * With DECIMATED_RATE 4410, lag L means 264600 / L beats per minute, so LOW_BIN to HIGH_BIN −
	 * 1 spans about 294 down to 30.
	 */
	public static int HIGH_BIN = 8820;

	private static int DECIMATED_RATE = SAMPLE_RATE / 10;

	/**
	 * 44100 / 4410 = 10 input samples per decimated point.
	 */
	private static int DECIMATION = SAMPLE_RATE / DECIMATED_RATE;

	private double decimated[] = new double[BUFFER_LEN / DECIMATION];

	/**
	 * 80 shorter than decimated because the 80-point smoothing leaves the last 80 points
	 * unprocessed: 17640 − 80 = 17560.
	 */
	private double trimmed[] = new double[BUFFER_LEN / DECIMATION - 80];

	private double sortBuffer[] = new double[BUFFER_LEN];

	// Translated working arrays

	private double trimmedTranslated[] = new double[(BUFFER_LEN / DECIMATION - 80) * 2];

	private double correlation[] = new double[HIGH_BIN - LOW_BIN];

	// FFT input and outputs

	private static int FFT_SIZE = 16384;

	/**
	 * Twice FFT_SIZE; only the first half is filled, so the second half stays zero as padding.
	 */
	private double fftInput[] = new double[FFT_SIZE * 2];

	public SpectrumAnalyzer() {
	}

	/**
	 * Only the first FFT_SIZE (16384) trimmed points are used. Lags LOW_BIN..HIGH_BIN-1 are kept
	 * and divided by the zero-lag correlation value when it is positive.
	 */
	private double[] autocorrelate(double trimmed[])

	{

		double[] reserve = null;

		// The cached correlation array is reused unless LOW_BIN or HIGH_BIN changed after
		// construction, since both are mutable statics.
		if (HIGH_BIN - LOW_BIN == this.correlation.length) {
			reserve = this.correlation;
		} else {
			reserve = new double[HIGH_BIN - LOW_BIN];
		}

		fftSize = FFT_SIZE;

		Arrays.fill(fftInput, 0);

		// 计算正半轴的相关函数

		int i = 0;

		for (; i < fftSize; i++) {
			fftInput[i] = trimmed[i];// 原序列自身相关,
		}

		double[] tt = Decode.biasedXcorr(fftInput, fftInput);

		System.arraycopy(tt, LOW_BIN, reserve, 0, reserve.length);

		if (tt[0] > 0) {

			double max = tt[0];
			for (i = 0; i < reserve.length; i++) {

				// 相关函数归一化
				reserve[i] = reserve[i] / max;

			}

		}
		else {
			System.out.println("归一化失败");
		}

		return reserve;

	}

	/**
	 * 根据实时最大频率确定过滤范围
	 * 
	 **/

	private double gain;

	/**
	 * A zero rate keeps the previous gain. Above 60 the formula applies with count 16384; for
	 * example, a rate of 100 gives about 0.30. A rate of 60 or below gives 1, and the result is
	 * clamped to 0..1.
	 */
	private void updateGain(double freqMax) {

		int count = fftSize;

		if (freqMax == 0) {

			return;

		} else if (freqMax > 60) {
			gain = (0.85 * (count * freqMax * (count * freqMax - 60
					* DECIMATED_RATE)) + count
					* freqMax
					* (120 * DECIMATED_RATE - count * freqMax))
					/ ((21 * 2 * count * freqMax * DECIMATED_RATE) + 1080.0000000000002
							* DECIMATED_RATE * DECIMATED_RATE);

		} else {

			gain = 1;

		}

		if (gain > 1) {
			gain = 1;
		} else if (gain < 0) {
			gain = 0;
		}
		System.out.println("控制参数： " + gain);
	}

	/**
	 * Modifies inputBuffer in place through the offset subtraction and the block sorting.
	 */
	private double[] preprocess(short[] inputBuffer) {

		double[] resizedDecimated;
		if (inputBuffer.length == BUFFER_LEN) {
			resizedDecimated = decimated;
		} else {
			resizedDecimated = new double[inputBuffer.length / DECIMATION];
		}

		double[] resized;
		if (inputBuffer.length == BUFFER_LEN) {
			resized = trimmed;
		} else {
			resized = new double[inputBuffer.length / DECIMATION - 80];
		}

		double[] resizedSort;
		if (inputBuffer.length == BUFFER_LEN) {
			resizedSort = sortBuffer;
		} else {
			resizedSort = new double[inputBuffer.length];
		}

		for (int i = 0; i < inputBuffer.length; i++) {
			resizedSort[i] = inputBuffer[i];
		}

		double s1_mid;

		// 取某一区域的平均值，用作中值
		int end = (int) (resizedSort.length * 0.4);
		int start = (int) (resizedSort.length * 0.6);

		// Sort 排序（适用于传统数组）
		Arrays.sort(resizedSort, 0, resizedSort.length - 1);

		// The offset is the sum of the sorted values from the 40% to the 60% position, divided by
		// their count plus one; for 176400 samples that is positions 70560 to 105839, divided by
		// 35281.
		double sum = 0;
		for (int i = end; i < start; i++) {
			sum += resizedSort[i];
		}

		s1_mid = sum / (start - end + 1);

		for (int i = 0; i < inputBuffer.length; i++) {
			inputBuffer[i] = (short) (inputBuffer[i] - s1_mid);
		}

		// 中值法10个取中间值，去噪
		for (int i = 0; i < inputBuffer.length / DECIMATION; i++) {
			Arrays.sort(inputBuffer, i * DECIMATION, DECIMATION * (i + 1) - 1);
		}

		// With DECIMATION 10, the even branch averages sorted positions 4 and 5 of each block,
		// truncated to a short.
		if (DECIMATION % 2 == 0) {
			int i1 = DECIMATION / 2 - 1, i2 = DECIMATION / 2;
			for (int i = 0; i < inputBuffer.length / (DECIMATION); i++) {
				resizedDecimated[i] = (short) ((inputBuffer[i * (DECIMATION) + i1] + inputBuffer[i
						* (DECIMATION) + i2]) / 2);
			}

		} else {

			int i1 = DECIMATION / 2;
			for (int i = 0; i < inputBuffer.length / (DECIMATION); i++) {
				resizedDecimated[i] = inputBuffer[i * (DECIMATION) + i1];
			}
		}

		// 去除基线漂移
		int length = resizedDecimated.length - 80;
		double dd;
		// Each point becomes the mean of |value| over itself and the next 79 points, since dd/80 +
		// |r[i]| reduces to that. Updating in ascending order is sound because only later points,
		// which still hold their original values, are read.
		for (int i = 0; i < length; i++) {
			dd = 0;
			for (int j = 0; j < 80; j++) {
				dd += (Math.abs(resizedDecimated[i + j]) - Math
						.abs(resizedDecimated[i]));
			}
			resizedDecimated[i] = dd / 80.0
					+ Math.abs(resizedDecimated[i]);
		}

		System.arraycopy(resizedDecimated, 0, resized, 0, resized.length);

		return resized;

	}

	// Methods for updating internal buffers

	public int getDecimatedRate() {

		// Recomputes the shared static field: 44100 / 10 = 4410.
		DECIMATED_RATE = SAMPLE_RATE / DECIMATION;

		return DECIMATED_RATE;
	}

	public void setInput(short[] tempBuffer) {

		if (tempBuffer == null)
			return;

		double[] input = preprocess(tempBuffer);// short to double

		spectrum = autocorrelate(input);

	}

	private double[] spectrum;

	/**
	 * Scales each lag L = LOW_BIN + i in place by fftSize / (fftSize − gain × L), which boosts
	 * longer lags; for example, gain 0.3 at lag 1764 multiplies by about 1.033.
	 */
	public double[] computeSpectrum(double argus) {

		updateGain(argus);

		for (int i = 0; i < spectrum.length; i++) {

			spectrum[i] = spectrum[i] * fftSize / (fftSize - gain * (LOW_BIN + i));

		}

		return spectrum;

	}

	@Override
	protected void finalize() throws Throwable {
		this.decimated = null;
		this.trimmed = null;
		this.sortBuffer = null;
		this.trimmedTranslated = null;
		this.correlation = null;
		this.fftInput = null;
		super.finalize();
	}

}
