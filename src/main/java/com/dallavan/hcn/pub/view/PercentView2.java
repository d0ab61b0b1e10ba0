/*
 * Ring progress view with a stroke of a tenth of the width: it draws a grey full ring, then an arc
 * from the top covering progress/totalProgress of the circle once a positive total is set.
 */
package com.dallavan.hcn.pub.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度：剩余次数占总次数的比例
 */
public class PercentView2 extends View {
    /**
     * Starts at 0, so only the grey ring shows until setTotalProgress is called with a positive
     * value.
     */
    private int totalProgress;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PercentView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setTotalProgress(int totalProgress) {
        this.totalProgress = totalProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        // Guards the division. progress is not capped here, so a value above the total sweeps more
        // than 360 degrees and shows a full ring.
        if (totalProgress > 0) {
            paint.setColor(Color.parseColor("#35b46f"));
            // 3 of 12 sweeps 90 degrees clockwise from 12 o'clock.
            canvas.drawArc(oval, -90, 360f * progress / totalProgress, false, paint);
        }
    }
}
