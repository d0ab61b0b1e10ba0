package com.ralvomex.xlibs.core.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid with the given number of columns.
 */
public class RecyclerSpaceDivider extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final int mSpanCount;

    private final boolean mIncludeEdge;

    public RecyclerSpaceDivider(int space, int spanCount) {
        this(space, spanCount, true);
    }

    /**
     * includeEdge: the outer edges of the grid get the space too; otherwise only the gaps between
     * cells do.
     */
    public RecyclerSpaceDivider(int space, int spanCount, boolean includeEdge) {
        mSpace = space;
        mSpanCount = spanCount;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Assumes each item takes exactly one span, so the column is the adapter position modulo
        // spanCount.
        int column = position % mSpanCount;
        if (!mIncludeEdge) {
            // Each cell gets space*(spanCount-1)/spanCount in total, and every inner gap adds up
            // to space: with space 30 and 3 columns the left/right pairs are 0/20, 10/10 and 20/0.
            outRect.left = column * mSpace / mSpanCount;
            outRect.right = mSpace - (column + 1) * mSpace / mSpanCount;
            // The first row has nothing above it. Every other row takes the gap on its top.
            outRect.top = position < mSpanCount ? 0 : mSpace;
            return;
        }
        // Outer edges get the full space too: with space 30 and 3 columns the left/right pairs are
        // 30/10, 20/20 and 10/30.
        outRect.left = mSpace - column * mSpace / mSpanCount;
        outRect.right = (column + 1) * mSpace / mSpanCount;
        // Only the first row adds the top edge. Every row carries the bottom gap.
        if (position < mSpanCount) {
            outRect.top = mSpace;
        }
        outRect.bottom = mSpace;
    }
}
