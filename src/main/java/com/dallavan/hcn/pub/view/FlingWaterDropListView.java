/*
 * Pull-to-refresh list that recognises horizontal swipes on rows. ACTION_DOWN records the touch
 * point and the row under it. On ACTION_UP, a mostly horizontal move beyond the touch slop goes to
 * flingRow, which opens that row's delete label for a left swipe and closes the labels otherwise.
 */
package com.dallavan.hcn.pub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.app.tanklib.waterdroplistview.WaterDropListView;

/**
 * 可下拉刷新的列表，行（FlingLeftView）向左滑时露出它的删除，别的行收起
 */
public class FlingWaterDropListView extends WaterDropListView {

    private float downX, downY;
    /**
     * The row under the last ACTION_DOWN, or INVALID_POSITION when the touch started outside every
     * row.
     */
    private int downPosition = INVALID_POSITION;
    private final int touchSlop;

    public FlingWaterDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            break;
        case MotionEvent.ACTION_UP:
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // With a slop of 16, dx -40 and dy 10 open the row; dx -10 is under the slop and falls
            // through to normal list handling.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && downPosition != INVALID_POSITION) {
                flingRow(downPosition, dx < 0);
                // Consuming the UP stops the list from also treating the swipe as a click.
                return true;
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    /** 向左滑 position 这一行：露出删除；向右：收起 */
    public void flingRow(int position, boolean left) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FlingLeftView) {
                // position is an adapter position while child indices count from the first visible
                // row, so their difference picks the child. Every other FlingLeftView row is
                // shrunk, which leaves at most one open.
                if (left && i == position - getFirstVisiblePosition()) {
                    ((FlingLeftView) child).expand();
                } else {
                    ((FlingLeftView) child).shrink();
                }
            }
        }
    }
}
