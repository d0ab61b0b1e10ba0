package com.dallavan.hcn.pub.activity.app.payment;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 诊间缴费：支付。暂无界面（由它所属的功能写）。
 */
public class PMPayActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
