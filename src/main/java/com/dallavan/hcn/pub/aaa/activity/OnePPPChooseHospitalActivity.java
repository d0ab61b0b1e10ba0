package com.dallavan.hcn.pub.aaa.activity;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 签约：选择“1+1+1”组合的医院。暂无界面（由它所属的功能写）。
 */
public class OnePPPChooseHospitalActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
