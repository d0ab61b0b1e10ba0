/*
 * Draws a single-lead trace onto a SurfaceHolder in strips, plus speed/gain text and a 1 mV pulse
 * on a background canvas, all inside the inherited mWaveArea rectangle. calculatePos maps a column
 * index and a vertical offset to a pixel whose zero line is the area's vertical centre, and
 * drawECGWave repaints only the strip that new segments cover.
 */
package com.cynenix.micms.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class WaveDraw extends UDrawMode {
	private final int LEAD_NUM = 1;

	public WaveDraw(Rect rect) {
		super(rect);
	}

	@Override
	public Point calculatePos(int index, float pos) {
		Point po = new Point();
		po.x = mWaveArea.left + index;
		// Index 0 is the area's left edge; pos is added to the centre line, so positive values go
		// down.
		po.y = (int) (mWaveArea.top + mWaveArea.height()/2+ pos);
		return po;
	}
	
	@Override
	public void drawECGWave(int ind, float[] pts,SurfaceHolder holder,Bitmap oldbg,Paint paint) {
		// pts的数组长度是1导联的
		int height = mWaveArea.height();
		Rect rect = new Rect();
		rect.left = mWaveArea.left + ind;
		// One pixel per segment plus 16 px: 40 floats are 10 segments, a 26 px strip.
		rect.right = rect.left + pts.length/(4 * LEAD_NUM) + 16;
		rect.top = mWaveArea.top;
		rect.bottom = rect.top + height;
		Canvas oneCanvas = holder.lockCanvas(rect);
		// lockCanvas returns null when the surface is not ready, and the strip is then skipped.
		// The strip is cleared and the background redrawn before the lines, so the old trace under
		// it is erased.
		if (oneCanvas != null) {
			oneCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			oneCanvas.drawBitmap(oldbg, new Matrix(), null);
			oneCanvas.drawLines(pts, paint);
			holder.unlockCanvasAndPost(oneCanvas);
		}
	}
	
	@Override
	public void drawGainAndSpeed(Canvas oldCanvas, int waveColor, String str,
			float scaleRate) {
		Paint leadPaint = new Paint();
		leadPaint.setStrokeWidth(3);
		leadPaint.setTextSize(12 * scaleRate);
		leadPaint.setColor(waveColor);

		int datelen = (int) leadPaint.measureText(str);
		Rect bounds = new Rect();// 矩形
		leadPaint.getTextBounds(str, 0, 1, bounds);
		// Text is right-aligned 18 px inside the area, baseline one first-character height below
		// the top.
		oldCanvas.drawText(str, mWaveArea.right - datelen - 18,
				mWaveArea.top + bounds.height(), leadPaint);
	}

	@Override
	public void drawOnemVLable(Canvas oldCanvas, int waveColor,
			float smallGridWidth, float mGain) {
		Point p  = calculatePos(0, 0);
		Paint paint = new Paint();
		paint.setColor(waveColor);
		paint.setStrokeWidth(3);
		
		float[] pts = new float[20];
		
		// The loop body runs once. The pulse, from x 0 on the centre line, rises gain small
		// squares, is two squares wide on top and has one-square legs.
		for(int i = 6;i < 7;i++){
			pts[0] = 0;
			pts[1] = (float)p.y;
			pts[2] = pts[0] + smallGridWidth;
			pts[3] = pts[1];
			pts[4] = pts[2];
			pts[5] = pts[3];
			pts[6] = pts[4];
			pts[7] = pts[5] - smallGridWidth * mGain;
			pts[8] = pts[6];
			pts[9] = pts[7];
			pts[10] = pts[8] + 2 * smallGridWidth;
			pts[11] = pts[9];
			pts[12] = pts[10];
			pts[13] = pts[11];
			pts[14] = pts[12];
			pts[15] = pts[13] + smallGridWidth * mGain;
			pts[16] = pts[14];
			pts[17] = pts[15];
			pts[18] = pts[16] + smallGridWidth;
			pts[19] = pts[17];

			oldCanvas.drawLines(pts, paint);
		}
		
	}
	
	@Override
	public int getMinLeadLen() {
		// A single lead needs the full area width.
		return mWaveArea.width();
	}

	@Override
	public int getLeadNum() {
		return LEAD_NUM;
	}

}
