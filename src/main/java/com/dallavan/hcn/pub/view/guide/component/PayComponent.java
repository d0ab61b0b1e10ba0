/*
 * Guide overlay piece that shows the component_pay drawable filling a vertical LinearLayout, with
 * fixed placement values for the guide framework.
 */
package com.dallavan.hcn.pub.view.guide.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.view.guide.Component;

public class PayComponent implements Component {
    /**
     * A new container and image are made on each call and share one MATCH_PARENT params object.
     * The drawable is set as a background, so it is drawn at the image view's bounds.
     */
    @Override
    public View getView(LayoutInflater layoutInflater) {
        LinearLayout ll = new LinearLayout(layoutInflater.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(layoutParams);
        ImageView iv = new ImageView(layoutInflater.getContext());
        iv.setBackgroundResource(R.drawable.component_pay);
        iv.setLayoutParams(layoutParams);
        ll.removeAllViews();
        ll.addView(iv);
        return ll;
    }

    /**
     * Placement is constant: anchor 2, fit position 16, an x offset of -100 and a y offset of 50,
     * passed unchanged to the guide code.
     */
    @Override
    public int getAnchor() {
        return 2;
    }

    @Override
    public int getFitPosition() {
        return 16;
    }

    @Override
    public int getXOffset() {
        return -100;
    }

    @Override
    public int getYOffset() {
        return 50;
    }
}
