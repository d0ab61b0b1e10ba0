/*
 * Describes one explanation piece on a guide overlay: it supplies its view, the side of the
 * highlighted target it sits on, how it aligns along that side, and an offset in dp.
 */
package com.dallavan.hcn.pub.view.guide;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 新手引导遮罩上的一块说明（图片或文字），放在高亮的目标控件旁
 */
public interface Component {
    /** 放在目标的左、上、右、下 */
    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;

    /** 与目标的起始边、末尾边对齐，或居中 */
    int FIT_START = 16;
    /**
     * The fit values are multiples of 16 and the anchor values run 1 to 4, so the two sets never
     * overlap.
     */
    int FIT_END = 32;
    int FIT_CENTER = 48;

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    /** 水平偏移（dp） */
    int getXOffset();

    /** 竖直偏移（dp） */
    int getYOffset();
}
