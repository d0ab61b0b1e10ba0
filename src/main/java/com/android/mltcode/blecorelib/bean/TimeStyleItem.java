/*
 * Holds one time-page style number; packTimePage sends it as one byte.
 */
package com.android.mltcode.blecorelib.bean;

/**
 * 一个时间界面的样式
 */
public class TimeStyleItem {
    private int style;

    public int getStyle() {
        return style;
    }
}
