/*
 * Draws a scrolling ECG trace onto a SurfaceView over a cached dotted-grid bitmap. initCanvas
 * reads the view size, derives cell size and X/Y scales from paper speed and gain, and builds the
 * drawing region and grid bitmap. drawToView runs that setup whenever no holder is held, then
 * turns incoming samples into line segments and hands them with the grid to the draw mode. mStartX
 * and mStartPoint carry the sweep position between calls, so each batch continues where the last
 * ended and wraps to column 0 past the lead length.
 */
package com.cynenix.micms.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cynenix.micms.R;
import com.cynenix.micms.utils.MathUtil;
import com.cynenix.micms.utils.WindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 画实时波形类
 *
 * */
public class DrawRealTimeWave {

    private int mColorBiggrid; // 大小格颜色

    private int mColorWave; // 波形颜色

    private int mColorLeadName; // 导联名称颜色

    private SurfaceHolder mSurWaveHolder; // 实时波形控件容器

    private SurfaceView mSurWaveView; // 实时波形控件

    private int mSfHeight;
    private int mSfWidth;

    private int mStartX = 0; // 波形起点X

    private float mSmallGridSize = 4; // 每个小格的像素大小

    private float mScaleX = 1; // X轴缩放比例

    private float mScaleY = 0.4f; // Y轴缩放比例

    private Paint mPaint = null; // 画笔

    /**
     * Set true once the grid has been posted; initCanvas resets it to false.
     */
    private boolean isBGDrawed = false; // 是否画好网格属性，避免接受数据量太大时多次重画网格

    private Bitmap mBitmapGrid = null; // 网格的位图+mSurWaveView背景图

    private UDrawMode mDrawMode;
    private int mDrawLeadNum = 1; // 显示道联数
    private Point mStartPoint; // 波形的起点

    private float mSpeed = 25; // 走纸速度，以mm/s为单位
    private float mGain = 10; // 增益以mm/mv为单位

    private int mWaveLeftEdge = 0;

    private int smallGridNum = 0; // 横向的小格子数

    private Context mContext;

    public DrawRealTimeWave(Context context, SurfaceView surView) {
        mSurWaveView = surView;
        mContext = context;
        // Used as an integer divisor in initCanvas and drawGrid, so zero (or, in drawGrid,
        // anything below 5) throws ArithmeticException.
        smallGridNum = (new WindowUtil(mContext)).getSmallGridNum(mContext);
        mSpeed = 25;
        mGain = 10;
        setColor(context);
    }

    public void setColor(Context context) {
        mColorBiggrid = ContextCompat.getColor(context, R.color.wave_biggrid);
        mColorWave = ContextCompat.getColor(context, R.color.wave_color);
        mColorLeadName = ContextCompat.getColor(context, R.color.wave_lead_name);
    }

    /**
     * 画布初始化
     */
    public void initCanvas() {
        mSfHeight = mSurWaveView.getHeight(); // 获取实时波形高度
        mSfWidth = mSurWaveView.getWidth(); // 获取实时波形宽度

        // Integer division truncates, e.g. width 1080 with 250 cells gives 4 px per cell, leaving
        // 80 px past the last full column.
        mSmallGridSize = mSfWidth / smallGridNum;

        // Pixels per sample, e.g. 4 * (25 / 128) = 0.78; drawToView steps by max(1, (int)
        // mScaleX), so any value below 2 gives a one-pixel step.
        mScaleX = mSmallGridSize * (mSpeed / 128);
        // 计算Y轴比例
        mScaleY = (float) (mGain * mSmallGridSize * 2.656399965286255 / 1000);

        // 创建并设置画笔
        mPaint = new Paint();
        mPaint.setColor(mColorWave);
        mPaint.setStrokeWidth(3);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);
        // With 4 px cells this is a 20 px left margin, which the wave rectangle below excludes.
        mWaveLeftEdge = (int) (mSmallGridSize * 5);// 5，波形离左边框5个小格
        Rect rect = new Rect(mWaveLeftEdge, 0, mSfWidth, mSfHeight);
        mDrawMode = new WaveDraw(rect);
        mDrawLeadNum = mDrawMode.getLeadNum();
        mStartPoint = calStartPoint();

