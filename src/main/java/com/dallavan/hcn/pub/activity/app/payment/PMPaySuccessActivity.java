package com.dallavan.hcn.pub.activity.app.payment;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 支付成功。暂无界面（由它所属的功能写）。
 */
public class PMPaySuccessActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
