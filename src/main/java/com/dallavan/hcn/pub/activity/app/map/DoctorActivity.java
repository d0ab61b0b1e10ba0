package com.dallavan.hcn.pub.activity.app.map;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 医生主页。暂无界面（由它所属的功能写）。
 */
public class DoctorActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
