package com.dallavan.hcn.pub.activity.app.map;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 附近医院地图。暂无界面（由它所属的功能写）。
 */
public class NearHospitalsMapActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
