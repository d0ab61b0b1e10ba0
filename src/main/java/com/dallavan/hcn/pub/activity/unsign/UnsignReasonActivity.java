package com.dallavan.hcn.pub.activity.unsign;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 解约原因。暂无界面（由它所属的功能写）。
 */
public class UnsignReasonActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
