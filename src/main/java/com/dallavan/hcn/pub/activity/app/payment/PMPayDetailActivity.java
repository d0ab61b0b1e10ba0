package com.dallavan.hcn.pub.activity.app.payment;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 诊间缴费：费用明细。暂无界面（由它所属的功能写）。
 */
public class PMPayDetailActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
