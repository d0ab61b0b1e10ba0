package com.dallavan.hcn.pub.activity.app.payment;

import android.support.v4.view.ViewPager;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 缴费：选择缴费方式。暂无界面（由它所属的功能写）。
 */
public class PMPayTypeActivity extends BaseActivity {
    // 缴费方式的标签页
    public ViewPager vp_viewpager;

    @Override
    public void findView() {
    }
}
