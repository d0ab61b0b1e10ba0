/*
 * Turns a touch x into a position from 0 to 1 across the padded width and reports it as a rounded
 * integer in [min, max]. Touches and setValue both end in setPosition, which clamps, redraws and
 * calls the listener only on a real change. With animation, setValue runs a 300 ms animator whose
 * frames call setPosition instead.
 */
package com.selverio.healthy.widget.slide;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑块：在 [min, max] 中选一个整数，拖动时回调 fromUser 为 true；setValue 可带动画移过去。
 */
public class Slider extends View {

    public interface OnPositionChangeListener {
        void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPositionChangeListener listener;
    private int min = 0;
    private int max = 100;
    private float position;
    private ValueAnimator animator;

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 取值范围；当前值保持在范围内（animation 时移动带动画）
     */
    public void setValueRange(int min, int max, boolean animation) {
        // Reads the value under the old range first so the same number is placed again in the new
        // one; position 0.5 on 0-100 gives 50, which on 0-200 becomes position 0.25.
        int value = getValue();
        this.min = min;
        this.max = max;
        setValue(value, animation);
    }

    public void setValue(float value, boolean animation) {
        float v = Math.max(min, Math.min(max, value));
        // When max equals min the division would be by zero, so the position is set to 0 instead.
        float pos = max == min ? 0 : (v - min) / (max - min);
        if (animation) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(position, pos);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setPosition((float) animation.getAnimatedValue(), false);
                }
            });
            animator.start();
        } else {
            setPosition(pos, false);
        }
    }

    public int getValue() {
        // Example: min 10, max 20, position 0.34 gives round(13.4) = 13.
        return Math.round(min + (max - min) * position);
    }

    private void setPosition(float pos, boolean fromUser) {
        float oldPos = position;
        int oldValue = getValue();
        position = Math.max(0, Math.min(1, pos));
        invalidate();
        // oldValue is read before position changes; no callback when the clamped position equals
        // the old one, so dragging past an end sends nothing more.
        if (listener != null && oldPos != position) {
            listener.onPositionChanged(this, fromUser, oldPos, position, oldValue, getValue());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Ignores touches on a disabled view or one with no room between its paddings, which also
        // keeps width from being zero below.
        if (width <= 0 || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Keeps the parent from taking over the gesture while the finger is down, and lets
                // it go again on ACTION_UP.
                getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                setPosition((event.getX() - getPaddingLeft()) / width, true);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        paint.setStrokeWidth(cy / 4);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, cy, left + width, cy, paint);
        paint.setColor(Color.parseColor("#22B589"));
        canvas.drawLine(left, cy, left + width * position, cy, paint);
        canvas.drawCircle(left + width * position, cy, cy / 2, paint);
    }
}
