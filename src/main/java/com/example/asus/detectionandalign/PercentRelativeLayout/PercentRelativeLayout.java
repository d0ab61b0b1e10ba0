/*
 * A RelativeLayout whose children can be sized by percentages, with the percent work handed to a
 * PercentLayoutHelper bound to this view. During measurement the helper runs before the normal
 * RelativeLayout pass, and that pass may be repeated once. During layout the helper runs after the
 * children are placed. Each child's params carry their own percent info, which is read from its
 * XML attributes when the child is inflated.
 */
package com.example.asus.detectionandalign.PercentRelativeLayout;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 相对布局，使用百分比作为尺寸
 */
public class PercentRelativeLayout extends RelativeLayout {
    /**
     * Created in every constructor with this layout, so it is set once the view exists; measure
     * and layout both go through it.
     */
    private final com.example.asus.detectionandalign.PercentRelativeLayout.PercentLayoutHelper layoutHelper;

    public PercentRelativeLayout(Context context) {
        super(context);
        layoutHelper = new  com.example.asus.detectionandalign.PercentRelativeLayout.PercentLayoutHelper(this);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutHelper = new  com.example.asus.detectionandalign.PercentRelativeLayout.PercentLayoutHelper(this);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutHelper = new  com.example.asus.detectionandalign.PercentRelativeLayout.PercentLayoutHelper(this);
    }

    /**
     * Params built this way start with no percent info; getPercentLayoutInfo creates an empty one
     * on first request.
     */
    protected PercentLayoutParams createDefaultLayoutParams() {
        return new PercentLayoutParams(MATCH_PARENT, MATCH_PARENT);
    }

    @Override
    public PercentLayoutParams generateLayoutParams(AttributeSet attrs) {
        // Used for children inflated from XML, so their percent attributes are parsed into the
        // params here.
        return new PercentLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // RelativeLayout places the children first; only then does the helper's adjustChildren run
        // on them, so this order must be kept.
        super.onLayout(changed, left, top, right, bottom);
        layoutHelper.adjustChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper must see the specs before the superclass measures, so any changes it makes to
        // child params take effect in this same pass.
        layoutHelper.handleMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // measure again when the helper reports that a child ended up too small
        if (layoutHelper.handleMeasuredStateTooSmall()) {
            // Repeats the pass with the same specs, at most once per onMeasure call.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public static class PercentLayoutParams extends RelativeLayout.LayoutParams
            implements com.example.asus.detectionandalign.PercentRelativeLayout.PercentLayoutHelper.PercentLayoutHolder {
        /**
         * Null when the params were built from width and height only; it is filled lazily in
         * getPercentLayoutInfo.
         */
        private com.example.asus.detectionandalign.PercentRelativeLayout.PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo;

        public PercentLayoutParams(int width, int height) {
            super(width, height);
        }

        public PercentLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            percentLayoutInfo = com.example.asus.detectionandalign.PercentRelativeLayout.PercentLayoutHelper.fetchPercentLayoutInfo(context, attrs);
        }

        @Override
        public com.example.asus.detectionandalign.PercentRelativeLayout.PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            // Creates an empty info on first request so callers never get null; later calls return
            // that same object.
            if (percentLayoutInfo == null) {
                percentLayoutInfo = new com.example.asus.detectionandalign.PercentRelativeLayout.PercentLayoutHelper.PercentLayoutInfo();
            }
            return percentLayoutInfo;
        }

        @Override
        protected void setBaseAttributes(TypedArray array, int widthAttr, int heightAttr) {
            // The width and height attributes are passed to the helper instead of being read by
            // RelativeLayout's default handling.
            com.example.asus.detectionandalign.PercentRelativeLayout.PercentLayoutHelper.applyBaseAttributes(this, array, widthAttr, heightAttr);
        }
    }
}
