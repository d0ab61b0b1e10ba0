package com.dallavan.hcn.pub.activity;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 首页（各个标签）。暂无界面（首页由启动的那一部分写）。
 */
public class MainTabActivity2 extends BaseActivity {

    @Override
    public void findView() {
    }
}
