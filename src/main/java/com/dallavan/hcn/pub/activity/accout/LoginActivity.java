package com.dallavan.hcn.pub.activity.accout;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 登录。暂无界面（登录页由启动的那一部分写）。
 */
public class LoginActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
