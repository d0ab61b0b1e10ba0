package com.dallavan.hcn.pub.activity.app.appoint.history;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 搜索家医服务预约记录。暂无界面（由它所属的功能写）。
 */
public class SearchServiceAppointHistoryActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
