package com.dallavan.hcn.pub.activity.app.evaluate;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 就诊评价详情。暂无界面（由它所属的功能写）。
 */
public class EvaluateInfoDetailActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
