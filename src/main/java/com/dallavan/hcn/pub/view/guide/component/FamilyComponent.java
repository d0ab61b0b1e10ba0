/*
 * Builds a guide overlay view: a vertical LinearLayout that fills its parent and holds one
 * ImageView with the component_family drawable as its background. It also returns fixed placement
 * values that the guide reads through the Component methods.
 */
package com.dallavan.hcn.pub.view.guide.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.view.guide.Component;

/**
 * Guide overlay that shows the component_family drawable (the family entry of the older home), filling a full-size vertical layout.
 */
public class FamilyComponent implements Component{
    @Override
    public View getView(LayoutInflater layoutInflater) {
        LinearLayout ll = new LinearLayout(layoutInflater.getContext());
        // One params object serves both the layout and the image, so each asks for MATCH_PARENT in
        // both directions.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(layoutParams);
        ImageView iv = new ImageView(layoutInflater.getContext());
        iv.setBackgroundResource(R.drawable.component_family);
        iv.setLayoutParams(layoutParams);
        // The layout was just created, so it is already empty here; the image ends up as its only
        // child.
        ll.removeAllViews();
        ll.addView(iv);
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
        // The x offset is -30 while the y offset is 30, unlike HomeKnowComponent, which uses 0 for
        // x with the same anchor and fit position.
        return -30;
    }

    @Override
    public int getYOffset() {
        return 30;
    }
}
