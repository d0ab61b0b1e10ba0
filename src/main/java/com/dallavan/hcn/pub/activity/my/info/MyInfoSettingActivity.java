package com.dallavan.hcn.pub.activity.my.info;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 个人信息：填写一项个人信息（"index"）。暂无界面。
 */
public class MyInfoSettingActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
