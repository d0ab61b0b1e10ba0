package com.dallavan.hcn.pub.aaa.activity;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 签约协议详情。暂无界面（由它所属的功能写）。
 */
public class AgreementDetailActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
