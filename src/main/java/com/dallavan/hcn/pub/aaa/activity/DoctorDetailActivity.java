package com.dallavan.hcn.pub.aaa.activity;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 家庭医生详情。暂无界面（由它所属的功能写）。
 */
public class DoctorDetailActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
