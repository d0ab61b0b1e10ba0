package com.dallavan.hcn.pub.activity.my.info;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 个人信息：职业。暂无界面。
 */
public class MyInfoWorkActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
