/*
 * A ScrollView subclass with no added behaviour, offering only the constructor that XML inflation
 * calls.
 */
package com.dallavan.hcn.pub.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 首页的滚动视图（HomeFragment 按 R.id.scrollView 取它）
 */
public class ObservableScrollView extends ScrollView {

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
