package com.dallavan.hcn.pub.activity.my;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 意见反馈。暂无界面（由它所属的功能写）。
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
