/*
 * Draws one ECG strip on a fixed-size white surface: a grid of grey lines, then the sample list as
 * a black polyline. init derives the pixel size, vertical center and horizontal step from a
 * 10-pixel grid gap. setData, setEcgDataMax and setEcgDataSize change what is drawn and how
 * samples are scaled. Each onDraw paints the grid first so the wave stays on top.
 */
package cn.jalvovio.core.lib.bluetooth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 心电绘制
 */
public class ECGView extends SurfaceView {
    private int height;
    private int width;
    private int xOrigin;// 原点横坐标
    private int gridHori;// 横向画的格子数
    private int gridVer;// 纵向画格子数
    private float gapGrid;// 方格间隔
    private float centerY;
    private final String backLineColor = "#888888";

    private List<Float> ecgData = new ArrayList<Float>(); // ECG data buffer

    private int ecgDataMax = 2; // ECG data max range
    private float ecgDataSize = 500; // ECG data size
    private float xGrid;

    public ECGView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        init();
    }

    public ECGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        init();
    }

    private void init() {
        xOrigin = 0;
        gapGrid = 10;
        // (10+1)*25+1 gives 276 pixels wide; the height is 10*40+1, or 401 pixels.
        width = ((int) gapGrid + 1) * 5 * 5 + 1;// gapGrid为像素点
        height = (int) gapGrid * 8 * 5 + 1;
        gridHori = 41;
        gridVer = 6;
        // Integer division: 401/2 gives 200, the y used for a sample value of zero.
        centerY = height / 2;
        // Horizontal pixels per sample; 276/500 gives 0.552, so 500 samples span the full width.
        xGrid = width / ecgDataSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DrawGrid(canvas);
        DrawECGWave(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void DrawGrid(Canvas canvas) {
        // Draws 41 lines at y 0 through 400 in steps of 10; indices that are multiples of 5 stay
        // solid, and the rest are dashed with 1-pixel dashes and gapGrid gaps.
        for (int i = 0; i < gridHori; i++) {// 横向线，每5条画一条实线
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor(backLineColor));
            paint.setStrokeWidth(1);
            Path path = new Path();
            // 绘制底部走纸纹理

            path.moveTo(xOrigin, gapGrid * i);
            path.lineTo(width, gapGrid * i);
            if (i % 5 != 0) {
                paint.setPathEffect(new DashPathEffect(new float[]{1, gapGrid}, 0));// 虚线
            }
            canvas.drawPath(path, paint);
        }
        for (int i = 0; i < gridVer; i++) {// 纵向的线
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor(backLineColor));
            paint.setStrokeWidth(1);
            Path path1 = new Path();
            // Spacing is gapGrid*5+5, or 55 pixels, giving lines at x 0, 55 and so on up to 275.
            path1.moveTo(gapGrid * i * 5 + i * 5, xOrigin);
            path1.lineTo(gapGrid * i * 5 + i * 5, height);
            canvas.drawPath(path1, paint);
        }
    }

    private void DrawECGWave(Canvas canvas) {
        // draw wave
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);
        Path path = new Path();
        // Each pair of neighbouring samples becomes its own segment; a list with fewer than two
        // samples draws nothing.
        for (int j = 0; j < ecgData.size() - 1; j++) {
            path.moveTo(xGrid * (j), centerY - ecgDataToViewData(ecgData.get(j)));
            path.lineTo(xGrid * (j + 1), centerY - ecgDataToViewData(ecgData.get(j + 1)));
        }
        canvas.drawPath(path, paint);
    }

    /**
     * 大小固定为网格的宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever super measured, so the parent's specs are ignored and the view always
        // takes the grid size.
        setMeasuredDimension(width, height);
    }

    /**
     * 数值转换
     */
    private float ecgDataToViewData(float value) {
        // Float division; with max 2, a value of 2 maps to 200 and plots at y 0, while -2 plots at
        // y 400.
        return (value / ecgDataMax) * centerY;
    }

    public void setData(List<Float> data) {
        // Keeps a reference to the caller's list, so later changes to that list appear on the next
        // redraw.
        this.ecgData = data;
        invalidate();
    }

    public void setEcgDataMax(int max) {
        this.ecgDataMax = max;
    }

    public void setEcgDataSize(float size) {
        this.ecgDataSize = size;
        // Recomputes the step without calling invalidate, so the new scale shows only at the next
        // draw.
        xGrid = width / ecgDataSize;
    }

}
