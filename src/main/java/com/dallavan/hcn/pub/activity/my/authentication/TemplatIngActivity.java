package com.dallavan.hcn.pub.activity.my.authentication;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 实名认证审核中（"vo"）。暂无界面。
 */
public class TemplatIngActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
