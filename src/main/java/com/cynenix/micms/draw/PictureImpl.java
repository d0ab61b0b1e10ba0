/*
 * Draws the parts of the ECG display onto a caller's Canvas: background grid, border, 1 mV
 * calibration pulse, speed and gain text, and the trace itself. All geometry comes from the shared
 * WaveBody (grid size, wave rectangle, trace start point and sample slice), and horizontal and
 * vertical scale come from the inherited mScaleX and mScaleY. drawWaveForm, drawBgGrid and
 * drawRoundRect reset and reuse the inherited paint, so each sets its own colour, width and style.
 */
package com.cynenix.micms.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;

import com.cynenix.micms.R;
import com.cynenix.micms.utils.MathUtil;

public class PictureImpl extends IPicture {

	public PictureImpl(Context context, WaveBody waveBody){
		super(context, waveBody);
	}
	
	@Override
	public void drawWaveForm(Canvas canvas, int drawColor) {
		paint.reset();
		paint.setColor(drawColor);
		paint.setAntiAlias(true);
		
		paint.setStrokeWidth(3f);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStyle(Paint.Style.STROKE);

		
		// A null or empty slice leaves the canvas untouched.
		short[] waveArray = mWaveBody.getWaveDataLists();
		float left = mWaveBody.getStartXPos();// 必须是数组的起点,即startTime=0
		int top = mWaveBody.getStartYPos();
		if(waveArray == null || waveArray.length <= 0){
			return ;
		}
		
		float mMillisVolt2dotDrawPosRatio = (float)2.656399965286255;
		// Samples are rescaled before plotting; x advances mScaleX px per sample, and y is
		// subtracted from the baseline because canvas y grows downward.
		waveArray = MathUtil.convertData(waveArray, mMillisVolt2dotDrawPosRatio);
		
		// 相邻两点组成一条线段
		int totalArrayCount = (waveArray.length - 1)*4 ;
		float[] drawPlotsTotal = new float[totalArrayCount];
		int index = 0;
		for(int i = 1; i <  waveArray.length; i++) {
			drawPlotsTotal[index * 4] = left + mScaleX * (i - 1);
			drawPlotsTotal[index * 4 + 1] = top - mScaleY * waveArray[i - 1];
			drawPlotsTotal[index * 4 + 2]= left + mScaleX * (i);
			drawPlotsTotal[index * 4 + 3] = top - mScaleY * waveArray[i];
			index ++;
			
		}
		
		// index ends at length − 1, so this copy holds every segment.
		float sums[] =  new float[index *4];
		System.arraycopy(drawPlotsTotal, 0, sums, 0, index *4 );
		canvas.drawLines(sums, paint);
	}

	@Override
	public void drawOnemVLable(Canvas canvas, int colorInt, float mGain) {
		float mBigGrid = mWaveBody.getmBigGridSize();
		// The pulse has three steps of a third of a square, one square wide in all; its height is
		// gain/5 squares, so gain 10 on 50 px squares gives 100 px.
		float width = mBigGrid/3;
		float height = mBigGrid * mGain / 5;
		
		Point point = new Point();
		point.x = mWaveBody.getWaveRect().left;
		point.y = mWaveBody.getStartYPos();
		//some times, we do not want the point to out of size, i.e. on the bottom of the other window, 
		if(point.y - height - mWaveBody.getWaveRect().top <0.0001){
			point.y = (int)(mWaveBody.getWaveRect().top + height);
		}
		Paint paint = new Paint();
		paint.setColor(colorInt);
		paint.setStrokeWidth(3f);
		float[] pts = new float[20];
		
		// Five segments, starting at x 0: baseline, rise, top, fall, baseline.
		pts[0] = 0;
		pts[1] = point.y;
		pts[2] = pts[0] + width;
		pts[3] = pts[1];
		pts[4] = pts[2];
		pts[5] = pts[3];
		pts[6] = pts[4];
		pts[7] = pts[5] - height;
		pts[8] = pts[6];
		pts[9] = pts[7];
		pts[10] = pts[8] + width;
		pts[11] = pts[9];
		pts[12] = pts[10];
		pts[13] = pts[11];
		pts[14] = pts[12];
		pts[15] = pts[13] + height;
		pts[16] = pts[14];
		pts[17] = pts[15];
		pts[18] = pts[16] + width;
		pts[19] = pts[17];		

		canvas.drawLines(pts, paint);
		
	}

