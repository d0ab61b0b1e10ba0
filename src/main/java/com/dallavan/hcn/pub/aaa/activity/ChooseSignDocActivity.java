package com.dallavan.hcn.pub.aaa.activity;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 签约：选择签约医生。暂无界面（由它所属的功能写）。
 */
public class ChooseSignDocActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
