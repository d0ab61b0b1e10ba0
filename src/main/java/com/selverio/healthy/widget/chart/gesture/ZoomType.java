/*
 * Lists the directions chart zooming can act on: either axis or both.
 */
package com.selverio.healthy.widget.chart.gesture;

/**
 * 图表缩放的方向
 */
public enum ZoomType {
    HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL
}