	@Override
	public void drawGainAndSpeed(Canvas canvas, String statusInfo, float scaleRate) {
		Paint fontPaint = new Paint();
		fontPaint.setStrokeWidth(3);
		// Text is right-aligned 10 px inside the wave area, its baseline one first-character
		// height below the top.
		fontPaint.setTextSize(13 * scaleRate);
		
		fontPaint.setColor(ContextCompat.getColor(mContext, R.color.wave_color));
				
		int datelen = (int) fontPaint.measureText(statusInfo);
		 Rect bounds = new Rect();// 矩形
		 fontPaint.getTextBounds(statusInfo, 0, 1, bounds);  
		canvas.drawText(statusInfo, mWaveBody.getWaveRect().right - 
				datelen - 10 , mWaveBody.getWaveRect().top+bounds.height(), fontPaint);
	}

	@Override
	public void drawBgGrid(Canvas oldbgCanvas, int colorInt) {
		paint.reset();
		paint.setColor(colorInt);
		paint.setStrokeWidth(1.2f);
		
		float mBigGrid = mWaveBody.getmBigGridSize();
		Rect rect = new Rect(mWaveBody.getWaveRect().left, 
				mWaveBody.getWaveRect().top, mWaveBody.getWaveRect().right, 
				mWaveBody.getWaveRect().bottom);
		
		// Below 20 px a square is drawn as dots only: along each big-grid row and column, spaced
		// mScaleX px.
		if(mBigGrid < 20){//当大格小于一定范围以后
			for (float y = rect.top; y < rect.bottom; y += mBigGrid) {
				for (float x = rect.left + mScaleX; x < rect.right; x += mScaleX) {
					oldbgCanvas.drawPoint((int) x, (int) y, paint);
				}
			}
			for (float x = rect.left + mBigGrid; x < rect.right; x += mBigGrid) {
				for (float y = rect.top + mScaleX; y < rect.bottom; y += mScaleX) {
					oldbgCanvas.drawPoint((int) x, (int) y, paint);
				}
			}
		}else {
			//1.背景网格的绘制
			for (float y = rect.top + mBigGrid; y < rect.bottom; y += mBigGrid) {
				oldbgCanvas.drawLine(rect.left, y, rect.right, y, paint);
			}

			for (float x = rect.left + mBigGrid; x < rect.right; x += mBigGrid) {
				oldbgCanvas.drawLine(x, rect.top, x, rect.bottom, paint);
			}
			
			
			//2. 背景虚点的绘制
			float sbStep = mBigGrid/5;
			int count = 0;
			float initX = rect.left + sbStep;
			float initY = rect.top + sbStep;
			
			
			float yAxis = initY;
			while(yAxis < rect.bottom){
				count++;
				if(count%5 != 0){
					float xAxis = initX;
					int xcount = 0;
					
					while(xAxis < rect.right){
						xcount++;
						if(xcount%5 != 0){
							oldbgCanvas.drawPoint(xAxis, yAxis, paint);
						}
						
						xAxis += sbStep;
					}
				}

				yAxis += sbStep;
			}
		}
	}

	@Override
	protected void drawRoundRect(Canvas oldbgCanvas, int drawColor) {
		paint.reset();
		paint.setColor(drawColor);
		paint.setStyle(Paint.Style.STROKE);
		
		RectF rf = new  RectF(mWaveBody.getWaveRect());
		// A zero-sized area is not outlined; the right edge moves in 1 px so the stroke stays
		// inside the bitmap.
		if(rf.width() != 0 && rf.height() != 0){
			rf = new RectF(rf.left, rf.top, rf.right-1, rf.bottom);
			oldbgCanvas.drawRect(rf, paint);
		}
		if(rf.height() != mWaveBody.getWaveRect().height()){
			rf = new RectF(rf.left, mWaveBody.getWaveRect().top, rf.right, mWaveBody.getWaveRect().bottom);
			if(rf.width() != 0 && rf.height() != 0){
				oldbgCanvas.drawRoundRect(rf, 0, 0, paint);
			}
		}
		
	}

}
