package com.dallavan.hcn.pub.activity.my.info;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 个人信息：婚姻状况。暂无界面。
 */
public class MyInfoMarriageConditionActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
