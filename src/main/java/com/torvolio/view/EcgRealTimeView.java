/*
 * Shows a live ECG trace on a SurfaceView. Callers queue samples with addEcgData into a
 * synchronized list, and startDrawWave starts a thread that calls drawFrame until stopDrawWave
 * clears running. Each frame locks the surface with the dirty rectangle from the previous frame,
 * asks native doSomething4 for the next rectangle, and hands the canvas to native doSomething3.
 * abcd1 paints a millimetre grid with every fifth line bold. abcd2 extends one path with queued
 * samples, or with zeros when too few are queued, and wraps it to the left edge. surfaceCreated
 * paints the grid and sets surfaceReady, which drawFrame waits for.
 */
package com.torvolio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torvolio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>Description: ecg实时数据显示控件</p>
 */
public class EcgRealTimeView extends SurfaceView implements SurfaceHolder.Callback {

    static {
        // Runs once, when the class is first loaded; every native doSomething method binds to this
        // library, so a missing library fails class initialisation with an UnsatisfiedLinkError.
        System.loadLibrary("ecgview");
    }

    /**
     * Set by startDrawWave and cleared by stopDrawWave; the drawing thread loops only while it is
     * true.
     */
    private boolean running = false;
    /**
     * 控件高度
     */
    @Keep
    private int abc_3;
    /**
     * 控件宽度
     */
    private int viewWidth;
    /**
     * 波形画笔
     */
    private Paint wavePaint;
    /**
     * 横向细线画笔
     */
    private Paint horizontalThinPaint;
    /**
     * 横向粗线画笔
     */
    private Paint horizontalBoldPaint;
    /**
     * 纵线细线画笔
     */
    private Paint verticalThinPaint;
    /**
     * 纵线粗线画笔
     */
    private Paint verticalBoldPaint;
    /**
     * 待绘制的点集合
     */
    private List<Float> pendingPoints = Collections.synchronizedList(new ArrayList<Float>());
    /**
     * 一次绘制的点数
     */
    private int pointsToDraw;
    /**
     * 点间隔
     */
    @Keep
    private int pointSpace = 1;
    /**
     * 一个点的长度
     */
    @Keep
    private float abc_2;

    private int waveColor;
    private int thinColor;
    private int boldColor;

    /**
     * The thin and bold defaults are the same ARGB value, so unless attributes override them, grid
     * lines differ only by stroke width.
     */
    private int defaultWaveColor = Color.parseColor("#333333");
    private int defaultThinColor = Color.parseColor("#559e9e9e");
    private int defaultBoldColor = Color.parseColor("#559e9e9e");

    private float waveWidth;
    private float thinWidth;
    private float boldWidth;

