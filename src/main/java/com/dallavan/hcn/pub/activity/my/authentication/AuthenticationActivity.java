package com.dallavan.hcn.pub.activity.my.authentication;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 实名认证。暂无界面。
 */
public class AuthenticationActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
