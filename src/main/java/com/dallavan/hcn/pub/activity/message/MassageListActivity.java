package com.dallavan.hcn.pub.activity.message;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 消息。暂无界面（由它所属的功能写）。
 */
public class MassageListActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
