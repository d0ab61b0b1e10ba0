package com.dallavan.hcn.pub.activity.app.appoint.search;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 搜索科室。暂无界面（由它所属的功能写）。
 */
public class SearchAppointDeptActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
