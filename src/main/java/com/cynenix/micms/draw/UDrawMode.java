/*
 * Base for live-waveform layouts. A subclass holds the wave area rectangle, maps a sample column
 * and a vertical offset to a screen point, and draws the trace and its labels onto a SurfaceHolder
 * over a saved background bitmap. It also reports how many leads it shows and the shortest lead
 * length it needs.
 */
package com.cynenix.micms.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
 * 实时波形的绘制方式：波形区域内的坐标换算与绘制
 */
public abstract class UDrawMode {

	/**
	 * The rectangle passed in is kept by reference, so later changes to it move the drawing area.
	 */
	protected Rect mWaveArea;

	public UDrawMode(Rect rect) {
		mWaveArea = rect;
	}

	/**
	 * 第index列、纵向偏移pos（像素）的点
	 */
	public abstract Point calculatePos(int index, float pos);

	public abstract void drawECGWave(int ind, float[] pts, SurfaceHolder holder, Bitmap oldbg, Paint paint);

	public abstract void drawGainAndSpeed(Canvas oldCanvas, int waveColor, String str, float scaleRate);

	public abstract void drawOnemVLable(Canvas oldCanvas, int waveColor, float smallGridWidth, float mGain);

	public abstract int getMinLeadLen();

	public abstract int getLeadNum();
}
