package com.example.asus.detectionandalign.PercentRelativeLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.example.asus.detectionandalign.R;

/**
 * 百分比尺寸：子控件的 layout_widthPercent / layout_heightPercent（如 "50%"）在测量前换成
 * 父布局可用宽高的相应像素，布局后还原为原来的尺寸。
 */
public class PercentLayoutHelper {
    private final ViewGroup host;

    /**
     * The host's current children are walked on every call, so children added later are picked up
     * on the next measure.
     */
    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    /**
     * A child with a percent size may leave out layout_width / layout_height: they read as 0 then.
     */
    public static void applyBaseAttributes(ViewGroup.LayoutParams params, TypedArray array,
                                           int widthAttr, int heightAttr) {
        // The default avoids the exception getLayoutDimension throws when the attribute is
        // missing; without a percent, the child keeps size 0.
        params.width = array.getLayoutDimension(widthAttr, 0);
        params.height = array.getLayoutDimension(heightAttr, 0);
    }

    /**
     * The percent sizes of a child's XML attributes, or null when it gives none.
     */
    public static PercentLayoutInfo fetchPercentLayoutInfo(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
        PercentLayoutInfo info = null;
        // Base and pbase are both 1, so "50%" and "50%p" both give 0.5; -1 marks an absent
        // attribute.
        float width = array.getFraction(R.styleable.PercentLayout_Layout_layout_widthPercent, 1, 1, -1f);
        float height = array.getFraction(R.styleable.PercentLayout_Layout_layout_heightPercent, 1, 1, -1f);
        if (width != -1f || height != -1f) {
            info = new PercentLayoutInfo();
            info.widthPercent = width;
            info.heightPercent = height;
        }
        // Recycled only after both reads; the array must not be touched afterwards.
        array.recycle();
        return info;
    }

    /**
     * Sets the children's percent sizes from the space the host is offered.
     */
    public void handleMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The percent is of the space inside the host's padding: 1080 wide with 40 on each side
        // leaves 1000, so 50% gives 500 px. The spec mode is ignored, so an UNSPECIFIED size of 0
        // makes every percent size 0.
        int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int heightHint = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutHolder) {
                ((PercentLayoutHolder) params).getPercentLayoutInfo().fillLayoutParams(params, widthHint, heightHint);
            }
        }
    }

    /**
     * Gives the children back the sizes they had before handleMeasure.
     */
    public void adjustChildren() {
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutHolder) {
                ((PercentLayoutHolder) params).getPercentLayoutInfo().restoreLayoutParams(params);
            }
        }
    }

    /**
     * A wrap_content child whose percent size came out too small for its content goes back to
     * wrap_content; true when the host must measure again.
     */
    public boolean handleMeasuredStateTooSmall() {
        boolean measureAgain = false;
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (!(params instanceof PercentLayoutHolder)) {
                continue;
            }
            PercentLayoutInfo info = ((PercentLayoutHolder) params).getPercentLayoutInfo();
            // Only a child whose own size was wrap_content falls back; MEASURED_STATE_TOO_SMALL
            // means it was given less than it asked for.
            if (info.widthPercent >= 0 && info.preservedWidth == ViewGroup.LayoutParams.WRAP_CONTENT
                    && (child.getMeasuredWidthAndState() & View.MEASURED_STATE_TOO_SMALL) != 0) {
                // Only params change; info keeps the preserved size, so adjustChildren still
                // restores it.
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                measureAgain = true;
            }
            if (info.heightPercent >= 0 && info.preservedHeight == ViewGroup.LayoutParams.WRAP_CONTENT
                    && (child.getMeasuredHeightAndState() & View.MEASURED_STATE_TOO_SMALL) != 0) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                measureAgain = true;
            }
        }
        return measureAgain;
    }

    public interface PercentLayoutHolder {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    public static class PercentLayoutInfo {
        /** fraction of the host's width, -1 when not given */
        public float widthPercent = -1f;
        /** fraction of the host's height, -1 when not given */
        public float heightPercent = -1f;
        private int preservedWidth;
        private int preservedHeight;
        private boolean filled;

        void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            // measured more than once before a layout: keep the sizes from before the first time
            if (!filled) {
                preservedWidth = params.width;
                preservedHeight = params.height;
                filled = true;
            }
            if (widthPercent >= 0) {
                // Rounded to the nearest pixel: 1000 * 0.333 gives 333. A percent of 0 gives size
                // 0, while -1 leaves the size untouched.
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
        }

        void restoreLayoutParams(ViewGroup.LayoutParams params) {
            if (filled) {
                params.width = preservedWidth;
                params.height = preservedHeight;
                // Clearing filled lets the next measure capture the sizes afresh.
                filled = false;
            }
        }
    }
}
