package com.dallavan.hcn.pub.activity.home;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 健康主页。暂无界面（由它所属的功能写）。
 */
public class HomeHealthMesActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
