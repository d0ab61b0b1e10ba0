package com.dallavan.hcn.pub.activity.my.family;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 儿童生长曲线。暂无界面（由它所属的功能写）。
 */
public class GrowthCurveActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
