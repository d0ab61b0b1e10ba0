package com.dallavan.hcn.pub.activity.webview;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 可切换家庭成员的网页（报告查询、健康信息等）。暂无界面（由它所属的功能写）。
 */
public class WebChangePatientActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
