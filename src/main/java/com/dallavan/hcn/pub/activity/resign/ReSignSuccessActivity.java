package com.dallavan.hcn.pub.activity.resign;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 续约成功。暂无界面（由它所属的功能写）。
 */
public class ReSignSuccessActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
