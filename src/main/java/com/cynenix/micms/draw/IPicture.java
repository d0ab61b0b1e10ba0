/*
 * Base for drawing stored waveforms. It holds a WaveBody, the paint, the colours and two scale
 * factors that convert samples to pixels. The constructor derives both scales from the WaveBody's
 * gain, speed, grid size and sample rate, so the WaveBody must already have its big grid size.
 * Subclasses supply the drawing of wave, grid, labels and frame.
 */
package com.cynenix.micms.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 回放波形的绘制：一大格为5毫米，采样单位按 2.6564 微伏换算
 */
public abstract class IPicture {

	private static final double UV_PER_UNIT = 2.656399965286255;

	public Paint paint = new Paint();
	protected Context mContext;
	protected WaveBody mWaveBody;
	/** 每个采样点的横向像素 */
	public float mScaleX;
	/** 每个采样单位的纵向像素 */
	public float mScaleY;

	public int waveFormColor;
	public int gridColor;
	public int leadNameColor;
	public int roundColor;
	public int calibratorColor;
	public int gainColor;

	public IPicture(Context context, WaveBody waveBody) {
		mContext = context;
		mWaveBody = waveBody;
		// mBigGridSize defaults to 0, so a WaveBody whose grid size is not yet set gives scales of
		// 0 and a flat, zero-width trace.
		setGainScale(waveBody.getmGain());
		setmXScale(waveBody.getmSpeed());
	}

	/**
	 * @param gain 增益 mm/mV
	 */
	public void setGainScale(float gain) {
		// Pixels per sample unit: gain in mm/mV, times pixels per mm (big grid / 5), times mV per
		// unit. With gain 10 and a 50 px grid, 10 × 10 × 0.0026564 ≈ 0.266.
		mScaleY = (float) (gain * mWaveBody.getmBigGridSize() / 5 * UV_PER_UNIT / 1000);
	}

	/**
	 * @param speed 走纸速度 mm/s
	 */
	public void setmXScale(float speed) {
		// Pixels per sample: mm/s times pixels per mm, divided by samples per second. With 25
		// mm/s, a 50 px grid and 128 Hz, 25 × 10 / 128 ≈ 1.95.
		mScaleX = speed * mWaveBody.getmBigGridSize() / 5 / mWaveBody.getSampleRate();
	}

	public abstract void drawWaveForm(Canvas canvas, int drawColor);

	public abstract void drawOnemVLable(Canvas canvas, int colorInt, float mGain);

	public abstract void drawGainAndSpeed(Canvas canvas, String statusInfo, float scaleRate);

	public abstract void drawBgGrid(Canvas oldbgCanvas, int colorInt);

	protected abstract void drawRoundRect(Canvas oldbgCanvas, int drawColor);
}
