/*
 * Section header built in code: a horizontal layout holding a 4x16dp coloured bar and a TextView
 * whose text is set through setTitleTip.
 */
package com.dallavan.hcn.pub.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分组标题：左边一道色条，右边标题文字
 */
public class TitleTipLayout extends LinearLayout {
    private final TextView title;

    public TitleTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Pixels per dp, truncated to int; at density 2 this is 2, so the side padding becomes
        // 24px.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        setPadding(12 * dp, 8 * dp, 12 * dp, 8 * dp);
        View bar = new View(context);
        bar.setBackgroundColor(Color.rgb(0x2A, 0x8D, 0xF0));
        // The bar has a fixed height and is centred vertically against the title by
        // CENTER_VERTICAL gravity.
        addView(bar, new LayoutParams(4 * dp, 16 * dp));
        title = new TextView(context);
        title.setPadding(8 * dp, 0, 0, 0);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleTip(String text) {
        title.setText(text);
    }
}
