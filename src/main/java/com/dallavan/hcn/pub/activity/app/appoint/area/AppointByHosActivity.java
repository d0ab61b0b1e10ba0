package com.dallavan.hcn.pub.activity.app.appoint.area;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 预约挂号：按医院预约。暂无界面（由它所属的功能写）。
 */
public class AppointByHosActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
