package com.seeker.luckychart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.seeker.luckychart.model.Coordinateport;
import com.seeker.luckychart.model.ECGPointValue;
import com.seeker.luckychart.model.chartdata.ECGChartData;

/**
 * Stand-in for LuckyChart's ECGChartView (not served by a registry): draws the given samples as a
 * trace on an ECG grid, a window of VISIBLE_POINTS samples at a time; the window is moved by
 * setProgress (0..1) or by dragging (when touchable), and each move is reported to the
 * OnVisibleCoorPortChangedListener with the visible and the total port.
 */
public class ECGChartView extends View {

    public interface OnVisibleCoorPortChangedListener {
        void onCoorPortChanged(Coordinateport visiblePort, Coordinateport totalPort);
    }

    /** 5 s at 250 samples per second. */
    public static final int VISIBLE_POINTS = 1250;

    private final Paint gridPaint = new Paint();
    private final Paint tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ECGChartData chartData;
    private ECGPointValue[] points = new ECGPointValue[0];
    private float minY = -1;
    private float maxY = 1;
    private float left;
    private boolean touchable;
    private double frameRate;
    private int renderMode;
    private float lastX;
    private OnVisibleCoorPortChangedListener listener;

    public ECGChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(Color.parseColor("#F3C4C4"));
        tracePaint.setColor(Color.BLACK);
        tracePaint.setStrokeWidth(2);
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void setOnVisibleCoorPortChangedListener(OnVisibleCoorPortChangedListener listener) {
        this.listener = listener;
    }

    public void setChartData(ECGChartData chartData) {
        this.chartData = chartData;
    }

    public ECGChartData getChartData() {
        return chartData;
    }

    /** Takes the chart data set last: the trace, its value range, the window at the start. */
    public void applyRenderUpdate() {
        points = chartData == null ? new ECGPointValue[0] : chartData.getDataContainer().getValues();
        minY = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        for (ECGPointValue point : points) {
            minY = Math.min(minY, point.getCoorY());
            maxY = Math.max(maxY, point.getCoorY());
        }
        if (points.length == 0 || minY == maxY) {
            minY -= 1;
            maxY += 1;
        }
        moveTo(0);
    }

    /** Moves the window to a fraction (0..1) of the scrollable range. */
    public void setProgress(float progress) {
        moveTo(Math.max(0, Math.min(1, progress)) * scrollRange());
    }

    public Coordinateport getVisiblePort() {
        return new Coordinateport(left, maxY, left + Math.min(VISIBLE_POINTS, points.length), minY);
    }

    public Coordinateport getTotalPort() {
        return new Coordinateport(0, maxY, points.length, minY);
    }

    private float scrollRange() {
        return Math.max(0, points.length - VISIBLE_POINTS);
    }

    private void moveTo(float newLeft) {
        left = Math.max(0, Math.min(scrollRange(), newLeft));
        if (listener != null && scrollRange() > 0) {
            listener.onCoorPortChanged(getVisiblePort(), getTotalPort());
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && getWidth() > 0) {
            float samplesPerPixel = VISIBLE_POINTS / (float) getWidth();
            moveTo(left - (event.getX() - lastX) * samplesPerPixel);
            lastX = event.getX();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.WHITE);
        float cell = width / 25f;
        for (float x = 0; x <= width; x += cell) {
            canvas.drawLine(x, 0, x, height, gridPaint);
        }
        for (float y = 0; y <= height; y += cell) {
            canvas.drawLine(0, y, width, y, gridPaint);
        }
        int start = (int) left;
        int end = Math.min(points.length, start + VISIBLE_POINTS);
        float xStep = width / (float) VISIBLE_POINTS;
        for (int i = start + 1; i < end; i++) {
            canvas.drawLine((i - 1 - start) * xStep, y(points[i - 1].getCoorY(), height),
                    (i - start) * xStep, y(points[i].getCoorY(), height), tracePaint);
        }
    }

    private float y(float value, int height) {
        return height - (value - minY) / (maxY - minY) * height;
    }
}
