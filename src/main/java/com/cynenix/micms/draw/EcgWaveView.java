/*
 * Shows one ECG trace as a scrollable, zoomable view built from two cached bitmaps: a background
 * with grid, border, 1 mV pulse and speed/gain text, and a wave layer holding the visible slice of
 * samples. Setup runs in order: setBgRect, then initParams or initPopWaveParams (which size the
 * grid, fill the shared WaveBody and create the PictureImpl drawer), then drawBitmap, before any
 * drawing, data or gesture call. initWaveData and updateWaveData store samples, and setStartTime
 * cuts one screen of them, from mStartTime on, into the WaveBody and redraws the wave layer. Drags
 * move the start time and a vertical offset, zoomIn changes the big-grid size, and onDraw stacks
 * both layers.
 */
package com.cynenix.micms.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cynenix.micms.R;
import com.cynenix.micms.utils.WindowUtil;

import java.util.Arrays;

public class EcgWaveView extends View {

	private WindowUtil mWindowsUtil;

	private Bitmap bgBitmapCache, waveBitmapCache;
	private Canvas bgcanvasCache, waveCanvasCache;
	private Matrix bgMatrix, waveMatrix;

	private Rect bgRect, waveRect;
	public int maxWidth;

	/**
	 * Pixel width of one big grid square, the background width divided by mBigGridNums; zoomIn
	 * rescales it.
	 */
	private float mBigGridSize = 0;
	private float mBigGridNums = 20.0f;
	private float mStartTime = 0.0f; // 显示波形的开始时间.
	/**
	 * Start time captured at touch-down, so each move is measured from it rather than from the
	 * previous move.
	 */
	private float mDragStartTime = 0.0f;
	float[] gainArray = { 5.0f, 10.0f, 20.0f };

	private IPicture mPicture = null;
	private float mRate = 1.0f;
	private WaveBody mWaveBody;
	private short[] ecgWaveData = null;
	private int mWaveLen;
	private int mSampleRate = 128;
	/**
	 * Samples that fit after the first big square, which is kept as the trace's left margin.
	 */
	private int mPointsOfEachScreen;
	private Point startPoint, movePoint;

	private float leadXPos;
	private int leadYPos;
	/**
	 * sy is the current vertical drag and oldsy the total of finished drags; onDraw shifts the
	 * wave layer by their sum.
	 */
	private int oldsx, oldsy;
	private int sx, sy;
	

	public void setBgRect(Rect bgRect) {
		this.bgRect = bgRect;
	}

	public EcgWaveView(Context context, Rect rect) {
		super(context);
	}

