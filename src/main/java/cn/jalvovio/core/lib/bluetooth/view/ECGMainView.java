/*
 * Builds a grid of ECGView strips, one strip per setData call, placed left to right in rows of
 * columns children. onMeasure sizes the container from the children's measured heights and a fixed
 * width per column. onLayout then places each child by its index, using the same row order.
 */
package cn.jalvovio.core.lib.bluetooth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Lays out ECGView children in rows of a fixed number of columns.
 */
public class ECGMainView extends LinearLayout {
    /**
     * Children per row; onMeasure and onLayout both start a new row at each nonzero multiple of
     * this value.
     */
    private int columns = 6;
    private Context context;

    public ECGMainView(Context context) {
        super(context);
        this.context = context;
    }

    public ECGMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Each call appends a new strip rather than replacing one; max sets the strip's vertical scale
     * and size sets how many samples span its width.
     */
    public void setData(List<Float> data, int max, float size) {
        ECGView ecgView = new ECGView(context);
        ecgView.setEcgDataMax(max);
        ecgView.setData(data);
        ecgView.setEcgDataSize(size);
        addView(ecgView);
    }

    /**
     * 布局View,确定显示位置
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int x = 0;
        int row = 1;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            // x tracks the child's right edge; child 6 with width 276 and height 401 starts row 2
            // and gets bounds 0,401,276,802.
            if (i % columns == 0 && i != 0) {
                x = width;
                row += 1;
            } else {
                x += width;
            }
            int y = row * height;
            if (i == 0) {
                view.layout(x - width, y - height, x, y);
            } else {
                view.layout(x - width, y - height, x, y);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int count = getChildCount();
        int row = 1;
        // 一一测量每个子view的宽高
        for (int j = 0; j < count; j++) {
            View view = getChildAt(j);
            // Zero specs are UNSPECIFIED, so each child picks its own size; ECGView answers with
            // its fixed grid size.
            view.measure(0, 0); // 自己测量自己
            int width1 = view.getMeasuredWidth();
            int hight1 = view.getMeasuredHeight();
            if (j % columns == 0 && j != 0) {
                row += 1;
            }
            // Uses the latest child's height for every row; 12 children of height 401 give 802,
            // and no children give 0.
            height = row * hight1;

        }
        // 276 matches ECGView's fixed width, computed as (10+1)*5*5+1.
        width = 276 * columns;
        setMeasuredDimension(width, height);
    }

}
