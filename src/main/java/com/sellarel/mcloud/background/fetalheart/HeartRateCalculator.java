/*
 * Turns a 176400-sample window into a heart rate in beats per minute by passing it through one
 * SpectrumAnalyzer and choosing the strongest lag. The rate found, or 100 when none is found, is
 * fed back as the gain input for the next window.
 */
package com.sellarel.mcloud.background.fetalheart;

import android.util.Log;

import java.text.DecimalFormat;
import java.util.Locale;

public class HeartRateCalculator {

	private static HeartRateCalculator instance = null;

	private SpectrumAnalyzer filter;

	private byte peakWindow = 10;

	private int decimatedRate;

	private boolean enabled = true;
	private double threshold = 0.3;

	private static String TAG = "MedAudioRecord";

	private int lowBin, highBin;

	private int minGap = 80;

	private double lastRate = 100.0;

	private HeartRateCalculator() {

		filter = new SpectrumAnalyzer();
		decimatedRate = filter.getDecimatedRate();
		lowBin = SpectrumAnalyzer.LOW_BIN;
		highBin = SpectrumAnalyzer.HIGH_BIN;

	}

	/**
	 * Index i maps to lag i + 900 at 4410 Hz, so the rate is 264600 / lag; for example, lag 1764
	 * gives 150. A peak under 0.68, or a lag under 1100 (above about 240), gives 0, including when
	 * no value is positive.
	 */
	private double peakRate(double[] freqs) {

		int maxfreq = 0;
		double maxfreqVal = 0;

		double fmax = 0;

		for (int i = 0; i < freqs.length; i++) {

			if (maxfreqVal < freqs[i]) {
				maxfreq = i;
				maxfreqVal = freqs[i];// 胎心率频率对应bin
			}

		}

		maxfreq += lowBin;

		// -------核心代码，由相关峰位置换算胎心率------------

		fmax = decimatedRate * 60.0 / maxfreq;

		Log.e(TAG, "峰点" + maxfreq + "/" + maxfreqVal);

		if (maxfreqVal < 0.68 || maxfreq < 1100) {
			fmax = 0;
		}

		return fmax;

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static HeartRateCalculator getInstance() {
		if (instance == null) {
			instance = new HeartRateCalculator();
		}

		return instance;
	}

	public double computeRate(short[] shortbuffer) {

		double fmax = 0;

		DecimalFormat df = (DecimalFormat) DecimalFormat
				.getCurrencyInstance(Locale.ENGLISH);// 设置保留位数

		df.applyPattern("0.0");

		filter.setInput(shortbuffer);

		double[] dd = filter.computeSpectrum(lastRate);

		fmax = peakRate(dd);

		// A found rate is rounded to one decimal by formatting it with pattern 0.0 and parsing it
		// back.
		if (fmax != 0) {
			fmax = Double.valueOf(df.format(fmax));
			lastRate = fmax;
		} else {
			lastRate = 100.0;
		}

		System.out.println("经过优化的频率" + fmax);

		return fmax;

	}

	@Override
	protected void finalize() throws Throwable {
		filter = null;
		super.finalize();
	}

}
