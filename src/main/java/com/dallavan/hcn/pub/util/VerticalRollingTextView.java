/*
 * Shows adapter items one at a time in a single TextView and moves to the next item every 3
 * seconds in a loop, using a Runnable posted on the view.
 */
package com.dallavan.hcn.pub.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dallavan.hcn.pub.adapter.DataSetAdapter;

/**
 * 竖向滚动的一行文字：run 之后依次显示数据中的每一项，每项停留 3 秒
 */
public class VerticalRollingTextView extends TextView {
    private static final long DURATION = 3000;
    private DataSetAdapter<?> adapter;
    /**
     * Index of the item shown now; it wraps back to 0 after the last item.
     */
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 0) {
                // Example: with 3 items, index 2 moves on to 0.
                index = (index + 1) % adapter.getCount();
                setText(adapter.getText(index));
                // Re-posts itself, and stops when the adapter is gone or empty.
                postDelayed(this, DURATION);
            }
        }
    };

    public VerticalRollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataSetAdapter(DataSetAdapter<?> adapter) {
        this.adapter = adapter;
        // Only resets the position; call run afterwards to show the new data.
        index = 0;
    }

    public void run() {
        // Removing any pending step first keeps a second call from starting a second loop.
        removeCallbacks(next);
        if (adapter != null && adapter.getCount() > 0) {
            setText(adapter.getText(index));
            postDelayed(next, DURATION);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so no step stays posted after the view has left the window.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
