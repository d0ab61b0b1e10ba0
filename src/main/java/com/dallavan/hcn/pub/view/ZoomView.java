/*
 * Pinch-zoomable ImageView. A ScaleGestureDetector feeds each scale step to zoom, which keeps a
 * cumulative scale between 1 and MAX_SCALE. The first zoom in switches to the MATRIX scale type,
 * and the original scale type is restored when the scale returns to 1.
 */
package com.dallavan.hcn.pub.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片（1 到 3 倍，以手指中点为中心），缩回 1 倍时恢复原来的显示方式
 */
public class ZoomView extends ImageView {

    private static final float MAX_SCALE = 3f;

    /**
     * Accumulates every zoom step; it is applied only while the scale type is MATRIX.
     */
    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1f;
    /**
     * The scale type in use before zooming began; null until the first zoom in.
     */
    private ScaleType baseScaleType;
    private final ScaleGestureDetector detector;

    public ZoomView(Context context) {
        this(context, null);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoom(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
    }

    /** 按 factor 缩放，总倍数限在 1 到 3 */
    public void zoom(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        // Reaching 1 resets the matrix entirely instead of scaling down, so any offsets from
        // earlier focus points are dropped.
        if (target == 1f) {
            scale = 1f;
            zoomMatrix.reset();
            if (baseScaleType != null) {
                setScaleType(baseScaleType);
            }
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            baseScaleType = getScaleType();
            // Starts from the matrix the previous scale type produced, so zooming continues from
            // what was on screen instead of jumping.
            zoomMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // Applies only the ratio to the previous scale, so going from 2 to 3 scales by 1.5 around
        // the focus point.
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        scale = target;
        setImageMatrix(zoomMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Consumes every event so the detector receives the whole gesture.
        return true;
    }
}
