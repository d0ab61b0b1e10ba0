/*
 * Item decoration that reserves mSize pixels under every row in getItemOffsets and paints a
 * rectangle into that gap in onDraw. The line spans the list width minus the list's own padding
 * and the extra insets.
 */
package com.ralvomex.xlibs.core.recycler;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel grey line under each row of a vertical list, inset by the given padding.
 */
public class RecyclerDivider extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private int mSize = 1;
    private int mPaddingLeft;
    private int mPaddingRight;

    public RecyclerDivider() {
        mPaint.setColor(Color.parseColor("#E5E5E5"));
    }

    public RecyclerDivider setPadding(int left, int right) {
        mPaddingLeft = left;
        mPaddingRight = right;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space is added below every row, the last one included.
        outRect.set(0, 0, 0, mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mPaddingLeft;
        // Example: width 1080, parent padding 0 and insets of 16 and 16 give a line from x 16 to
        // 1064.
        int right = parent.getWidth() - parent.getPaddingRight() - mPaddingRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Drawn at each visible child's bottom, into the gap reserved by getItemOffsets.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + mSize, mPaint);
        }
    }
}
