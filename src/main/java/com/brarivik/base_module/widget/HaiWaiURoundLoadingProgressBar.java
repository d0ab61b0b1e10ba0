/*
 * Draws a circular loading indicator: a thin ring, a bright 90-degree band moving along it, and a
 * text label in the centre. setCurrentValue wraps values that fall outside minValue..maxValue.
 * From Honeycomb on it also starts a ValueAnimator that repeats the run from the old value to the
 * new one each second and redraws on every frame. startAnim and stopAnim drive the value toward
 * maxValue or minValue, and onDraw maps the value to an angle within the range.
 */
package com.brarivik.base_module.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class HaiWaiURoundLoadingProgressBar extends View {
    private float valueTextWidth;
    private float textTotalHeight;
    private String text = "0"; // 进度描叙文字

    private int minValue = 0; // 最小值
    private int maxValue = 100; // 最大值
    private int currentValue = 0;// 当前值
    private int progressColor = Color.parseColor("#ffffff");//进度条颜色
    private Paint progressP = new Paint();// 进度条
    private Paint bgP = new Paint();// 背景圆弧 画笔
    private Paint valueP = new Paint(); // 字体画笔
    private int bgColor = Color.rgb(199, 199, 199); //背景圆弧 颜色

    private float startAngle = 0; // 说明当前控件是 从+X轴 开始计算
    private float sweepAngle = 360; // 说明从+X轴开始360度 就是整体圆弧角度
    private RectF oval = new RectF(); // 圆弧所在矩形

    private float valueTextSize = 72; //文字大小size
    private ValueAnimator valueAnimator;
    private final static int DIS_DIFF = 90;
    private boolean isAnim;


    public void setAllParam(float startAngle, float sweepAngle, int min, int max, int value, String text) {
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.minValue = min;
        this.maxValue = max;
        this.currentValue = value;
        this.text = text;
        // currentValue was just assigned, so old and new values are equal here. A value of 0 is
        // only stored, and -1 is ignored.
        setCurrentValue(currentValue);

    }


    public void setText(String text) {
        this.text = text;
        valueTextWidth = valueP.measureText(text);
        invalidate();
    }

    public String getText() {
        return this.text;
    }

    public HaiWaiURoundLoadingProgressBar(Context context) {
        this(context, null);
    }

    public HaiWaiURoundLoadingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HaiWaiURoundLoadingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 进度条
        progressP.setAntiAlias(true);
        progressP.setStyle(Paint.Style.STROKE);
        progressP.setColor(progressColor);
        progressP.setStrokeCap(Paint.Cap.ROUND);
        progressP.setStrokeWidth(3);

        // 背景 圆弧
        bgP.setAntiAlias(true);
        bgP.setStyle(Paint.Style.STROKE);
        bgP.setColor(bgColor);
        bgP.setStrokeCap(Paint.Cap.ROUND);
        bgP.setStrokeWidth(3);
        // 值
        valueP.setAntiAlias(true);
        valueP.setStrokeCap(Paint.Cap.ROUND);
        valueP.setTextSize(valueTextSize);
        valueP.setColor(progressColor);
        valueTextWidth = valueP.measureText(text);

        Paint.FontMetrics fontMetrics = valueP.getFontMetrics();
        textTotalHeight = fontMetrics.bottom + fontMetrics.top;

    }

    // 设置 进度条颜色
    public void setProgressColor(int color) {
        // Takes effect on the next animation frame, where the paints are recoloured; nothing is
        // redrawn here.
        progressColor = color;
    }

    // 设置 当前值
    public void setCurrentValue(int value) {
        // -1 leaves everything unchanged, and 0 is stored with no redraw or animation. Values out
        // of range wrap around: with 0..100, 120 becomes 0 and -5 becomes 100.
        if (value == -1) return; // -1 不变
        if (value == 0) {
            currentValue = value;
            return;
        }
        int oldValue = currentValue;

        this.currentValue = value;

        if (currentValue > maxValue) { // 超出范围时 回绕到另一端
            currentValue = minValue;
        } else if (currentValue < minValue) {
            currentValue = maxValue;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Log.d("xxx", oldValue + "---" + currentValue);
            performAnimate(oldValue, currentValue);
        } else {
            valueTextWidth = valueP.measureText(text);
            invalidate();
        }
    }

    public boolean isAnim() {
        return isAnim;
    }

    public void startAnim() {
        // With the default range and a value of 0, this runs 0 to 100 over 1000 ms and repeats
        // until stopAnim.
        setCurrentValue(maxValue);
        isAnim = true;
    }

    public void stopAnim() {
        // With minValue 0, setCurrentValue only stores 0; cancel then stops the running loop.
        setCurrentValue(minValue);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && valueAnimator != null) {
            valueAnimator.cancel();
        }
        isAnim = false;
    }

    private void performAnimate(int from, int to) {

        // The animator is created once and reused; later calls replace only its start and end
        // values before starting it again.
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofInt(from, to);
        } else {
            valueAnimator.setIntValues(from, to);
        }
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);//无限循环

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue(); //获取当前属性值
                currentValue = value;
                // Each frame reapplies progressColor, so a colour set through setProgressColor
                // shows from then on.
                progressP.setColor(progressColor);
                valueP.setColor(progressColor);
                valueTextWidth = valueP.measureText(text);
                invalidate();
            }
        });
        valueAnimator.setDuration(1000).start();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        c.drawArc(oval, startAngle, sweepAngle, false, bgP); //绘制背景
        // The sweep scales sweepAngle by (currentValue - minValue) / (maxValue - minValue), so
        // maxValue must differ from minValue. It always starts at 0 degrees (3 o'clock), not at
        // startAngle.
        c.drawArc(oval, 0f, sweepAngle * (currentValue - minValue) / (maxValue - minValue), false, progressP); //绘制进度条
        // Only the last DIS_DIFF degrees stay bright, and this must be drawn after the progress
        // arc. At 50 of 0..100 with a 360 sweep, the arc is 180 and arcDs is 90, so background
        // paint covers 0 to 90. At 10, the arc is 36 and arcDs is -54, so a progress arc back to
        // -54 is added, giving 90 degrees again.
        float arcDs = sweepAngle * (currentValue - minValue) / (maxValue - minValue) - DIS_DIFF;
        if (arcDs < 0) {
            c.drawArc(oval, 0f, arcDs, false, progressP);
        } else {
            c.drawArc(oval, 0f, arcDs, false, bgP);
        }
        // The negative font-metric sum lowers the baseline below width/2 by about half the text
        // height.
        c.drawText(text, (getWidth() - valueTextWidth) / 2, (getWidth() - textTotalHeight) / 2, valueP);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w <= 0 || h <= 0) { // 宽或高不大于0 就不设置了
            return;
        }
        if (w == oldw && h == oldh) { // 如果新旧大小一致 就不设置了
            return;
        }
        int paddingLeft = getPaddingLeft();// 获取外边距 padding
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        if (null != oval) {
            // Sized from w alone, so the ring is a square set by the width.
            oval.set(paddingLeft, paddingTop, w - paddingRight, w - paddingBottom); // 先将宽 转成正方行
        }
    }
}
