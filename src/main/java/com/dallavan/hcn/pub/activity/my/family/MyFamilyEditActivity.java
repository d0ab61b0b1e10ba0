package com.dallavan.hcn.pub.activity.my.family;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 编辑家庭成员。暂无界面（由它所属的功能写）。
 */
public class MyFamilyEditActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
