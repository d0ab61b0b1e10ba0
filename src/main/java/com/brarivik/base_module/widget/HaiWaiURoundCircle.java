/*
 * Draws a grey full ring with a coloured arc over it and a title centred inside, in a square sized
 * from the view width. setArc sets the arc length in degrees and its colour, and setTitle and
 * setBgColor change the text and ring colour; each one asks for a redraw. The ring rectangle is
 * set only in onSizeChanged, from the width and padding.
 */
package com.brarivik.base_module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HaiWaiURoundCircle extends View {
    private float titleTextHeight;
    private float titleTextWidth;
    private String title = ""; // 进度描叙文字
    private Paint bgP = new Paint();// 圆弧 画笔
    private Paint arcP = new Paint();// 圆弧 画笔
    private Paint titleP = new Paint(); // 字体画笔
    private int bgColor = Color.rgb(199, 199, 199); //背景圆弧 颜色
    /**
     * Length of the coloured arc in degrees, set by setArc.
     */
    private float arcAngle;
    private float startAngle = 0; // 说明当前控件是 从+X轴 开始计算
    private float sweepAngle = 360; // 说明从+X轴开始360度 就是整体圆弧角度
    private RectF oval = new RectF(); // 圆弧所在矩形

    private float titleTextSize = 42; //文字大小
    private int arcColor = 0xFF44E8CA;//进度条颜色

    public HaiWaiURoundCircle(Context context) {
        this(context, null);
    }

    public HaiWaiURoundCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HaiWaiURoundCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 圆弧1
        bgP.setAntiAlias(true);
        bgP.setStyle(Paint.Style.STROKE);
        bgP.setColor(bgColor);
        bgP.setStrokeCap(Paint.Cap.ROUND);
        bgP.setStrokeWidth(14);

        // 圆弧2
        arcP.setAntiAlias(true);
        arcP.setStyle(Paint.Style.STROKE);
        arcP.setColor(arcColor);
        arcP.setStrokeCap(Paint.Cap.ROUND);
        arcP.setStrokeWidth(14);
        // 字体
        titleP.setAntiAlias(true);
        titleP.setColor(0xFF333333);
        titleP.setStrokeCap(Paint.Cap.ROUND);
        titleP.setTextSize(titleTextSize);
        titleTextWidth = titleP.measureText(title);

        Paint.FontMetrics fontMetrics = titleP.getFontMetrics();
        // top is negative, so for usual fonts this sum is negative, and onDraw subtracts it to
        // move the baseline down. For example, top -40 and bottom 10 give -30, which puts the
        // baseline at width/2 + 15 so the glyphs sit around the centre.
        titleTextHeight = fontMetrics.bottom + fontMetrics.top;

    }

    // 设置 背景圆弧 颜色
    public void setBgColor(int color) {
        this.bgColor = color;
        try {
            bgP.setColor(bgColor);
        } catch (Exception e) {
        }
        invalidate();
    }

    //设置描述文字
    public void setTitle(String title) {
        this.title = title;
        try {
            titleTextWidth = titleP.measureText(title);

            Paint.FontMetrics fontMetrics = titleP.getFontMetrics();
            titleTextHeight = fontMetrics.bottom + fontMetrics.top;
        } catch (Exception e) {
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        c.drawArc(oval, startAngle, sweepAngle, false, bgP); //绘制背景
        // The arc starts at -90 degrees, the top of the circle, and the negated sweep runs
        // counterclockwise. setArc(90, color) fills the quarter from 12 to 9 o'clock.
        c.drawArc(oval, -90f, -1 * arcAngle, false, arcP); //绘制进度条
        c.drawText(title, (getWidth() - titleTextWidth) / 2, (getWidth() - titleTextHeight) / 2, titleP); //绘制描述文字
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When the height is only bounded, as with wrap_content, the view is measured again with
        // its height fixed to the measured width, which makes it square.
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
            // Both the right and the bottom come from w, so the ring stays round even when h
            // differs from w.
            oval.set(paddingLeft, paddingTop, w - paddingRight, w - paddingBottom); // 先将宽 转成正方行
        }
    }

    /**
     * 设置 进度 和 颜色
     *
     * @param value
     * @param color
     */
    public void setArc(int value, int color) {
        this.arcAngle = (float) value;
        this.arcColor = color;
        arcP.setColor(arcColor);
        // Unlike invalidate, postInvalidate may be called off the UI thread.
        postInvalidate();
    }
}
