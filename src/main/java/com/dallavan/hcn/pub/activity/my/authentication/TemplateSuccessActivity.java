package com.dallavan.hcn.pub.activity.my.authentication;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 实名认证已通过（"vo"）。暂无界面。
 */
public class TemplateSuccessActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
