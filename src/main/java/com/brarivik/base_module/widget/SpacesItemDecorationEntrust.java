/*
 * Abstract base for item-decoration strategies: it holds horizontal and vertical spacing and an
 * optional solid-colour divider, and subclasses compute item offsets and draw from them.
 */
package com.brarivik.base_module.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class SpacesItemDecorationEntrust {

    protected Drawable mDivider;
    protected int topBottom;
    protected int leftRight;


    public SpacesItemDecorationEntrust(int leftRight, int topBottom, int defaultDividerColor) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
        // A colour of 0 means no divider and leaves mDivider null.
        if (defaultDividerColor != 0) {
            mDivider = new ColorDrawable(defaultDividerColor);
        }

    }

    abstract void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state);

    abstract void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state);

}
