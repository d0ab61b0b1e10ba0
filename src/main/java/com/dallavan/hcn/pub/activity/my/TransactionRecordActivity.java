package com.dallavan.hcn.pub.activity.my;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 交易记录。暂无界面（由它所属的功能写）。
 */
public class TransactionRecordActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
