package com.dallavan.hcn.pub.activity.my.evaluate;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 我的评价。暂无界面（由它所属的功能写）。
 */
public class EvaluateActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
