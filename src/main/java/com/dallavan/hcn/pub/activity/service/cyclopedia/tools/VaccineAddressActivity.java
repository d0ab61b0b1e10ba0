package com.dallavan.hcn.pub.activity.service.cyclopedia.tools;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 接种点。暂无界面（由它所属的功能写）。
 */
public class VaccineAddressActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
