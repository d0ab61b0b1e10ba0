/*
 * Floating button that can be dragged. ACTION_DOWN records the raw touch point and the current
 * translation. ACTION_MOVE moves the view by translation once the finger passes the touch slop.
 * ACTION_UP turns a touch that never dragged into performClick, which reaches the Onclick set
 * through setOnClick.
 */
package com.dallavan.hcn.pub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可拖动的悬浮按钮：拖动时跟随手指，没有拖动的轻点调用 Onclick
 */
public class RealtimeImageView extends ImageView {

    public interface Onclick {
        void onclick();
    }

    private Onclick onclick;
    /**
     * Raw screen coordinates are used because the view itself moves during a drag, which would
     * shift coordinates relative to the view.
     */
    private float downX, downY, startTx, startTy;
    /**
     * Once set, it stays true for the rest of the gesture, so the view keeps following even when
     * the finger returns near its start.
     */
    private boolean dragged;
    private final int slop;

    public RealtimeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnClick(Onclick onclick) {
        this.onclick = onclick;
        // performClick triggers this listener, so the Onclick callback runs only through it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RealtimeImageView.this.onclick != null) {
                    RealtimeImageView.this.onclick.onclick();
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startTx = getTranslationX();
                startTy = getTranslationY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (dragged || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    dragged = true;
                    // Offsets are measured from the translation at touch-down, so a start of 50
                    // and dx of 30 give 80, and successive drags add up.
                    setTranslationX(startTx + dx);
                    setTranslationY(startTy + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    performClick();
                }
                break;
        }
        // Always consumes events, so the whole gesture reaches the button rather than its parent.
        return true;
    }
}
