package com.dallavan.hcn.pub.activity.my.family;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 儿童预防接种。暂无界面（由它所属的功能写）。
 */
public class VaccineActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
