package com.dallavan.hcn.pub.activity.app.appoint.area;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 预约挂号：选医院和科室。暂无界面（由它所属的功能写）。
 */
public class AppointByHosAndDeptActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
