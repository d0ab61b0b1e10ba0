package com.dallavan.hcn.pub.activity.my.info;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 个人信息：生活习惯。暂无界面。
 */
public class MyInfoHabitActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
