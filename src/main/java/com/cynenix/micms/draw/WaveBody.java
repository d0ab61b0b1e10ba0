/*
 * Mutable parameter set for one stored-waveform screen, read by IPicture to compute its scales and
 * to find the samples and drawing area. It has no logic. Defaults of 128 Hz, 25 mm/s and 10 mm/mV
 * apply until set; the big grid size stays 0 until set.
 */
package com.cynenix.micms.draw;

import android.graphics.Rect;

/**
 * 回放波形的参数与当前一屏的数据
 */
public class WaveBody {

	/**
	 * The array is held by reference, so the caller and the picture share one buffer.
	 */
	private short[] waveDataLists;
	private float startXPos;
	private int startYPos;
	/**
	 * Pixels per big grid square; the 5 mm per square is assumed by IPicture's scale formulas.
	 */
	private float mBigGridSize;
	private Rect waveRect;
	/**
	 * IPicture divides by this value, so it must not be 0.
	 */
	private int sampleRate = 128;
	private int sampleTime;
	private float mSpeed = 25;
	private float mGain = 10;

	public short[] getWaveDataLists() {
		return waveDataLists;
	}

	public void setWaveDataLists(short[] waveDataLists) {
		this.waveDataLists = waveDataLists;
	}

	public float getStartXPos() {
		return startXPos;
	}

	public void setStartXPos(float startXPos) {
		this.startXPos = startXPos;
	}

	public int getStartYPos() {
		return startYPos;
	}

	public void setStartYPos(int startYPos) {
		this.startYPos = startYPos;
	}

	public float getmBigGridSize() {
		return mBigGridSize;
	}

	public void setmBigGridSize(float mBigGridSize) {
		this.mBigGridSize = mBigGridSize;
	}

	public Rect getWaveRect() {
		return waveRect;
	}

	public void setWaveRect(Rect waveRect) {
		this.waveRect = waveRect;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	/**
	 * 波形总点数
	 */
	public void setSampleTime(int sampleTime) {
		this.sampleTime = sampleTime;
	}

	public float getmSpeed() {
		return mSpeed;
	}

	public void setmSpeed(float mSpeed) {
		this.mSpeed = mSpeed;
	}

	public float getmGain() {
		return mGain;
	}

	public void setmGain(float mGain) {
		this.mGain = mGain;
	}
}
