/*
 * Ring progress view. Each draw sizes the stroke to a tenth of the shorter side, paints a full
 * grey ring, overlays an arc from the top in proportion to progress/totalProgress, and centres an
 * optional bitmap inside. The setters only store their values and invalidate.
 */
package com.dallavan.hcn.pub.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度：中间一张图，外圈按 progress / totalProgress 画出弧
 */
public class PercentView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private Bitmap bitmap;
    /**
     * Defaults to 100, so progress reads as a percentage until this is changed.
     */
    private int totalProgress = 100;
    private int progress;

    public PercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setBimapResID(int resId) {
        // The bitmap is decoded at its natural size and drawn unscaled, so a large resource can
        // extend past the ring.
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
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
        // A 200x160 view gets a 16px stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // Insetting by the stroke width keeps the thick line inside the view.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0xF4, 0x43, 0x36));
        // The arc starts at -90 degrees (12 o'clock) and runs clockwise. Progress above the total
        // is capped at a full circle, and a total of 0 is treated as 1; 30 of 120 sweeps 90
        // degrees.
        canvas.drawArc(oval, -90, 360f * Math.min(progress, totalProgress) / Math.max(1, totalProgress), false, paint);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f, null);
        }
    }
}