        // drawGrid calls into mDrawMode, so it must run after mDrawMode is created above; the old
        // bitmap is released before being replaced.
        recycleBgBitmap();
        mBitmapGrid = drawGrid();
        isBGDrawed = false;
        mStartX = 0;
    }

    /**
     * 获取波形控件起点坐标
     */
    private Point calStartPoint() {
        return mDrawMode.calculatePos(0, 0);
    }

    /**
     * 初始化起点
     */
    public synchronized void initStartPos() {
        mStartPoint = calStartPoint();
        // Converts the absolute start x back into a column offset inside the wave rectangle, plus
        // one.
        mStartX = mStartPoint.x + 1 - mWaveLeftEdge;
    }

    /**
     * 把心电画到SurfaceView上
     */
    public synchronized void drawToView(List<Short> ecgInts) {
        System.gc();// 释放内存
        // A null holder means the first call or a call after reDraw, and triggers full setup and a
        // fresh background.
        if (null == mSurWaveHolder) {
            initCanvas();
            initStartPos();
            if (!isBGDrawed) { // 如果还没画好网格，则绘画背景
                isBGDrawed = true;
                mSurWaveHolder = mSurWaveView.getHolder();
                // 获取画布
                Canvas canvas = mSurWaveHolder.lockCanvas();
                if (null != canvas) {
                    // 清空画布内容
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // 绘制背景
                    if (mBitmapGrid != null) {
                        canvas.drawBitmap(mBitmapGrid, new Matrix(), null);
                        mSurWaveHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
        // 画点范围
        int minLeadLen = mDrawMode.getMinLeadLen();
        int dataSize = ecgInts.size();// 取需要显示的波形数据的个数
        // Each pass fills the columns left in the current sweep; the inner loop advances p and i
        // catches up at the end. An empty list skips the loop, so only the setup above runs.
        for (int i = 0, p = 0; i < dataSize; p = i) {
            short[] adcValues = MathUtil.convertData(ecgInts, 2.656399965286255);
            int ptnum = dataSize - i;
            // ptnum = min(samples left, columns left), e.g. minLeadLen 200, mStartX 150 and 80
            // samples left give 51.
            if (ptnum < minLeadLen - mStartX + 1) {
                ptnum = ptnum;
            } else {
                ptnum = minLeadLen - mStartX + 1;
            }
            // Starting from the previous batch's end point keeps the trace continuous across
            // calls.
            float[] pts = new float[4 * ptnum]; // 坐标（x1,y1,x2,y2）

            pts[0] = mStartPoint.x;
            pts[1] = mStartPoint.y;

            int ptEnd = minLeadLen;
            // 产生心电数据的canvas线的坐标点
            boolean start = true;
            int j;
            // j is the screen column and p the sample index; the loop stops at the sweep end or
            // when samples run out.
            for (j = mStartX; j <= ptEnd && (p < dataSize); p++, j = j + Math.max(1, (int) mScaleX)) {
                // Canvas y grows downward, so the value is negated to draw positive samples
                // upward.
                Point pt = mDrawMode.calculatePos(j, -adcValues[p] * mScaleY);
                // At the start of a sweep, the first segment's x jumps to the first point, so no
                // line is drawn back from the right edge; the previous y is kept.
                if (start && this.mStartX == 0) {
                    start = false;
                    pts[0] = pt.x;
                    pts[1] = pts[1];
                }

                // Sample k's point ends segment k (slots 2 and 3) and starts segment k+1 (slots 4
                // and 5).
                pts[4 * (p - i) + 2] = pt.x;
                pts[4 * (p - i) + 3] = pt.y;

                // The last point has no next segment, and writing one would run past the array.
                if (p - i < ptnum - 1) {
                    pts[4 * (p - i) + 4] = pt.x;
                    pts[4 * (p - i) + 5] = pt.y;
                }
            }
            if (this.mStartX > 0) {
                this.mStartX = this.mStartX - 1;
            }

            if (mBitmapGrid != null) {
                // Skips drawing once the grid bitmap has been recycled.
                synchronized (mBitmapGrid) {
                    if ((null != mSurWaveHolder) && !mBitmapGrid.isRecycled()) {
                        mDrawMode.drawECGWave(this.mStartX, pts, mSurWaveHolder, mBitmapGrid, mPaint);
                    }
                }
            }

            // Past the sweep end the next batch restarts at column 0.
            if (j > ptEnd) {
                j = 0;
            }
            this.mStartX = j;
            i = p;
            // The last stored point becomes the start of the next batch.
            this.mStartPoint.x = (int) pts[pts.length - 2];
            this.mStartPoint.y = (int) pts[pts.length - 1];
        }
    }

    /**
     * 画网格
     */
    public Bitmap drawGrid() {

        // surfaceView 的宽和高
        int width = mSurWaveView.getWidth();
        int height = mSurWaveView.getHeight();

        // One big cell spans five small cells, e.g. 1000 px / (250 / 5) = 20 px; integer division
        // truncates.
        float hyBlockStep = width / (smallGridNum / 5);
        float vyBlockStep = hyBlockStep;
        Bitmap map = null; // 位图变量
        try {
            map = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 新建位图，图片的实际宽高
        } catch (OutOfMemoryError ex) { // 产生波形和网格时，可能会报错
            ex.printStackTrace();
            return null;
        }
        Canvas canvas = new Canvas(map); // 创建位图上的画布
        Paint paint = new Paint();
        paint.setColor(mColorBiggrid);// grid color
        paint.setStrokeWidth((float) 1.2);

        float x, y;
        // 画网格
        for (y = 0; y <= height; y += vyBlockStep) {
            // Horizontal dotted lines at each big-cell row, with a dot at every small cell.
            for (x = mSmallGridSize; x <= width; x += mSmallGridSize) {
                canvas.drawPoint(x, y, paint);
            }
        }
        // Vertical dotted lines at each big-cell column, with a dot at every small cell.
        for (x = hyBlockStep; x <= width; x += hyBlockStep) {
            for (y = mSmallGridSize; y <= height; y += mSmallGridSize) {
                canvas.drawPoint(x, y, paint);
            }
        }
        // 打印走纸速度和增益
        String labelstr = mContext.getString(R.string.surface_view_speed) + (int) mSpeed
                + mContext.getString(R.string.surface_view_speed_unit) + mContext.getString(R.string.surface_view_gain)
                + (int) mGain + mContext.getString(R.string.surface_view_gain_unit);
        // Scale factor passed to the label drawing so the text size follows the screen.
        float cof = (new WindowUtil(mContext)).caculateScale();
        // 画心电的走纸速度和增益
        mDrawMode.drawGainAndSpeed(canvas, mColorWave, labelstr, cof);

        // 画1mv注标
        mDrawMode.drawOnemVLable(canvas, mColorWave, mSmallGridSize, mGain);
        return map;
    }

    /**
     * 重画布
     */
    public void reDraw() {
        // Clearing the holder makes drawToView rerun initCanvas and repost the grid; the empty
        // list draws no samples.
        mSurWaveHolder = null;
        drawToView(new ArrayList<Short>());
    }

    /**
     * 重绘背景
     */
    public void reDrawBackground() {
        recycleBgBitmap();
        mSurWaveHolder = mSurWaveView.getHolder();
        Canvas canvas = null;
        if (null != mSurWaveHolder)
            canvas = mSurWaveHolder.lockCanvas();
        if (null != canvas) {
            // The grid is rebuilt only when the field is null, which recycleBgBitmap ensures for a
            // live bitmap.
            if (null == mBitmapGrid) {
                mBitmapGrid = drawGrid();
            }
            canvas.drawBitmap(mBitmapGrid, new Matrix(), null);
            if (null != mSurWaveHolder) {
                mSurWaveHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 释放网格的Bitmap，避免报错
     */
    public void recycleBgBitmap() {
        // Nulling after recycling lets the null checks elsewhere treat the grid as absent.
        if (mBitmapGrid != null && !mBitmapGrid.isRecycled()) {
            mBitmapGrid.recycle();
            mBitmapGrid = null;
        }
    }
}
