package com.dallavan.hcn.pub.activity.app.map;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 就医地图。暂无界面（由它所属的功能写）。
 */
public class MapServiceActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
