/*
 * Draws a line chart by mapping the data's value range onto the view's pixels through
 * currentViewport, with a left margin for Y labels and a bottom margin for X labels.
 * setLineChartData fills maximumViewport from the extremes of all points and copies it to
 * currentViewport, unless automatic calculation was switched off beforehand. setZoomLevel and
 * setCurrentViewport then narrow currentViewport, and every draw maps values through toX and toY.
 * startDataAnimation drives each PointValue's own update and finish methods and redraws on every
 * frame.
 */
package com.selverio.healthy.widget.chart.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selverio.healthy.widget.chart.gesture.ZoomType;
import com.selverio.healthy.widget.chart.model.Axis;
import com.selverio.healthy.widget.chart.model.AxisValue;
import com.selverio.healthy.widget.chart.model.Line;
import com.selverio.healthy.widget.chart.model.LineChartData;
import com.selverio.healthy.widget.chart.model.PointValue;
import com.selverio.healthy.widget.chart.model.Viewport;

import java.util.List;

/**
 * 折线图：横轴刻度按数值位置，纵轴刻度等分排列（Line.lineCount 个），点按当前视图范围画出，
 * 相邻点连线（needDashLine 时虚线），点的颜色按偏高/正常/偏低。
 * 缩放只取横向：setZoomLevel 以给出的 x 为中心把视图宽度缩为最大范围的 1/zoomLevel（不超过 maxZoom）。
 * startDataAnimation 把各点从当前位置移到 setTarget 给出的位置。
 */
public class LineChartView extends View {

    /**
     * onDraw draws nothing while this is null.
     */
    private LineChartData data;
    /**
     * Bounds of all points; the zoom level is measured against its width.
     */
    private final Viewport maximumViewport = new Viewport();
    /**
     * The part of the value range on screen; toX and toY map it onto the plot area.
     */
    private final Viewport currentViewport = new Viewport();
    private boolean viewportCalculationEnabled = true;
    private boolean scrollEnabled = true;
    private boolean zoomEnabled = true;
    private boolean valueSelectionEnabled;
    private ZoomType zoomType = ZoomType.HORIZONTAL_AND_VERTICAL;
    private float maxZoom = 20;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp; text size, margins, stroke widths, dash lengths and point radii are all
     * scaled by it.
     */
    private final float density;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public LineChartData getLineChartData() {
        return data;
    }

    public void setLineChartData(LineChartData data) {
        this.data = data;
        // With calculation switched off, both viewports keep their earlier values, so the caller
        // must set them for the new data.
        if (viewportCalculationEnabled) {
            calculateViewport();
        }
        invalidate();
    }

    private void calculateViewport() {
        // The first point seeds all four bounds so the min and max below start from real data;
        // with no points at all, both viewports keep their old values.
        boolean first = true;
        for (Line line : data.getLines()) {
            for (PointValue p : line.getValues()) {
                if (first) {
                    maximumViewport.left = maximumViewport.right = p.getX();
                    maximumViewport.bottom = maximumViewport.top = p.getY();
                    first = false;
                }
                maximumViewport.left = Math.min(maximumViewport.left, p.getX());
                maximumViewport.right = Math.max(maximumViewport.right, p.getX());
                maximumViewport.bottom = Math.min(maximumViewport.bottom, p.getY());
                maximumViewport.top = Math.max(maximumViewport.top, p.getY());
            }
        }
        // Recalculating the viewport resets any zoom to the full range.
        currentViewport.set(maximumViewport);
    }

    public Viewport getMaximumViewport() {
        return maximumViewport;
    }

