/*
 * Spaces and draws dividers between the cells of a RecyclerView laid out by a GridLayoutManager,
 * in either orientation. getItemOffsets reserves the gaps around each cell from leftRight and
 * topBottom. onDraw then reads those reserved decoration sizes back from the layout manager and
 * places strips of the mDivider drawable inside the gaps. Because onDraw derives its positions
 * from the offsets, changing one method means checking the other.
 */
package com.brarivik.base_module.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridEntrust extends SpacesItemDecorationEntrust {

    public GridEntrust(int leftRight, int topBottom, int mode) {
        super(leftRight, topBottom, mode);
    }

    //画一笔
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The parent must use a GridLayoutManager: this cast runs before any check and throws for
        // any other manager.
        GridLayoutManager mLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup spanSizeLookup = mLayoutManager.getSpanSizeLookup();
        if (mDivider == null || mLayoutManager.getChildCount() == 0) {
            return;
        }
        float temp;
        float offsetOfSpace = 0.0f;
        int dividerLeft;
        int dividerTop;
        int dividerRight;
        int dividerBottom;
        int spanCount = mLayoutManager.getSpanCount();
        final int childCount = parent.getChildCount();

        if (mLayoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            for (int i = 0; i < childCount; i++) {
                boolean isLastColumn;      //是否为最后一列
                boolean isFirstRow;        //是否为第一行
                View child = parent.getChildAt(i);

                // Gap between the child's right edge and its divider. The decoration widths are
                // scaled by spanCount/(spanCount+1), leftRight is taken off and the rest is
                // halved. With spanCount 3 and leftRight 30 a cell's offsets sum to 40, so temp is
                // 30 and offsetOfSpace is (30 + 1 - 30) / 2 = 0.5.
                temp = mLayoutManager.getLeftDecorationWidth(child);
                temp += mLayoutManager.getRightDecorationWidth(child);
                temp *= spanCount;
                temp /= spanCount + 1;
                offsetOfSpace = temp + 1 - leftRight;
                offsetOfSpace /= 2.0f;

                // Overhang of the column strips above and below a cell. When the bottom offset
                // equals topBottom, the integer expression is (1) / 2 = 0.
                int bottomDecorationHeight = mLayoutManager.getBottomDecorationHeight(child);
                temp = (bottomDecorationHeight + 1 - topBottom) / 2;

                int viewPositon = parent.getChildAdapterPosition(child);
                int span = spanSizeLookup.getSpanSize(viewPositon);
                int spanIndex = spanSizeLookup.getSpanIndex(viewPositon, mLayoutManager.getSpanCount());
                isFirstRow = mLayoutManager.getSpanSizeLookup().getSpanGroupIndex(viewPositon, spanCount) == 0;
                //画上边线
                if (!(isFirstRow || spanIndex != 0)) {

                    // Reached only for the first cell of each row after the first, so each such
                    // row gets one horizontal line. It is inset by the left decoration width on
                    // both sides and ends temp pixels above the child top.
                    dividerLeft = mLayoutManager.getLeftDecorationWidth(child);
                    dividerRight = parent.getWidth() - mLayoutManager.getLeftDecorationWidth(child);
                    dividerTop = (int) (child.getTop() - temp) - topBottom;
                    dividerBottom = dividerTop + topBottom;
                    mDivider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                    mDivider.draw(c);
                }

                //画右边线,分割线
                isLastColumn = spanIndex + span == spanCount;
                // A cell is in the last column when its span reaches spanCount, e.g. index 1 with
                // span 2 in a 3-span grid. Only cells outside the last column draw a vertical
                // strip leftRight wide on their right.
                if (!isLastColumn) {
                    dividerLeft = (int) (child.getRight() + offsetOfSpace);
                    dividerRight = dividerLeft + leftRight;
                    dividerTop = child.getTop();
                    if (!isFirstRow) {
                        dividerTop -= temp;
                    }
                    dividerBottom = (int) (child.getBottom() + temp);

                    mDivider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                    mDivider.draw(c);
                }

            }
        } else {
            for (int i = 0; i < childCount; i++) {
                boolean isLastRow;
                boolean isFirstColumn;
                View child = parent.getChildAt(i);
                // The horizontal branch mirrors the vertical one with the axes swapped.
                // offsetOfSpace comes from the right decoration width in integer arithmetic, and
                // temp from the scaled top and bottom heights.
                offsetOfSpace = (mLayoutManager.getRightDecorationWidth(child) + 1 - leftRight) / 2;

                temp = mLayoutManager.getTopDecorationHeight(child);
                temp += mLayoutManager.getBottomDecorationHeight(child);
                temp *= spanCount;
                temp /= spanCount + 1;
                temp -= topBottom;
                temp /= 2.0f;

                int viewPositon = parent.getChildAdapterPosition(child);
                int span = spanSizeLookup.getSpanSize(viewPositon);
                int spanIndex = spanSizeLookup.getSpanIndex(viewPositon, mLayoutManager.getSpanCount());
                isFirstColumn = mLayoutManager.getSpanSizeLookup().getSpanGroupIndex(viewPositon, spanCount) == 0;
                //画左边线
                if (!(isFirstColumn || spanIndex != 0)) {

                    // Drawn only for the first cell of each column after the first. The strip is
                    // leftRight wide and ends offsetOfSpace left of the child.
                    dividerLeft = (int) (child.getLeft() - offsetOfSpace) - leftRight;
                    dividerRight = dividerLeft + leftRight;
                    dividerTop = mLayoutManager.getRightDecorationWidth(child);
                    dividerBottom = parent.getHeight() - mLayoutManager.getTopDecorationHeight(child);
                    mDivider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                    mDivider.draw(c);
                }

                //画分割线
                isLastRow = spanIndex + span == spanCount;
                // Cells not at the end of their column draw a strip offsetOfSpace below the
                // child's bottom, leftRight tall. From the second column on, it also starts
                // offsetOfSpace left of the child.
                if (!isLastRow) {
                    dividerLeft = child.getLeft();
                    if (!isFirstColumn) {
                        dividerLeft -= offsetOfSpace;
                    }
                    dividerRight = (int) (child.getRight() + temp);
                    dividerTop = (int) (child.getBottom() + offsetOfSpace);
                    dividerBottom = dividerTop + leftRight;

                    mDivider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                    mDivider.draw(c);

                }

            }
        }

    }

    /**
     * Full-span cells get leftRight on both sides. Other cells share (spanCount + 1) / spanCount *
     * leftRight, and the left part shrinks as spanIndex grows. For spanCount 3 and leftRight 30,
     * indexes 0, 1 and 2 get 30/10, 20/20 and 10/30. Both outer edges and each inner gap then come
     * to 30, and every column loses the same width.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager mLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int viewPosition = parent.getChildAdapterPosition(view);
        float temp;
        int spanCount = mLayoutManager.getSpanCount();
        if (mLayoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            // Only the first row gets a top offset and every row gets topBottom below it, so
            // neighbouring rows end up topBottom apart.
            if (mLayoutManager.getSpanSizeLookup().getSpanGroupIndex(viewPosition, spanCount) == 0) {
                outRect.top = topBottom;
            }
            outRect.bottom = topBottom;
            if (lp.getSpanSize() == spanCount) {
                outRect.left = leftRight;
                outRect.right = leftRight;
            } else {
                temp = spanCount - lp.getSpanIndex();
                temp /= spanCount;
                outRect.left = (int) (temp * leftRight);
                temp = spanCount + 1;
                temp /= spanCount;
                temp *= leftRight;
                outRect.right = (int) (temp - outRect.left);
            }

        } else {
            // This mirrors the vertical case. Only the first column gets a left offset, each
            // column gets leftRight on its right, and topBottom is split across spans.
            if (mLayoutManager.getSpanSizeLookup().getSpanGroupIndex(viewPosition, spanCount) == 0) {
                outRect.left = leftRight;
            }
            outRect.right = leftRight;
            if (lp.getSpanSize() == spanCount) {
                outRect.top = topBottom;
                outRect.bottom = topBottom;
                return;
            } else {
                temp = spanCount - lp.getSpanIndex();
                temp /= spanCount;
                outRect.top = (int) (temp * topBottom);
                temp = spanCount + 1;
                temp /= spanCount;
                temp *= topBottom;
                outRect.bottom = (int) (temp - outRect.top);
            }
        }
    }

}
