/*
 * Gives a ListView the full height of all its rows, so that a ListView inside a ScrollView shows
 * every row instead of scrolling on its own.
 */
package com.dallavan.hcn.pub.util;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView 放在 ScrollView 里时，按所有行的高度设置它的高度，让它整体展开
 */
public class ListViewUtil {

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Rows are measured at most as wide as the screen and at any height they ask for.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A new view is made for each row, with no recycled view, so rows must not depend on
            // being reused.
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        // Dividers come only between rows. Example: three rows of 100 px with a 2 px divider give
        // 300 + 2×2 = 304 px; no rows give 0.
        listView.getLayoutParams().height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.requestLayout();
    }
}
