package com.dallavan.hcn.pub.activity.service.healthyNews;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 健康资讯。暂无界面（由它所属的功能写）。
 */
public class HealthyNewsActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
