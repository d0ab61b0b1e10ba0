/*
 * Gives a view a press effect through a touch listener that dims it while pressed and restores it
 * when the press ends.
 */
package com.dallavan.hcn.pub.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点击效果：按下时变淡，松开恢复
 */
public class EffectUtil {

    public static View addClickEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    // Both release and cancel restore full opacity, so a drag that leaves the view
                    // does not stay dimmed.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
        // The same view is returned so the call can be chained.
        return view;
    }
}
