/*
 * Callback receiving the scroll view with its new and previous scroll coordinates.
 */
package com.dallavan.hcn.pub.view.scroll;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
