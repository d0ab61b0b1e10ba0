package com.dallavan.hcn.pub.activity.my.card;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 申领居民健康卡。暂无界面（由它所属的功能写）。
 */
public class CDApplyActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
