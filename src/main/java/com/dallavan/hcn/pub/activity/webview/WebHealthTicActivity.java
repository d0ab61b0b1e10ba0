package com.dallavan.hcn.pub.activity.webview;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 服务券网页。暂无界面（由它所属的功能写）。
 */
public class WebHealthTicActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
