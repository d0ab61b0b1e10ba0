/*
 * Draws a stroked rectangle from the left, top, right and bottom fields, plus optional points. On
 * each redraw it also slides the whole view toward the new top-left corner. The corner drawn last
 * is kept between draws so that the next draw can animate from it.
 */
package com.example.asus.detectionandalign.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.example.asus.detectionandalign.R;

public class DrawFaceFrameView extends View {
    private float top;
    private float bottom;
    private float left;
    private float right;
    /**
     * Flat x,y pairs in the layout Canvas.drawPoints expects; when null, no points are drawn.
     */
    private float[] points;
    /**
     * Corner from the previous draw; while both values are zero, no animation runs.
     */
    private float previousLeft = 0;
    private float previousTop = 0;

    public DrawFaceFrameView(Context context) {
        super(context);
    }

    public DrawFaceFrameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fresh paint with a 26-pixel stroke in the primary color is built on every draw and
        // used for both the rectangle and the points.
        Paint paint = new Paint();
        paint.setStrokeWidth(26);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        paint.setStyle(Paint.Style.STROKE);
        RectF rectF = new RectF(left, top, right, bottom);
        canvas.drawRect(rectF, paint);
        if(points!=null){
            canvas.drawPoints(points,paint);
        }

        // Skipped while the stored corner is exactly (0,0), as on the first draw.
        if(previousLeft!=0||previousTop!=0){
            // 动画
            ObjectAnimator animatorX = new ObjectAnimator();
            // For example, with a previous corner of (10,20) and a new one of (30,40),
            // translationX animates from 10 to 30 and translationY from 20 to 40, together over
            // 100 ms.
            ObjectAnimator xA = ObjectAnimator.ofFloat(this, "translationX", previousLeft, left);
            ObjectAnimator animatorY = new ObjectAnimator();
            ObjectAnimator yA = ObjectAnimator.ofFloat(this, "translationY", previousTop, top);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(xA, yA);
            animatorSet.setDuration(100);
            // 动画移动
            animatorSet.start();
        }

        // Stored after drawing so the next draw animates from this corner.
        previousLeft = left;
        previousTop = top;
    }
}