	public EcgWaveView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
	}

	public EcgWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EcgWaveView(Context context) {
		super(context);
	}

	/**
	 * Needs bgRect set first; setWaveBody must run before setColor because it creates the mPicture
	 * that setColor writes into.
	 */
	public void initParams() {
		mWindowsUtil = new WindowUtil(getContext());
		mWaveBody = new WaveBody();
		bgMatrix = new Matrix();
		waveMatrix = new Matrix();
		maxWidth = bgRect.width();

		setWaveBody();
		setColor();
	}

	public void initPopWaveParams() {
		mBigGridNums = 20.0f;
		initParams();
	}

	/**
	 * 作用:建立背景和波形的位图缓存
	 */
	public void drawBitmap() {
		// Recycling first frees the previous pixel buffers when the caches are rebuilt. Needs the
		// waveRect made in initParams.
		if (bgBitmapCache != null) {
			bgBitmapCache.recycle();
			bgBitmapCache = null;
		}

		if (waveBitmapCache != null) {
			waveBitmapCache.recycle();
			waveBitmapCache = null;
		}

		bgBitmapCache = Bitmap.createBitmap(waveRect.width(),
				waveRect.height(), Bitmap.Config.ARGB_4444);
		waveBitmapCache = Bitmap.createBitmap(waveRect.width(),
				waveRect.height(), Bitmap.Config.ARGB_4444);

		bgcanvasCache = new Canvas(bgBitmapCache);
		waveCanvasCache = new Canvas(waveBitmapCache);
	}

	private void setColor() {
		mPicture.waveFormColor = this.getContext().getResources()
				.getColor(R.color.wave_color);
		mPicture.gridColor = this.getContext().getResources()
				.getColor(R.color.wave_biggrid);
		mPicture.leadNameColor = this.getContext().getResources()
				.getColor(R.color.wave_lead_name);
		mPicture.roundColor = this.getContext().getResources()
				.getColor(R.color.wave_biggrid);
		mPicture.calibratorColor = Color.BLACK;
		mPicture.gainColor = Color.WHITE;

	}

	/**
	 * 主要是绘制波形，波形绘制在波形缓存位图上
	 */
	public void drawWave() {
		// Clearing first keeps the earlier slice from showing under the new trace.
		waveBitmapCache.eraseColor(Color.TRANSPARENT);
		waveCanvasCache.drawColor(Color.TRANSPARENT);

		mPicture.drawWaveForm(waveCanvasCache, mPicture.waveFormColor);

	}

	public void initWaveData(short[] waveData) {
		// Needs initParams to have run so mWaveBody exists.
		ecgWaveData = waveData;
		mWaveLen = ecgWaveData.length;
		mWaveBody.setSampleTime(mWaveLen);

		setWaveData(mWaveBody, mStartTime);
	}

	public void updateWaveData(short[] waveData, boolean isUpdate) {
		// Appends new samples: 500 stored plus 128 new gives one 628-sample array. Without
		// isUpdate only the length changes and the visible slice stays as it was.
		if (ecgWaveData != null) {
			int leftLen = ecgWaveData.length;
			int rightLen = waveData.length;
			int ecgLen = leftLen + rightLen;
			short[] res = Arrays.copyOf(ecgWaveData, ecgLen);

			System.arraycopy(waveData, 0, res, leftLen, rightLen);
			ecgWaveData = res;
		} else {
			ecgWaveData = waveData;
		}
		mWaveLen = ecgWaveData.length;

		if (isUpdate) {
			setWaveData(mWaveBody, mStartTime);
		}
	}

	/**
	 * 负责主界面背景的基本绘制,包括网格,边框,1mV标尺以及走速和增益文字
	 */
	public void drawBg() {
		// CLEAR mode wipes the cache so a redraw after zoomIn does not sit over the old grid.
		bgcanvasCache.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mPicture.drawBgGrid(bgcanvasCache, mPicture.gridColor);
		mPicture.drawRoundRect(bgcanvasCache, mPicture.gridColor);
		mPicture.drawOnemVLable(bgcanvasCache,mPicture.waveFormColor, mWaveBody.getmGain());

		String fullDesc = this.getContext().getString(R.string.surface_view_speed)
				+ (int)mWaveBody.getmSpeed() + this.getContext().getString(R.string.surface_view_speed_unit) + this.getContext().getString(R.string.surface_view_gain) +
				+(int)mWaveBody.getmGain() + this.getContext().getString(R.string.surface_view_gain_unit);
		mPicture.drawGainAndSpeed(bgcanvasCache, fullDesc, mWindowsUtil.caculateScale());
	}
	
	/**
	 * Unlike drawBg, this neither clears the cache first nor draws the speed and gain text.
	 */
	public void drawPopWaveBg() {
		mPicture.drawBgGrid(bgcanvasCache, mPicture.gridColor);
		mPicture.drawRoundRect(bgcanvasCache, mPicture.gridColor);
		mPicture.drawOnemVLable(bgcanvasCache,mPicture.waveFormColor,mWaveBody.getmGain());
	}


	public void setStartPoint(Point startPoint) {
		this.startPoint = startPoint;
		// Remembers the start time at touch-down; setMovePoint adds the drag distance to this
		// value.
		this.mDragStartTime = mStartTime;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Either layer is skipped until drawBitmap has created it; the background is drawn
		// unshifted.
		synchronized (this) {
			if (bgBitmapCache != null) {
				bgMatrix.reset();
				canvas.drawBitmap(bgBitmapCache, bgMatrix, mPicture.paint);
			}

			if (waveBitmapCache != null) {
				waveMatrix.reset();

				// 波形只做纵向平移
				waveMatrix.postTranslate(0, this.oldsy + this.sy);
				canvas.drawBitmap(waveBitmapCache, waveMatrix, mPicture.paint);
			}
		}
	}

	private void setWaveBody() {
		// With a 1000 px background and 20 squares, each square is 50 px.
		mBigGridSize = bgRect.width() / mBigGridNums;
		mWaveBody.setmBigGridSize(mBigGridSize);

		waveRect = new Rect(bgRect.left, bgRect.top, bgRect.width(),
				bgRect.bottom);
		mWaveBody.setWaveRect(waveRect);
		mWaveBody.setSampleRate(mSampleRate);
		mWaveBody.setmSpeed(25);
		mWaveBody.setmGain(10);

		// The trace starts one big square in from the left, where PictureImpl draws the
		// one-square-wide 1 mV pulse, and is centred vertically.
		leadXPos = waveRect.left + mBigGridSize;
		leadYPos = waveRect.top + waveRect.height() / 2;

		mWaveBody.setStartXPos(leadXPos);
		mWaveBody.setStartYPos(leadYPos);

		mPicture = new PictureImpl(getContext(), mWaveBody);

		setPointsOfEachScreen();
	}

	/**
	 * 对于一屏上的波形数据,主要负责截取波形数据
	 */
	private void setWaveData(WaveBody wb, float startTime) {

		// Seconds become a sample offset: 2.5 s at 128 Hz starts at sample 320; negative times
		// start at 0.
		int offSet = (int) (startTime * mSampleRate);
		if (offSet < 0) {
			offSet = 0;

		}

		// Data shorter than one screen is shown whole.
		int points = mPointsOfEachScreen;
		if (points > mWaveLen) {
			points = mWaveLen;
		}
		
		// Keeps the slice inside the data. With 1000 samples, offset 900 and 200 points per
		// screen, the count shrinks to 100 for this slice only.
		if (points + offSet > mWaveLen) {
			points = Math.max(0, mWaveLen - offSet);
		}

		short[] waveLists = new short[points];
		for (int i = 0; i < waveLists.length; i++) {
			waveLists[i] = ecgWaveData[i + offSet];
		}

		wb.setWaveDataLists(waveLists);
	}

	/*
	 * 实现手势缩放的操作
	 */
	public void zoomIn(float rate,TimeTextView mTimeView) {

		// Zooming in is refused once a square exceeds 90 px and zooming out once it is 25 px or
		// less. The check comes before scaling, so one step can pass these bounds: 80 px × 1.5
		// gives 120 px.
		mRate = rate;

		if (mRate > 1.0f) {
			if (mBigGridSize - 90.0f > 0.0001f) {
				mRate = 1;
			}
		} else if (mRate < 1.0f) {
			if (mBigGridSize - 25.0f < 0.0001f) {
				mRate = 1;
			}
		}

		mBigGridSize *= mRate;

		if (mStartTime < 0) {
			mStartTime = 0;
		}

		// The start time is kept, so the left edge stays at the same moment after the zoom.

		mBigGridNums = maxWidth / mBigGridSize;
		mWaveBody.setmBigGridSize(mBigGridSize);

		leadXPos = waveRect.left + mBigGridSize;
		mWaveBody.setStartXPos(leadXPos);

		// Scales are refreshed before the points per screen are recomputed, since that count
		// divides by mScaleX.
		mPicture.setGainScale(mWaveBody.getmGain());
		mPicture.setmXScale(mWaveBody.getmSpeed());
		setPointsOfEachScreen();
		// Re-cutting at the same start time re-clamps it to the new screen length and redraws the
		// wave layer; drawBg then rebuilds the grid at the new size.
		setStartTime(mStartTime);
		updateTimeView(mTimeView);

		drawBg();
	}

	/**
	 * 根据手指移动的水平距离换算出新的开始时间,纵向距离用于平移波形
	 */
	public void setMovePoint(Point movePoint,TimeTextView mTimeView) {
		this.movePoint = movePoint;

		this.sx = this.movePoint.x - this.startPoint.x;
		this.sy = this.movePoint.y - this.startPoint.y;

		// Pixels become samples, then seconds: 300 px with mScaleX 2 is 150 samples, about 1.17 s.
		// Dragging left moves later in the record, dragging right earlier.
		int disPlayPoints = (int)(Math.abs(sx)/mPicture.mScaleX);
		float offSetTime = (float)disPlayPoints/mSampleRate;
		
		float wantedTime = 0.0f;
		if(sx < 0)
		{
			wantedTime = mDragStartTime + offSetTime;
		}
		else {
			wantedTime = mDragStartTime - offSetTime;
		}
		
		setStartTime(wantedTime);
		updateTimeView(mTimeView);
	}
	
	public void updateTimeView(TimeTextView mTimeView){
		if(mStartTime < 0){
			mStartTime = 0.0f;
		}
		
		// Both divisions are on ints, so 700 points per screen add 5 s and a 1000-sample record
		// ends at 7 s.
		float endTime = mStartTime + mPointsOfEachScreen/128;
		if(endTime > mWaveLen/128){
			endTime = mWaveLen/128;
		}
		mTimeView.setPosAndTime((int)leadXPos, mStartTime, maxWidth, endTime);
	}

	public void setStartTime(float startTime) {
		// 限制开始时间,使一屏的波形不超出数据末尾
		int offPoint = ecgWaveData.length - mPointsOfEachScreen;
		// With 2000 samples and 700 per screen, offPoint is 1300, so the latest start is 1300/128
		// ≈ 10.16 s. Hitting either limit also drops the current horizontal drag.
		if (offPoint < 0) {
			startTime = 0;
			this.sx = 0;
		} else {
			float point = mSampleRate * startTime;
			if (point > offPoint) {
				startTime = (float) offPoint / mSampleRate;
				this.sx = 0;
			}
		}

		// 检测高度
		int height = mWaveBody.getWaveRect().height() / 2;
		// A vertical shift of more than half the wave height from rest drops the current vertical
		// drag.
		if (Math.abs(this.sy + this.oldsy) > height) {
			this.sy = 0;
		}

		// 开始进行截取
		mStartTime = startTime;
		setWaveData(mWaveBody, mStartTime);

		// 绘制波形
		drawWave();
	}

	public void savePreviousResult() {
		// Run when a drag ends, so the next drag starts from the shifted position.
		oldsx = oldsx + sx;
		oldsy = oldsy + sy;

		sx = 0;
		sy = 0;
	}

	private void setPointsOfEachScreen() {
		// 1000 px width, 50 px squares and mScaleX 2 give (1000 − 50) / 2 = 475 points.
		mPointsOfEachScreen = (int) ((maxWidth - mBigGridSize) / (mPicture.mScaleX));
	}

	public int getPointsOfEachScreen() {
		return mPointsOfEachScreen;
	}

	public WaveBody getmWaveBody() {
		return mWaveBody;
	}

	// / Gets start time.
	/// Start time in second of the wave form that current screen to show.
	public float getmStartTime() {
		return mStartTime;
	}

	// / Get the live wave length received.
	public int getmWaveLen() {
		return mWaveLen;
	}

}
