package com.dallavan.hcn.pub.activity.app.appoint.area;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 产床查询。暂无界面（由它所属的功能写）。
 */
public class BornBedFindActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
