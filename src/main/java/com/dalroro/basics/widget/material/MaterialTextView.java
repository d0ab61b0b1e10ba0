package com.dalroro.basics.widget.material;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text button of the material widgets; performClickAfterAnimation delivers its click (there is no
 * ripple to wait for here).
 */
public class MaterialTextView extends TextView implements MaterialBackgroundDetector.Callback {

    /**
     * Only the XML constructor exists, so this view is made by layout inflation.
     */
    public MaterialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void performClickAfterAnimation() {
        // Clicks at once, since there is no ripple to wait for. performClick also sends the
        // accessibility click event.
        performClick();
    }
}
