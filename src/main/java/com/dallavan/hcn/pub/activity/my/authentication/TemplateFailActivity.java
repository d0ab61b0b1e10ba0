package com.dallavan.hcn.pub.activity.my.authentication;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 实名认证未通过（"vo"）。暂无界面。
 */
public class TemplateFailActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