    /**
     * Field initializers run after the super constructor, so getResources is available here; this
     * is 1 dp converted to pixels.
     */
    private float defaultWaveWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
        getResources().getDisplayMetrics());
    /**
     * Unlike the wave default, these grid widths are raw pixels, not dp.
     */
    private float defaultThinWidth = 1f;
    private float defaultBoldWidth = 2f;

    /**
     * 上一个y值
     */
    private float lastY;
    /**
     * Accumulates segments across frames and is reset only on wrap-around or by cleanWave.
     */
    private Path wavePath = new Path();

    @Keep
    private float abc_1;
    /**
     * 当前绘制的x坐标
     */
    @Keep
    private float abc_d = 0;

    /**
     * surface是否创建好
     */
    private boolean surfaceReady;

    /**
     * Holds the rectangle returned by the previous frame's doSomething4 call, so each lock uses
     * last frame's value and the first lock uses an empty Rect.
     */
    private Rect dirtyRect;

    private Canvas lockedCanvas;

    public EcgRealTimeView(Context context) {
        this(context, null);
    }

    public EcgRealTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.EcgRealTimeView);
        waveColor = styled.getColor(R.styleable.EcgRealTimeView_ecg_wave_color, defaultWaveColor);
        thinColor = styled.getColor(R.styleable.EcgRealTimeView_ecg_wave_bg_thin_color, defaultThinColor);
        boldColor = styled.getColor(R.styleable.EcgRealTimeView_ecg_wave_bg_bold_color, defaultBoldColor);
        waveWidth = styled.getDimension(R.styleable.EcgRealTimeView_ecg_wave_width, defaultWaveWidth);
        thinWidth = styled.getDimension(R.styleable.EcgRealTimeView_ecg_wave_thin_width, defaultThinWidth);
        boldWidth = styled.getDimension(R.styleable.EcgRealTimeView_ecg_wave_bold_width, defaultBoldWidth);
        // Must come after every read from styled, since recycle releases the array.
        styled.recycle();
        // Needs the resolved colors and widths, so it must follow the attribute reads.
        initPaints();
        initHolder();
        setKeepScreenOn(true);
    }

    /**
     * A null sample maps to 0; any other value is passed with this view to native doSomething6,
     * and the result is used as the y coordinate.
     */
    private float scaleSample(Float pointToDraw) {
        if (pointToDraw == null) {
            return 0;
        }
        return doSomething6(this, pointToDraw);
    }

    /**
     * 初始化绘制面板
     */
    private void initHolder() {
        // Registers this view so that surfaceCreated can draw the grid and set surfaceReady.
        getHolder().addCallback(this);
        dirtyRect = new Rect();
        doSomething2(this);
    }

    /**
     * 绘制网格线
     *
     * @param canvas
     */
    @Keep
    private void abcd1(Canvas canvas) {
        // draw background
        canvas.drawColor(Color.parseColor("#ffffff"));

        float x = viewWidth;
        float y = abc_3;
        // Both steps are 1 mm truncated to whole pixels; for example, at 160 dpi, 160 / 25.4 ≈ 6.3
        // gives 6.
        float rowStep = (int) mm2pxX(1);
        float columnStep = (int) mm2pxY(1);
        int i = 0;
        int j = 0;
        // 绘制横线
        float centerY = getMeasuredHeight() / 2;
        // Draws downward from the centre; j = 0 at the centre is bold, j = 1 to 4 are thin, and j
        // = 5 is bold again.
        while (y > centerY) {
            // 每5个单位，将线加粗
            canvas.drawLine(0f, centerY, x, centerY, j % 5 == 0 ? horizontalBoldPaint : horizontalThinPaint);
            centerY += rowStep;
            j++;
        }
        centerY = getMeasuredHeight() / 2;
        j = 0;
        // Draws upward from the centre, skipping j = 0 because the downward pass already drew the
        // centre line.
        while (centerY > 0) {
            if (j != 0) {
                // 每5个单位，将线加粗
                canvas.drawLine(0f, centerY, x, centerY, j % 5 == 0 ? horizontalBoldPaint : horizontalThinPaint);
            }
            j++;
            centerY -= rowStep;
        }
        // 绘制竖线
        float lineX = 0;
        // Vertical lines start at x = 0, which is bold, and every fifth line after it is also
        // bold.
        while (lineX < x) {
            // 每5个单位，将线加粗
            canvas.drawLine(lineX, 0f, lineX, y, i % 5 == 0 ? verticalBoldPaint : verticalThinPaint);
            lineX += columnStep;
            i++;
        }
    }

    // draw ecg wave
    @Keep
    private void abcd2(Canvas canvas) {
        //平移坐标
        canvas.translate(0, abc_3 * 0.5f);

        // add new points if available
        float yAxisValue = 0f;
        // Locks the same object that the synchronizedList methods in addEcgData use, so reading
        // and removing samples cannot interleave with producers. Because of the earlier
        // half-height translate, y = 0 here is the vertical centre.
        synchronized (pendingPoints) {
            int pointsAvailable = pendingPoints.size();
            // 本次绘制的点数由native计算
            pointsToDraw = doSomething1(pointsAvailable);
            try {
                // Real samples are used only when enough are queued for the whole batch. For
                // example, with pointsToDraw 3 and pointSpace 1, three queued samples are drawn;
                // with only two queued, three zero points are drawn and the two samples stay
                // queued.
                if (pointsAvailable > 0 && pointsAvailable >= pointsToDraw * pointSpace) {
                    for (int i = 0; i < pointsToDraw; i++) {
                        float dX = abc_d + abc_2;
                        yAxisValue = scaleSample(pendingPoints.get(0));
                        // 根据点间隔移除已绘制的点
                        for (int j = 0; j < pointSpace; j++) {
                            // Discards pointSpace samples per drawn point, so with pointSpace 2
                            // every other sample is skipped.
                            pendingPoints.remove(0);
                        }
                        wavePath.lineTo(dX, yAxisValue);
                        lastY = yAxisValue;
                        abc_d = dX;
                    }
                } else {
                    // 补0
                    for (int i = 0; i < pointsToDraw; i++) {
                        float dX = abc_d + abc_2;
                        yAxisValue = 0;
                        wavePath.lineTo(dX, yAxisValue);
                        lastY = yAxisValue;
                        abc_d = dX;
                    }
                }
                // Wraps once x passes the width plus 40 point steps plus 6 pixels; for example,
                // width 1080 and abc_2 = 2 gives 1080 + 80 + 6 = 1166.
                if (abc_d > viewWidth + abc_2 * 40 + 6) {
                    abc_d = 0;
                    wavePath.moveTo(abc_d, lastY);
                    // Clears the accumulated wave so that drawing restarts from the left edge.
                    wavePath.reset();
                }
                canvas.drawPath(wavePath, wavePaint);
            } catch (Exception e) {
                // Prints and swallows any exception, leaving unconsumed samples in the queue.
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before the init methods, which configure these objects.
     */
    private void createPaints() {
        horizontalThinPaint = new Paint();
        horizontalBoldPaint = new Paint();
        verticalThinPaint = new Paint();
        verticalBoldPaint = new Paint();
        wavePaint = new Paint();
    }

    /**
     * 初始化横向画笔
     */
    private void initHorizontalPaints() {
        horizontalThinPaint.setColor(thinColor);
        horizontalThinPaint.setStrokeJoin(Paint.Join.ROUND);
        horizontalThinPaint.setStrokeWidth(thinWidth);

        horizontalBoldPaint.setColor(boldColor);
        horizontalBoldPaint.setStrokeJoin(Paint.Join.ROUND);
        horizontalBoldPaint.setStrokeWidth(boldWidth);
    }

    /**
     * 初始化纵向画笔
     */
    private void initVerticalPaints() {
        verticalThinPaint.setColor(thinColor);
        verticalThinPaint.setStrokeJoin(Paint.Join.ROUND);
        verticalThinPaint.setStrokeWidth(thinWidth);

        verticalBoldPaint.setColor(boldColor);
        verticalBoldPaint.setStrokeJoin(Paint.Join.ROUND);
        verticalBoldPaint.setStrokeWidth(boldWidth);
    }

    /**
     * Given the queued sample count, returns how many points to draw this frame.
     */
    public native static int doSomething1(int pointsAvailable);

    public static native void doSomething2(EcgRealTimeView view);

    public static native void doSomething3(EcgRealTimeView view, Canvas canvas);

    public native static float doSomething6(EcgRealTimeView view, float value);

    /**
     * Must return at least four ints, which become the left, top, right and bottom of the next
     * dirty rectangle.
     */
    public native static int[] doSomething4(EcgRealTimeView view);

    /**
     * 初始化波形画笔
     */
    private void initWavePaint() {
        wavePaint.setColor(waveColor);
        // STROKE outlines the path instead of filling the area under the wave.
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeJoin(Paint.Join.ROUND);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setAntiAlias(true);
        wavePaint.setDither(true);
        wavePaint.setStrokeWidth(waveWidth);
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        createPaints();
        initHorizontalPaints();
        initVerticalPaints();
        initWavePaint();
    }

    private void drawFrame() {

        // Frames requested before surfaceCreated return here without locking.
        if (!surfaceReady) {
            return;
        }

        lockedCanvas = getHolder().lockCanvas(dirtyRect);

        int[] dirts = doSomething4(this);

        dirtyRect.set(dirts[0], dirts[1], dirts[2], dirts[3]);

        // lockCanvas returns null when the surface is unavailable; nothing was locked, so there is
        // nothing to unlock.
        if (lockedCanvas == null) {
            return;
        }
        // Native code draws on the locked canvas; the following post shows the frame and releases
        // the lock.
        doSomething3(this, lockedCanvas);
        getHolder().unlockCanvasAndPost(lockedCanvas);
    }

    /**
     * Each startDrawWave call runs this on a new thread.
     */
    private Runnable drawRunnable = new Runnable() {

        @Override
        public void run() {
            while (running) {
                drawFrame();
            }

            // After stopping, any queued samples are discarded.
            pendingPoints.clear();

            //清除波形，重绘网格
            Canvas canvas = null;
            try {
                // Passing null locks the whole surface; a null result makes drawColor throw, which
                // the catch below handles.
                canvas = getHolder().lockCanvas(null);
                canvas.drawColor(Color.WHITE);
                abcd1(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Unlocks only a canvas that was actually locked.
                if (canvas != null) {
                    getHolder().unlockCanvasAndPost(canvas);
                }
            }
        }

    };

    /**
     * 设置波形数据
     *
     * @param data 数据
     */
    public void addEcgData(float data) {
        // The queue is a synchronized list shared with the drawing thread.
        pendingPoints.add(data);
    }

    public void addEcgData(List<Float> d) {
        // Adds the whole list under one lock; a null list throws a NullPointerException.
        pendingPoints.addAll(d);
    }

    /**
     * mm转换成px
     *
     * @param mm 实际长度
     * @return px 像素
     */
    public float mm2pxX(float mm) {
        // COMPLEX_UNIT_MM scales by the horizontal density, xdpi.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, getResources().getDisplayMetrics());
    }

    public float mm2pxY(float mm) {
        // Uses ydpi and 0.03937008 inches per millimetre; for example, ydpi 254 gives 10 px per
        // mm.
        return mm * getResources().getDisplayMetrics().ydpi * 0.03937008f;
    }

    /**
     * Resets the path and the x position but leaves queued samples untouched.
     */
    public void cleanWave() {
        wavePath.reset();
        abc_d = 0;
    }

    /**
     * 是否正在运行
     *
     * @return
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 开启波形绘制
     */
    public void startDrawWave() {
        // Set before the thread starts so that its loop does not exit at once.
        running = true;
        new Thread(drawRunnable).start();
    }

    /**
     * 停止绘制并清除
     */
    public void stopDrawWave() {
        //清除波形
        pendingPoints.clear();
        abc_d = -5;
        // Also resets the path and sets x back to 0.
        cleanWave();
        // Lets the drawing loop exit, after which the thread repaints an empty grid.
        running = false;
    }

    public void setUpside(boolean upside) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.abc_3 = h;
        // Starts the previous y at mid-height, using the height just stored in abc_3.
        lastY = abc_3 / 2;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Paints the grid once before any frame is drawn.
        Canvas canvas = holder.lockCanvas();
        abcd1(canvas);
        holder.unlockCanvasAndPost(canvas);
        // Set only after the grid is posted, so drawFrame skips until then.
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
