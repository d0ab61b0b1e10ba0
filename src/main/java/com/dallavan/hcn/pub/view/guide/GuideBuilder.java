/*
 * Collects the settings for a guide overlay through chained setters, each returning this, and
 * createGuide hands the builder to Guide's constructor. The fields are package-private so that
 * Guide, in the same package, can read them directly.
 */
package com.dallavan.hcn.pub.view.guide;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导的设置：高亮哪个控件、遮罩的透明度、高亮的形状，说明的组件；createGuide 生成引导
 */
public class GuideBuilder {
    /** 高亮区域的形状：矩形（可带圆角）或圆 */
    public static final int GRAPH_RECT = 0;
    public static final int GRAPH_CIRCLE = 1;

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    /**
     * When null, the target is looked up by fullingViewId.
     */
    View targetView;
    /**
     * Stays NO_ID until setFullingViewId is called.
     */
    int fullingViewId = View.NO_ID;
    /**
     * Defaults to 150 of 255, a partly transparent mask.
     */
    int alpha = 150;
    int graphStyle = GRAPH_RECT;
    int corner;
    boolean overlayTarget;
    boolean outsideTouchable;
    OnVisibilityChangedListener listener;
    /**
     * Kept in the order added; the same component can be added more than once.
     */
    final List<Component> components = new ArrayList<>();

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /** 目标在 Activity 中的 id（没有给出目标控件时按 id 查找） */
    public GuideBuilder setFullingViewId(int id) {
        this.fullingViewId = id;
        return this;
    }

    /** 遮罩的不透明度 0-255 */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * Expects GRAPH_RECT or GRAPH_CIRCLE; any other value is stored as given.
     */
    public GuideBuilder setHighTargetGraphStyle(int style) {
        this.graphStyle = style;
        return this;
    }

    /** 高亮矩形的圆角（dp） */
    public GuideBuilder setHighTargetCorner(int corner) {
        this.corner = corner;
        return this;
    }

    /** 为 true 时点到高亮的目标也关闭引导 */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    /** 为 true 时遮罩不拦截点击 */
    public GuideBuilder setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public Guide createGuide() {
        // Each call creates a new Guide from the builder's current settings.
        return new Guide(this);
    }
}
