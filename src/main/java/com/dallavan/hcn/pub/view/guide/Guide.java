/*
 * Draws a guide overlay on an Activity: a dimmed full-window MaskView with a clear hole over the
 * target view, plus component views placed around that hole. show finds the target and measures
 * its rectangle once, relative to the decor view, then adds the mask to the decor view. The mask
 * field is both the overlay and the "showing" flag: show does nothing while it is set, and dismiss
 * clears it. A touch on the mask dismisses the guide according to the builder's touch settings,
 * and the builder's listener is told when the guide is shown and when it is dismissed.
 */
package com.dallavan.hcn.pub.view.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 新手引导：在 Activity 上盖一层半透明遮罩，挖出目标控件的位置，旁边放说明组件；点一下关闭
 */
public class Guide {
    private final GuideBuilder builder;
    private boolean checkLocInWindow;
    /**
     * Not null exactly while the overlay is attached; show and dismiss rely on this.
     */
    private MaskView mask;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    /** 为 true 时按目标在窗口中的位置（而不是在屏幕中的位置）挖空 */
    public void setShouldCheckLocInWindow(boolean check) {
        this.checkLocInWindow = check;
    }

    public void show(Activity activity) {
        // Prevents a second overlay while one is showing.
        if (mask != null || activity == null) {
            return;
        }
        // An explicit target view takes priority over looking one up by id; when no target is
        // found, nothing is shown.
        View target = builder.targetView != null ? builder.targetView : activity.findViewById(builder.fullingViewId);
        if (target == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The hole is fixed at show time; it does not follow the target if the target later moves.
        mask = new MaskView(activity, targetRect(target, decor));
        decor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Component offsets are in dp and are multiplied by density in addComponent.
        float density = activity.getResources().getDisplayMetrics().density;
        for (Component component : builder.components) {
            mask.addComponent(component.getView(inflater), component, density);
        }
        if (builder.listener != null) {
            builder.listener.onShown();
        }
    }

    /**
     * Returns the target's bounds in the decor view's coordinates, the same space the mask draws
     * in.
     */
    private RectF targetRect(View target, ViewGroup decor) {
        int[] loc = new int[2];
        if (checkLocInWindow) {
            target.getLocationInWindow(loc);
        } else {
            target.getLocationOnScreen(loc);
        }
        int[] decorLoc = new int[2];
        decor.getLocationOnScreen(decorLoc);
        if (!checkLocInWindow) {
            // Screen coordinates are made relative to the decor view. A target at screen y 300
            // with the decor at screen y 75 gives y 225. Window coordinates are used as they are.
            loc[0] -= decorLoc[0];
            loc[1] -= decorLoc[1];
        }
        return new RectF(loc[0], loc[1], loc[0] + target.getWidth(), loc[1] + target.getHeight());
    }

    public boolean isShowing() {
        return mask != null;
    }

    public void dismiss() {
        if (mask == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) mask.getParent();
        if (parent != null) {
            parent.removeView(mask);
        }
        // Clearing the field lets show run again later.
        mask = null;
        if (builder.listener != null) {
            builder.listener.onDismiss();
        }
    }

    private class MaskView extends FrameLayout {
        private final RectF target;
        private final Paint maskPaint = new Paint();
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context, RectF target) {
            super(context);
            this.target = target;
            setWillNotDraw(false);
            // Draws on its own software layer, so the CLEAR paint makes the mask pixels
            // transparent instead of drawing over them.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            // builder.alpha sets how dark the black mask is.
            maskPaint.setColor(Color.argb(builder.alpha, 0, 0, 0));
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        void addComponent(View view, Component component, float density) {
            // Measured with no limits, so the view reports its natural size for placement.
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            float x;
            float y;
            switch (component.getAnchor()) {
                case Component.ANCHOR_LEFT:
                    // Left anchor: the component's right edge meets the target's left edge. Top
                    // anchor puts its bottom edge on the target's top. Any other anchor puts it
                    // below the target.
                    x = target.left - w;
                    y = fit(component, target.top, target.bottom, h);
                    break;
                case Component.ANCHOR_RIGHT:
                    x = target.right;
                    y = fit(component, target.top, target.bottom, h);
                    break;
                case Component.ANCHOR_TOP:
                    x = fit(component, target.left, target.right, w);
                    y = target.top - h;
                    break;
                default:
                    x = fit(component, target.left, target.right, w);
                    y = target.bottom;
                    break;
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Offsets are scaled from dp to pixels, and the margins are clamped at 0 so a
            // component is never placed past the top or left edge.
            params.leftMargin = Math.max(0, Math.round(x + component.getXOffset() * density));
            params.topMargin = Math.max(0, Math.round(y + component.getYOffset() * density));
            addView(view, params);
        }

        private float fit(Component component, float start, float end, int size) {
            switch (component.getFitPosition()) {
                case Component.FIT_START:
                    return start;
                case Component.FIT_END:
                    return end - size;
                default:
                    // Centers along the edge: start 100, end 300 and size 50 give 175.
                    return (start + end - size) / 2;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            if (builder.graphStyle == GuideBuilder.GRAPH_CIRCLE) {
                // The circle is centered on the target and its radius is half the larger side, so
                // an 80 by 40 target gets radius 40 and is fully uncovered.
                canvas.drawCircle(target.centerX(), target.centerY(), Math.max(target.width(), target.height()) / 2, clearPaint);
            } else {
                // builder.corner is in dp and is converted with the screen density.
                float r = builder.corner * getResources().getDisplayMetrics().density;
                canvas.drawRoundRect(target, r, r, clearPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // When outsideTouchable is set the guide reacts to the press, otherwise to the
            // release.
            if (event.getAction() == (builder.outsideTouchable ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP)) {
                boolean onTarget = target.contains(event.getX(), event.getY());
                // A touch inside the hole dismisses only when overlayTarget is set; a touch
                // outside always does.
                if (!onTarget || builder.overlayTarget) {
                    dismiss();
                }
            }
            // Returning false when outsideTouchable is set lets touches reach the views
            // underneath; otherwise the mask consumes every touch.
            return !builder.outsideTouchable;
        }
    }
}
