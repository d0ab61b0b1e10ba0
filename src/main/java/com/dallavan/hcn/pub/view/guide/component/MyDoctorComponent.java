/*
 * Guide overlay piece that shows the component_doctor drawable in a full-size vertical layout and
 * records the default display's height each time its view is built. Its placement values differ
 * from the appointment pieces: anchor 2 and fit position 16.
 */
package com.dallavan.hcn.pub.view.guide.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.view.guide.Component;

public class MyDoctorComponent implements Component {
    /**
     * Besides returning a new layout whose image shares the container's MATCH_PARENT params, this
     * calls cacule, so screenHeight is refreshed on every call.
     */
    @Override
    public View getView(LayoutInflater layoutInflater) {
        LinearLayout ll = new LinearLayout(layoutInflater.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(layoutParams);
        ImageView iv = new ImageView(layoutInflater.getContext());
        iv.setBackgroundResource(R.drawable.component_doctor);
        iv.setLayoutParams(layoutParams);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        ll.removeAllViews();
        ll.addView(iv);
        cacule();
        return ll;
    }

    /**
     * Public pixel height of the default display. It stays 0 until getView or cacule has run at
     * least once.
     */
    public int screenHeight;
    public void cacule() {
        // The window service is taken from the application context, not from the inflater's
        // context.
        WindowManager wm = (WindowManager) AppApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);

        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Fixed placement: anchor 2, fit position 16, no horizontal offset and a vertical offset of
     * -10.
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
        return 0;
    }

    @Override
    public int getYOffset() {
        return -10;
    }
}