    public void setViewportCalculationEnabled(boolean enabled) {
        this.viewportCalculationEnabled = enabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setMaximumViewport(Viewport v) {
        // Only the bounds change; currentViewport and the display stay as they are until something
        // else sets them or redraws.
        maximumViewport.set(v);
    }

    public void setCurrentViewport(Viewport v) {
        currentViewport.set(v);
        invalidate();
    }

    public void setZoomType(ZoomType zoomType) {
        this.zoomType = zoomType;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setValueSelectionEnabled(boolean valueSelectionEnabled) {
        this.valueSelectionEnabled = valueSelectionEnabled;
    }

    /**
     * 以 (x, y) 为中心缩放到 zoomLevel 倍（1 为最大范围）
     */
    public void setZoomLevel(float x, float y, float zoomLevel) {
        // Levels below 1 are raised to 1, so the view never gets wider than the full range, and
        // levels above maxZoom are lowered to it.
        float zoom = Math.max(1, Math.min(zoomLevel, maxZoom));
        float width = maximumViewport.width() / zoom;
        // The window is centered on x, then pushed back inside the full range. Example: range 0 to
        // 100, level 4 and x 90 give width 25 and a wanted left of 77.5, limited to 100 - 25 = 75,
        // so 75 to 100 is shown.
        float left = Math.max(maximumViewport.left, Math.min(x - width / 2, maximumViewport.right - width));
        // Copying the full range first keeps top and bottom at their maximum, so zoom only changes
        // the horizontal extent.
        currentViewport.set(maximumViewport);
        currentViewport.left = left;
        currentViewport.right = left + width;
        invalidate();
    }

    public void startDataAnimation(long duration) {
        if (data == null) {
            return;
        }
        // The animated fraction runs from 0 to 1 over the duration and is passed to every point on
        // each frame.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                // data is read on every frame, so the points of whatever data is set at that
                // moment are the ones moved.
                for (Line line : data.getLines()) {
                    for (PointValue p : line.getValues()) {
                        p.update(scale);
                    }
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (Line line : data.getLines()) {
                    for (PointValue p : line.getValues()) {
                        p.finish();
                    }
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A negative width or height means an inverted viewport, which would map values backwards,
        // so nothing is drawn.
        if (data == null || currentViewport.width() < 0 || currentViewport.height() < 0) {
            return;
        }
        // Text is 10 dp. The plot area leaves three text heights on the left for Y labels, two at
        // the bottom for X labels, and one at the top and right.
        float textSize = 10 * density;
        float left = 3 * textSize;
        float bottom = getHeight() - 2 * textSize;
        float top = textSize;
        float right = getWidth() - textSize;
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        // Clears a dash effect left from the last segment of a previous draw, so labels and grid
        // lines are solid.
        paint.setPathEffect(null);

        Axis axisY = data.getAxisYLeft();
        if (axisY != null) {
            List<AxisValue> values = axisY.getValues();
            for (int i = 0; i < values.size(); i++) {
                // Y labels are spaced evenly by index, not by value: the first sits at the bottom
                // and the last at the top. Example: bottom 300, top 20 and five labels put them 70
                // px apart. A single label sits at the bottom.
                float y = values.size() == 1 ? bottom : bottom - (bottom - top) * i / (values.size() - 1);
                paint.setColor(axisY.getTextColor());
                // Y labels start at the view's left edge, with y as the text baseline.
                canvas.drawText(String.valueOf(values.get(i).getLabel()), 0, y, paint);
                if (axisY.hasLines()) {
                    paint.setColor(axisY.getLineColor());
                    canvas.drawLine(left, y, right, y, paint);
                }
            }
        }
        Axis axisX = data.getAxisXBottom();
        if (axisX != null) {
            for (AxisValue value : axisX.getValues()) {
                // X labels, unlike Y labels, are placed by value through the current viewport, so
                // zooming moves them.
                float x = toX(value.getValue(), left, right);
                // Values outside the visible range are skipped rather than drawn in the margins.
                if (x < left || x > right) {
                    continue;
                }
                paint.setColor(axisX.getTextColor());
                canvas.drawText(String.valueOf(value.getLabel()), x, getHeight() - textSize / 2, paint);
                if (axisX.hasLines()) {
                    paint.setColor(axisX.getLineColor());
                    canvas.drawLine(x, top, x, bottom, paint);
                }
            }
        }
        for (Line line : data.getLines()) {
            PointValue last = null;
            for (PointValue p : line.getValues()) {
                float x = toX(p.getX(), left, right);
                float y = toY(p.getY(), top, bottom);
                // A segment joins each point to the one before it, so a line with a single point
                // draws only its dot.
                if (last != null) {
                    paint.setColor(line.getColor());
                    paint.setStrokeWidth(line.getStrokeWidth() * density);
                    // Dashes are 4 dp on and 4 dp off.
                    paint.setPathEffect(line.needDashLine ? new DashPathEffect(new float[]{4 * density, 4 * density}, 0) : null);
                    canvas.drawLine(toX(last.getX(), left, right),
                            toY(last.getY(), top, bottom), x, y, paint);
                }
                // Reset so the dot is not drawn with the dash pattern.
                paint.setPathEffect(null);
                // The dot color follows the point's Y value through getLevelColor, independent of
                // the line color.
                paint.setColor(line.getLevelColor(p.getY()));
                // Each dot is drawn after the segment that ends at it, so it lies on top.
                canvas.drawCircle(x, y, line.getPointRadius() * density, paint);
                last = p;
            }
        }
    }

    private float toX(float value, float left, float right) {
        // A zero-width viewport, as when all points share one x, puts every point in the
        // horizontal middle instead of dividing by zero.
        if (currentViewport.width() == 0) {
            return (left + right) / 2;
        }
        // Linear map. Example: viewport 0 to 100, left 30 and right 330 send value 50 to 30 + 300
        // * 0.5 = 180.
        return left + (right - left) * (value - currentViewport.left) / currentViewport.width();
    }

    private float toY(float value, float top, float bottom) {
        if (currentViewport.height() == 0) {
            return (top + bottom) / 2;
        }
        // Measured up from bottom because screen y grows downward, so larger values are drawn
        // higher.
        return bottom - (bottom - top) * (value - currentViewport.bottom) / currentViewport.height();
    }
}
