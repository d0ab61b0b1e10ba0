/*
 * Builds the guide's "我知道了" button: a wrap-content vertical LinearLayout holding one centred white
 * TextView on an orange background. It uses the same anchor, fit position and y offset as
 * FamilyComponent but no x offset.
 */
package com.dallavan.hcn.pub.view.guide.component;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.hcn.pub.view.guide.Component;

/**
 * 首页引导的“我知道了”：点遮罩任意处关闭，接着显示下一步引导
 */
public class HomeKnowComponent implements Component {
    @Override
    public View getView(LayoutInflater layoutInflater) {
        LinearLayout ll = new LinearLayout(layoutInflater.getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView know = new TextView(layoutInflater.getContext());
        know.setText("我知道了");
        know.setTextColor(Color.WHITE);
        know.setGravity(Gravity.CENTER);
        // setPadding takes raw pixels, so the button's padded size changes with screen density.
        know.setPadding(24, 12, 24, 12);
        // The fill is RGB FF/98/00 and fully opaque, since Color.rgb sets alpha to 255.
        know.setBackgroundColor(Color.rgb(0xFF, 0x98, 0x00));
        ll.addView(know);
        return ll;
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 30;
    }
}
