/*
 * Draws a drawable divider in the gaps between the children of a RecyclerView laid out by a
 * LinearLayoutManager, using topBottom, leftRight and mDivider from SpacesItemDecorationEntrust.
 * getItemOffsets reserves the gaps, and onDraw reads them back through the layout manager's
 * decoration sizes to place each divider, so both methods must use the same orientation branch and
 * spacing values.
 */
package com.brarivik.base_module.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 *
 * @Description: 线性布局item分割线委托类
 */
public class LinearEntrust extends SpacesItemDecorationEntrust {

    public LinearEntrust(int topBottom, int leftRight, int mDrawable) {
        super(topBottom, leftRight, mDrawable);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // Returns when there is no divider drawable or no laid-out child; the cast above assumes
        // the RecyclerView uses a LinearLayoutManager.
        if (mDivider == null || layoutManager.getChildCount() == 0) {
            return;
        }
        final int childCount = parent.getChildCount();
        //区分水平或垂直
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            //垂直
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Integer division centres the divider in the top gap: a top decoration of 10 with
                // topBottom 4 gives (10 + 1 - 4) / 2 = 3, so the divider starts 3 px below the
                // child; when the decoration equals topBottom the result is 0.
                float dd = (layoutManager.getTopDecorationHeight(child) + 1 - topBottom) / 2;
                int left = layoutManager.getLeftDecorationWidth(child);
                int right = parent.getWidth() - layoutManager.getLeftDecorationWidth(child);
                int top = (int) (child.getBottom() + dd);
                int bottom = top + topBottom;
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        } else {
            //水平
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                float dd = (layoutManager.getLeftDecorationWidth(child) + 1 - leftRight) / 2;
                int left = (int) (child.getRight() + dd);
                int right = left + leftRight;
                int top = layoutManager.getTopDecorationHeight(child);
                int bottom = parent.getHeight() - layoutManager.getTopDecorationHeight(child);
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            // Only the last adapter item gets a bottom inset; the top inset on every item makes
            // each gap between items topBottom tall.
            if (parent.getChildAdapterPosition(view) == (layoutManager.getItemCount() - 1)) {
                outRect.bottom = topBottom;
            }
            outRect.top = topBottom;
            outRect.left = leftRight;
            outRect.right = leftRight;
        } else {
            // Horizontal mirror of the branch above: only the last item gets a right inset, and
            // each item's left inset forms the gap.
            if (parent.getChildAdapterPosition(view) == (layoutManager.getItemCount() - 1)) {
                outRect.right = leftRight;
            }
            outRect.top = topBottom;
            outRect.left = leftRight;
            outRect.bottom = topBottom;
        }

    }
}
