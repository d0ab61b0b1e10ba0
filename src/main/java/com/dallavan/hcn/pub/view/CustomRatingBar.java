/*
 * Draws a row of INDEX dots as a star rating, with the first ceil(rating) dots lit. When the view
 * is clickable, a touch turns the finger's horizontal position into a whole score, stores it
 * through setRating and reports it to GiveRatingListener. Measuring, drawing and touch handling
 * all use the same 16dp cell per star.
 */
package com.dallavan.hcn.pub.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 星级：显示 INDEX 颗星（默认 5），前 rating 颗点亮；可点击时按点到的位置打分并通知 GiveRatingListener
 */
public class CustomRatingBar extends View {

    public interface GiveRatingListener {
        void rating(float score);
    }

    /** 显示几颗星 */
    public int INDEX = 5;
    /**
     * Fractional values are allowed; drawing rounds up, so 2.3 lights 3 stars.
     */
    private float rating;
    /** 星级本身：列表的行经 ratingBarSrc 设分数 */
    public final CustomRatingBar ratingBarSrc = this;
    private GiveRatingListener giveRatingListener;
    private final Paint on = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint off = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        on.setColor(Color.parseColor("#FFC347"));
        off.setColor(Color.parseColor("#DDDDDD"));
    }

    public void setGiveRatingListener(GiveRatingListener giveRatingListener) {
        this.giveRatingListener = giveRatingListener;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    private float starSize() {
        // 16dp converted to pixels; at density 2 each star cell is 32px.
        return 16 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(starSize());
        // The width is always sized for 5 cells plus padding, whatever INDEX holds.
        setMeasuredDimension(resolveSize(size * 5 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        // A rating of 0 or less lights every star.
        float lit = rating > 0 ? rating : INDEX;
        for (int i = 0; i < INDEX; i++) {
            // Each dot is centred in its own cell, with a radius of 40% of the cell.
            canvas.drawCircle(getPaddingLeft() + size * i + size / 2, getPaddingTop() + size / 2, size * 0.4f,
                    i < Math.ceil(lit) ? on : off);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
            // The score is the index of the cell under the finger plus one, clamped to 1..INDEX.
            // At density 2 with no padding, x = 70 gives 70/32 = 2, so the score is 3.
            float score = Math.max(1, Math.min(INDEX, (int) ((event.getX() - getPaddingLeft()) / starSize()) + 1));
            // The listener fires only when the score changes, so repeated MOVE events over the
            // same star report once.
            if (score != rating) {
                setRating(score);
                if (giveRatingListener != null) {
                    giveRatingListener.rating(score);
                }
            }
        }
        // Consumes every event while clickable, so the view keeps receiving MOVE and UP.
        return true;
    }
}
