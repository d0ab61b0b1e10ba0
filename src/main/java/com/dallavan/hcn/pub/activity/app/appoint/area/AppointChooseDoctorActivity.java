package com.dallavan.hcn.pub.activity.app.appoint.area;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 预约挂号：选医生和号源。暂无界面（由它所属的功能写）。
 */
public class AppointChooseDoctorActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
