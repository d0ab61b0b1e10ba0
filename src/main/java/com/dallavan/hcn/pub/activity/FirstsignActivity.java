package com.dallavan.hcn.pub.activity;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 家庭医生签约说明（第一次签约）。暂无界面（由它所属的功能写）。
 */
public class FirstsignActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
