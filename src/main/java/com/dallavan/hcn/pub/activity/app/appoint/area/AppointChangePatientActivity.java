package com.dallavan.hcn.pub.activity.app.appoint.area;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 选择就诊人。暂无界面（由它所属的功能写）。
 */
public class AppointChangePatientActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
