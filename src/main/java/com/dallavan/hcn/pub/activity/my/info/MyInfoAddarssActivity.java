package com.dallavan.hcn.pub.activity.my.info;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 个人信息：地址。暂无界面。
 */
public class MyInfoAddarssActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
