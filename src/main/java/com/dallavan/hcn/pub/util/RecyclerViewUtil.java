/*
 * Sets up RecyclerViews as vertical lists. The longer overloads also add an item decoration that
 * leaves a gap of fixed height under every item and paints it in a solid color, with optional side
 * insets.
 */
package com.dallavan.hcn.pub.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 的常用设置
 */
public class RecyclerViewUtil {

    /**
     * 竖向列表
     */
    public static void initLinearV(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * 竖向列表，项之间是 colorRes 颜色、dividerRes 高的分隔
     */
    public static void initLinearV(Context context, RecyclerView recyclerView, int colorRes, int dividerRes) {
        // Passing 0 for both insets makes the divider span the full width inside the padding.
        initLinearV(context, recyclerView, colorRes, dividerRes, 0, 0);
    }

    /**
     * 同上，分隔左右各缩进 leftRes、rightRes（0 表示不缩进）
     */
    public static void initLinearV(Context context, RecyclerView recyclerView, int colorRes, int dividerRes,
                                   int leftRes, int rightRes) {
        // Each call sets a new layout manager and adds another decoration, so calling it twice on
        // one view draws two sets of dividers.
        initLinearV(context, recyclerView);
        final int height = context.getResources().getDimensionPixelSize(dividerRes);
        // 0 is checked before the lookup because it is not a valid resource id.
        final int left = leftRes == 0 ? 0 : context.getResources().getDimensionPixelSize(leftRes);
        final int right = rightRes == 0 ? 0 : context.getResources().getDimensionPixelSize(rightRes);
        final Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, colorRes));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Space is kept below every item, the last one included.
                outRect.set(0, 0, 0, height);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    // Paints the gap below each visible child. Example: a 1080 px wide list with
                    // no padding and a 30 px left inset fills x 30 to 1080, from the child's
                    // bottom down by height.
                    View child = parent.getChildAt(i);
                    c.drawRect(parent.getPaddingLeft() + left, child.getBottom(),
                            parent.getWidth() - parent.getPaddingRight() - right, child.getBottom() + height, paint);
                }
            }
        });
    }
}
