/*
 * Extends the MPAndroidChart line chart so that, when enabled, coloured horizontal bands given as
 * BgColor value ranges on the left axis are painted behind the chart before the library draws its
 * own content. Each band is converted from chart values to pixels on every draw, so the bands
 * follow zoom and data changes, and the chart's info-text paint is restyled on each draw as well.
 */
package com.brarivik.base_module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Utils;
import com.brarivik.base_module.utils.DisplayUtil;

import java.util.ArrayList;

/**
 * @Description: 趋势图控件
 */
public class MLineChart extends LineChart {
    private final static String TAG = "CustomLineChart";

    /**
     * 是否画背景色
     */
    private boolean enableDrawBgColor = false;

    /**
     * Replaced, not copied, by setBgColor; it must not be null while drawing is enabled, since
     * drawBgColor calls isEmpty on it.
     */
    private ArrayList<BgColor> bgList = new ArrayList<>();

    private MPPointD yStart;

    public MLineChart(Context context) {
        super(context);
    }

    public MLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bands are drawn first so that the lines and axes painted by super.onDraw land on top of
        // them.
        drawBgColor(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(247, 189, 51)); // dark yellow
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Utils.convertDpToPixel(18f));
        // Installs this paint as the chart's PAINT_INFO paint, replacing it with a new instance on
        // every draw.
        setPaint( paint, PAINT_INFO);
        super.onDraw(canvas);
    }

    public void setDrawBgColor(boolean drawBgColor) {
        enableDrawBgColor = drawBgColor;
    }

    public void setBgColor(ArrayList<BgColor> bgList) {
        this.bgList = bgList;
    }

    private void drawBgColor(Canvas canvas) {
        if (!enableDrawBgColor) {
            return;
        }

        // The pixel x of the left edge is computed on every draw, from the x minimum at y = 0, as
        // new data, a resize or a zoom moves it.
        yStart = getPixelForValues(getXChartMin(), 0, YAxis.AxisDependency.LEFT);

        if (bgList.isEmpty()) {
            Log.i(TAG, "No BgColor to Draw");
            return;
        }

        Paint paint = new Paint();
        for (BgColor c : bgList) {
            // Only the y of these two points is used for the rectangle: top from the band's start
            // value, bottom from its stop value, both on the left axis.
            MPPointD start = getPixelForValues(getXChartMin(), c.getStart(), YAxis.AxisDependency.LEFT);
            MPPointD stop = getPixelForValues(getXChartMax(), c.getStop(), YAxis.AxisDependency.LEFT);

            paint.setColor(c.getColor());

            RectF rectf = new RectF();
            rectf.top = (float) start.y;

            rectf.bottom = (float) stop.y;
            // The band spans from the pixel of the smallest x value to a fixed width scaled by
            // DisplayUtil, not to a value taken from the chart.
            rectf.left = (float) yStart.x;
            rectf.right = DisplayUtil.getScaleValue(getContext(), 517.5f);

            Log.i(TAG, (float) start.x + "/" + (float) start.y + "/" + (float) stop.x + "/" + (float) stop.y);
            canvas.drawRect(rectf, paint);
        }
    }
}
