/*
 * Stand-in for convenientbanner's ViewPagerScroller (com.bigkoo.convenientbanner, not served by a
 * registry): the Scroller that screens put into a ViewPager for a slower page change. Only the
 * members the app calls.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.widget.Scroller;

public class ViewPagerScroller extends Scroller {
    /** How long a page change takes, in ms. */
    private final int scrollDuration = 800;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
