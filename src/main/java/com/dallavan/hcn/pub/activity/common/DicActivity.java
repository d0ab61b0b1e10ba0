package com.dallavan.hcn.pub.activity.common;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 从字典列表中选一项（"title"、"data"、"result"，选中后发送 "action" 广播）。暂无界面。
 */
public class DicActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
