/*
 * Fixes the order of activity setup for subclasses: layout first, then the launch extras, then
 * data, then views. A launch without extras gets an empty Bundle, so readExtras never receives
 * null.
 */
package com.sq580.lib.illnesscheck.ui.activity.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

/**
 * 界面基类：设置布局，读取启动参数，再初始化数据与视图
 */
public abstract class BaseActivity extends FragmentActivity {

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that initViews can find its views by id.
        setContentView(getLayoutId());
        Bundle extras = getIntent().getExtras();
        readExtras(extras != null ? extras : new Bundle());
        initData(savedInstanceState);
        initViews(savedInstanceState);
    }

    /**
     * 读取启动参数（没有参数时为空Bundle）
     */
    protected void readExtras(Bundle bundle) {
    }

    /**
     * 初始化数据，在 initViews 之前
     */
    protected void initData(@Nullable Bundle savedInstanceState) {
    }

    protected abstract void initViews(@Nullable Bundle savedInstanceState);
}
