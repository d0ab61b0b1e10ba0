/*
 * Shows a row of page-indicator dots. setPageNum rebuilds one ImageView per page. setCurrentPage
 * swaps backgrounds so that only the dot at the current index uses the highlighted drawable.
 */
package com.brarivik.base_module.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarivik.base_module.R;

import java.util.ArrayList;
import java.util.List;

public class HaiWaiUPageControl extends LinearLayout {
    /**
     * These values go straight into LayoutParams, margins and padding, so they are raw pixels and
     * are not scaled by density.
     */
    private static final int PAGE_VIEW_SIZE = 15;      //页码图标大小
    private static final int PAGE_VIEW_PADDING = 6; //控件之间的间距

    private int pageNum = 0;
    private int currentPage = 0;

    private List<ImageView> imageArray = new ArrayList<ImageView>();


    public HaiWaiUPageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HaiWaiUPageControl(Context context) {
        super(context);
    }

    public void setPageNum(int num) {
        pageNum = num;
        // addSubView highlights the previous currentPage; the call below resets the highlight to
        // page 0 whenever there is at least one dot.
        addSubView();
        if (num > 0) {
            setCurrentPage(0);
        }

    }

    /**
     * An index outside 0..size-1 leaves every dot in the normal state.
     */
    public void setCurrentPage(int index) {
        currentPage = index;
        int nSize = imageArray.size();
        for (int i = 0; i < nSize; i++) {
            ImageView image = imageArray.get(i);
            if (i == currentPage) {
                image.setBackgroundResource(R.drawable.icon_page_highlighted
                );
            } else {
                image.setBackgroundResource(R.drawable.icon_page_normal
                );
            }
        }
    }

    private void addSubView() {
        // Clearing both first keeps imageArray and the child views in step. A zero or negative
        // pageNum leaves the row empty.
        imageArray.clear();
        removeAllViews();

        for (int i = 0; i < pageNum; i++) {
            ImageView image = new ImageView(getContext());
            LayoutParams params = new LayoutParams(PAGE_VIEW_SIZE, PAGE_VIEW_SIZE);
            params.setMargins(PAGE_VIEW_PADDING, PAGE_VIEW_PADDING, PAGE_VIEW_PADDING, PAGE_VIEW_PADDING);
            image.setLayoutParams(params);
            image.setPadding(PAGE_VIEW_PADDING, PAGE_VIEW_PADDING, PAGE_VIEW_PADDING, PAGE_VIEW_PADDING);
            if (i == currentPage) {
                image.setBackgroundResource(R.drawable.icon_page_highlighted
                );
            } else {
                image.setBackgroundResource(R.drawable.icon_page_normal
                );
            }
            imageArray.add(image);
            addView(image);
        }

    }
}
