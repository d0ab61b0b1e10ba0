package com.dallavan.hcn.pub.activity.home;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 母婴服务。暂无界面（由它所属的功能写）。
 */
public class BabyAndMotherActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
