package com.dallavan.hcn.pub.activity.consultation;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 我的咨询。暂无界面（由它所属的功能写）。
 */
public class ConsultationTabAct extends BaseActivity {

    @Override
    public void findView() {
    }
}
