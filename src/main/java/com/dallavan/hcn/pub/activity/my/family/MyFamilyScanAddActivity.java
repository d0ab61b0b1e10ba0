package com.dallavan.hcn.pub.activity.my.family;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 扫码添加家庭成员。暂无界面（由它所属的功能写）。
 */
public class MyFamilyScanAddActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
