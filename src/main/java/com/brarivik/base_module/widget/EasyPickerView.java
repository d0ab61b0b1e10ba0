/*
 * Draws up to three dataList entries in equal horizontal thirds, with curIndex in the middle row.
 * A touch that ends in the top or bottom third moves curIndex by one, clamped to the list ends.
 * Each change calls invalidate so onDraw repaints from the new index.
 */
package com.brarivik.base_module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：中间一行为当前项，上下各显示一项；点上半部分选上一项，点下半部分选下一项
 */
public class EasyPickerView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> dataList = new ArrayList<>();
    private int curIndex;

    public EasyPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 18 sp is converted to pixels through scaledDensity, so the user's font scale applies.
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
        curIndex = 0;
        invalidate();
    }

    public int getCurIndex() {
        return curIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acting only on ACTION_UP makes each tap one step, and returning true for every event
        // keeps the rest of the gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP && !dataList.isEmpty()) {
            if (event.getY() < getHeight() / 3f && curIndex > 0) {
                curIndex--;
            } else if (event.getY() > getHeight() * 2 / 3f && curIndex < dataList.size() - 1) {
                curIndex++;
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList.isEmpty()) {
            return;
        }
        float row = getHeight() / 3f;
        // Rows -1, 0 and 1 fill the thirds. With height 300 the current item's baseline is 150 +
        // textSize/3, where the offset roughly centres the glyphs.
        for (int i = -1; i <= 1; i++) {
            int index = curIndex + i;
            if (index < 0 || index >= dataList.size()) {
                continue;
            }
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(dataList.get(index), getWidth() / 2f, row * (i + 1) + row / 2 + textPaint.getTextSize() / 3, textPaint);
        }
    }
}
