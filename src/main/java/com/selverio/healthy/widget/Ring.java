/*
 * Circular progress view: onDraw strokes a faint full ring, then a white arc from the top whose
 * sweep is current out of max. setCurrent animates current with a ValueAnimator, redrawing on each
 * frame and passing frames and the end to an optional listener.
 */
package com.selverio.healthy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 圆环进度：灰色底环上画出 current/max 的弧，setCurrent 以动画走到新值。
 */
public class Ring extends View {

    /** 动画的每一帧和结束 */
    public interface AnimateStateListener {
        void onAnimationEnd(Animator animation);

        void onAnimationUpdate(ValueAnimator animation);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    /**
     * The value drawn, updated by the animation on each frame rather than set directly.
     */
    private float current;

    public Ring(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        // Does not redraw; the new max applies from the next draw.
        this.max = max;
    }

    /**
     * 以 1 秒的动画走到 current；fromCurrent 为 false 时从 0 开始
     */
    public void setCurrent(int current, final AnimateStateListener listener, boolean fromCurrent) {
        // With fromCurrent true, the animation starts where the ring is now, so a change in
        // mid-animation carries on without a jump.
        ValueAnimator animator = ValueAnimator.ofFloat(fromCurrent ? this.current : 0, current);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat produces Float values, which is why this cast holds.
                Ring.this.current = (Float) animation.getAnimatedValue();
                invalidate();
                if (listener != null) {
                    listener.onAnimationUpdate(animation);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stroke width is one twentieth of the shorter side: a 200 × 200 view gets a 10-pixel
        // ring.
        float stroke = Math.min(getWidth(), getHeight()) / 20f;
        paint.setStrokeWidth(stroke);
        // The stroke is centred on the oval, so insetting by the stroke width keeps the whole ring
        // inside the view.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Alpha 60 of 255 makes the base ring a faint white.
        paint.setColor(Color.argb(60, 255, 255, 255));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        // Starts at 12 o'clock and runs clockwise: max 100 and current 25 sweep 90 degrees. Max 0
        // gives a zero sweep instead of dividing by zero.
        canvas.drawArc(oval, -90, max == 0 ? 0 : 360 * current / max, false, paint);
    }
}
