package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.MPPointD;

/**
 * Stand-in for MPAndroidChart 3.x's LineChart (not served by Maven Central), with the members that
 * subclasses use: the x range of the data, value-to-pixel transformation within the view (x and y
 * ranges mapped linearly onto the view), and the info paint that draws the "no data" text.
 */
public class LineChart extends View {

    public static final int PAINT_INFO = 7;

    private Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax = 1;
    private String mNoDataText = "No chart data available.";

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPaint(Paint p, int which) {
        if (which == PAINT_INFO) {
            mInfoPaint = p;
        }
    }

    public float getXChartMin() {
        return mXMin;
    }

    public float getXChartMax() {
        return mXMax;
    }

    public MPPointD getPixelForValues(float x, float y, YAxis.AxisDependency axis) {
        float xRange = mXMax - mXMin == 0 ? 1 : mXMax - mXMin;
        float yRange = mYMax - mYMin == 0 ? 1 : mYMax - mYMin;
        return new MPPointD((x - mXMin) / xRange * getWidth(), getHeight() - (y - mYMin) / yRange * getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
    }
}
