package com.dallavan.hcn.pub.aaa.activity;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 签约：搜索医生。暂无界面（由它所属的功能写）。
 */
public class SearchDoctorActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
