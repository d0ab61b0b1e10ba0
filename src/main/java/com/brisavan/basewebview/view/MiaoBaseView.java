/*
 * Abstract LinearLayout that inflates a subclass's layout into itself while constructing, passes
 * the result to findviews, then calls setListener. These hooks run inside the superclass
 * constructor, before the subclass's own field initializers. Any value a hook assigns to a field
 * that has an explicit initializer is therefore overwritten afterwards.
 */
package com.brisavan.basewebview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 带一个布局，内部包含一个指定的view视图
 */
public abstract class MiaoBaseView extends LinearLayout {

    public Context mContext;

    // 必须实现的方面
    protected abstract int getLayoutId();

    protected abstract void findviews(View v);

    protected abstract void setListener();

    public MiaoBaseView(Context context) {
        super(context);
        this.mContext = context;

        // 加载对应xml文件
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A layout id of 0 skips inflation and both hooks.
        if (getLayoutId() != 0) {

            findviews(inflater.inflate(getLayoutId(), this));

            setListener();
        }
    }

    public MiaoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (getLayoutId() != 0) {

            findviews(inflater.inflate(getLayoutId(), this));

            setListener();
        }
    }
}
